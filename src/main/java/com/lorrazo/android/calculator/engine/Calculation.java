/*
 * Models one stored calculation: an expression, its result, a creation date and the ordered list
 * of Steps that produced it, tied to a CalculatorEngine. The CalculatorBase environment must be
 * set before any call that touches the database or formats a value, and setEnvironment hands it on
 * to every step. saveAll writes the history row and then one unit row per step inside one
 * transaction, and loadForCalculator rebuilds calculations and their steps from those rows.
 * Parcelable support carries the calculator, the texts, the date and the steps.
 */
package com.lorrazo.android.calculator.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrazo.android.calculator.AppDatabase;
import com.lorrazo.android.calculator.dao.HistoryDao;
import com.lorrazo.android.calculator.entity.HistoryEntity;
import com.lorrazo.android.calculator.entity.UnitEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Calculation implements Parcelable {

    CalculatorEngine calculator;
    long id;
    String expression;
    String result;
    Date createdDate;
    private List<Step> steps = new ArrayList<>();
    private CalculatorBase environment;

    public Calculation() {
    }

    public Calculation(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; the id is not in the
        // parcel, so a restored calculation has id 0, and its steps come back without an
        // environment or a calculation.
        calculator = in.readParcelable(Calculation.class.getClassLoader());
        expression = in.readString();
        result = in.readString();
        createdDate = (Date) in.readSerializable();
        Parcelable[] stepParcels = in.readParcelableArray(Calculation.class.getClassLoader());
        steps = new ArrayList<>();
        for (Parcelable p : stepParcels) {
            steps.add((Step) p);
        }
    }

    /**
     * Copies the stored columns only; steps, calculator and environment are set afterwards, as
     * loadForCalculator does.
     */
    public Calculation(HistoryEntity history) {
        id = history.getId();
        expression = history.getExpression();
        result = history.getResult();
        createdDate = history.getCreatedDate();
    }

    /**
     * Runs inside saveAll's transaction, so the trim commits or rolls back together with the newly
     * written rows.
     */
    private void trimHistory() {

        AppDatabase database = environment.getDatabase();
        int maxHistoryCount = environment.getPreferences().maxHistoryCount().get();

        database.historyDao().deleteOverLimit(calculator.getId(), maxHistoryCount);
    }


    public static List<Calculation> loadForCalculator(AppDatabase database, CalculatorEngine calculator) {

        List<HistoryEntity> histories = HistoryEntity.findByCalculatorId(database, calculator.getId());

        List<Calculation> calculations = new ArrayList<>();

        for (HistoryEntity history : histories) {
            Calculation c = new Calculation(history);
            c.setCalculator(calculator);
            // Calculator and environment must be set before loadSteps, which reads the database
            // from the environment and queries units by this calculation's id.
            c.setEnvironment(calculator.getSettings());
            c.loadSteps();
            calculations.add(c);
        }

        return calculations;
    }

    // True when no step carries an action other than COMMIT.
    private boolean hasNoOperation() {

        // An empty step list also counts as having no operation, so saveAll stores nothing for it.
        for (Step step : steps) {
            if (step.hasAction() && step.getAction() != CalculatorEngine.Command.COMMIT) {
                return false;
            }
        }

        return true;
    }

    private void loadSteps() {
        AppDatabase database = environment.getDatabase();
        steps = Step.loadForCalculation(database, environment, this);
    }

    public void addStep(Step step) {
        step.setEnvironment(environment);
        steps.add(step);
    }

    public void delete() {
        AppDatabase database = environment.getDatabase();
        // The unit table declares a cascading foreign key on historyId, so deleting this history
        // row also removes its unit rows.
        HistoryEntity history = new HistoryEntity(this);
        history.delete(database);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CalculatorEngine getCalculator() {
        return calculator;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getId() {
        return id;
    }

    public Step getLastStep() {

        if (steps.isEmpty()) {
            return null;
        }

        return steps.get(steps.size() - 1);
    }

    public String getResult() {
        return result;
    }

    public String getFormattedResult() {

        String value;

        // result must already be a numeric string: over-long values are shown raw, the rest are
        // parsed into BigDecimal and formatted, and a null or non-numeric result throws.
        if (environment.isTooLong(result)) {
            value = result;
        } else {
            BigDecimal number = new BigDecimal(result);
            value = environment.getHelper().getNumberFormat().format(number);
        }

        return value;
    }

    public String getExpression() {
        return expression;
    }

    public Step removeLastStep() {

        if (steps.isEmpty()) {
            return null;
        }

        return steps.remove(steps.size() - 1);
    }

    public long save() {
        AppDatabase database = environment.getDatabase();
        HistoryEntity history = new HistoryEntity(this);
        // Inserts and returns the new id when id is 0; otherwise updates the row and returns the
        // existing id.
        return history.save(database);
    }

    public boolean saveAll() {

        boolean success;

        // Returns false without touching the database when the steps hold only values or COMMIT.
        if (hasNoOperation()) {

            success = false;

        } else {

            AppDatabase database = environment.getDatabase();

            try {
                database.beginTransaction();

                // Date and result are fixed before the history entity is built, so both land in
                // its row.
                createdDate = new Date();
                updateResult();

                HistoryEntity history = new HistoryEntity(this);
                // The history must be saved first: setCalculation passes its id to each unit as
                // historyId, and an unsaved 0 would break the foreign key.
                id = history.save(database);

                for (Step step : steps) {
                    step.setCalculation(this);

                    UnitEntity unit = new UnitEntity(step);
                    unit.id = unit.save(database);
                }

                trimHistory();

                database.setTransactionSuccessful();

                success = true;

            } finally {
                // If setTransactionSuccessful has not run, ending the transaction rolls back every
                // row written above, and the exception propagates.
                database.endTransaction();
            }
        }

        return success;
    }

    public void setCalculator(CalculatorEngine calculator) {
        this.calculator = calculator;
    }

    public void setEnvironment(CalculatorBase environment) {
        this.environment = environment;
        for (Step step : steps) {
            step.setEnvironment(environment);
        }
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    // The last value entered after a COMMIT step becomes the result.
    public void updateResult() {

        // Example: steps 5, +, 3, COMMIT, 8 set result to "8". The COMMIT step's own value is
        // skipped because next only turns true after it, and if nothing follows COMMIT the old
        // result stays.
        boolean next = false;

        for (Step step : steps) {

            if (next) {
                result = step.getValue();
            }

            if (step.hasAction() && step.getAction() == CalculatorEngine.Command.COMMIT) {
                next = true;
            }
        }
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        // Joins step texts with spaces and stops right after the first COMMIT: steps 5, +, 3,
        // COMMIT, 8 give "5 + 3 " followed by the COMMIT symbol, leaving out the 8.
        for (Step step : steps) {

            builder.append(step.toString());

            if (step.hasAction() && step.getAction() == CalculatorEngine.Command.COMMIT) {
                break;
            } else {
                builder.append(" ");
            }

        }

        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(calculator, flags);
        dest.writeString(expression);
        dest.writeString(result);
        dest.writeSerializable(createdDate);
        dest.writeParcelableArray(steps.toArray(new Step[steps.size()]), flags);
    }

    public static final Creator<Calculation> CREATOR = new Creator<Calculation>() {

        @Override
        public Calculation createFromParcel(Parcel in) {
            return new Calculation(in);
        }

        @Override
        public Calculation[] newArray(int size) {
            return new Calculation[size];
        }
    };

}
