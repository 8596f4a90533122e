/*
 * One entry of a calculation: either an action command or an entered value held as a string. Steps
 * are built from a UnitEntity row or from a parcel and get their CalculatorBase environment
 * through setEnvironment. toString uses that environment to format values.
 */
package com.lorrazo.android.calculator.engine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lorrazo.android.calculator.AppDatabase;
import com.lorrazo.android.calculator.entity.UnitEntity;

import common.util.number.format.NumberFormatHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Step implements Parcelable {

    long id;
    String value;
    Calculation calculation;
    CalculatorEngine.Command action;
    private CalculatorBase environment;
    private NumberFormatHelper formatter;

    public Step() {
    }

    public Step(Parcel in) {
        // Only action and value travel in the parcel; the caller has to restore id, calculation
        // and environment.
        action = (CalculatorEngine.Command) in.readSerializable();
        value = in.readString();
    }

    public Step(UnitEntity unit) {

        id = unit.getId();

        if (unit.getCommand() != null) {
            // The stored command must be an enum constant name, or valueOf throws
            // IllegalArgumentException; a null command means this is a value step.
            action = CalculatorEngine.Command.valueOf(unit.getCommand());
        }

        value = unit.getValue();

    }

    public static List<Step> loadForCalculation(AppDatabase db, CalculatorBase environment, Calculation calculation) {
        // Rows are matched by the calculation's id, so an unsaved calculation with id 0 gets no
        // steps.
        List<UnitEntity> units = db.unitDao().getUnitsByHistory(calculation.getId());
        List<Step> steps = new ArrayList<>();
        for (UnitEntity unit : units) {
            Step step = new Step(unit);
            step.calculation = calculation;
            step.setEnvironment(environment);
            steps.add(step);
        }
        return steps;
    }

    public CalculatorEngine.Command getAction() {
        return action;
    }

    public Calculation getCalculation() {
        return calculation;
    }

    public long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }

    public boolean hasAction() {
        return action != null;
    }

    public void setEnvironment(CalculatorBase environment) {
        this.environment = environment;
        // The helper is cached here, so the environment must be non-null and already initialised.
        this.formatter = environment.getHelper();
    }

    public void setCalculation(Calculation calculation) {
        this.calculation = calculation;
    }

    @Override
    public String toString() {
        String string;

        // Action steps show their symbol, and empty values show nothing. Values past the length
        // limit are shown raw; the rest are parsed as BigDecimal and formatted, so a non-numeric
        // value throws NumberFormatException.
        if (hasAction()) {
            string = action.symbol;
        } else if (TextUtils.isEmpty(value)) {
            string = "";
        } else {
            if (environment.isTooLong(value)) {
                string = value;
            } else {
                BigDecimal number = new BigDecimal(value);
                string = formatter.getNumberFormat().format(number);
            }

        }

        return string;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the parcel constructor reads them.
        dest.writeSerializable(action);
        dest.writeString(value);
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {

        @Override
        public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };

}
