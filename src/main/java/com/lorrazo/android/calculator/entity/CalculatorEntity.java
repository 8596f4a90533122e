/*
 * Room row of the calculator table, indexed on createdDate and built from a CalculatorEngine's id,
 * note and date. save inserts when id is 0 and otherwise updates, returning the row id either way.
 */
package com.lorrazo.android.calculator.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.lorrazo.android.calculator.AppDatabase;
import com.lorrazo.android.calculator.dao.CalculatorDao;
import com.lorrazo.android.calculator.engine.CalculatorEngine;

import java.util.Date;

@Entity(tableName = "calculator", indices = {
        @Index(value = {"createdDate"})})
public class CalculatorEntity {

    // Zero marks a row that is not yet stored; SQLite then generates the key.
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String title;

    public Date createdDate;


    public CalculatorEntity() {

    }

    public CalculatorEntity(CalculatorEngine calculator) {
        id = calculator.getId();
        title = calculator.getNote();
        createdDate = calculator.getDate();
    }

    private boolean isNew() {
        return id == 0;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }


    public long save(AppDatabase db) {
        CalculatorDao dao = db.calculatorDao();

        if (isNew()) {
            // The returned id is the one SQLite assigned to the new row.
            return dao.insert(this);
        } else {
            dao.update(this);
            return id;
        }
    }

}
