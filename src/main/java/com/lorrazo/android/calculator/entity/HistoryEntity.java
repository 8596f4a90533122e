/*
 * Room row of the history table, one per saved Calculation, linked to its calculator row through
 * calculatorId. It is built from a Calculation, looked up per calculator, and saved or deleted
 * through the history DAO, with id 0 meaning a new row.
 */
package com.lorrazo.android.calculator.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.lorrazo.android.calculator.AppDatabase;
import com.lorrazo.android.calculator.dao.HistoryDao;
import com.lorrazo.android.calculator.engine.Calculation;

import java.util.Date;
import java.util.List;

/**
 * Deleting a calculator row removes its history rows, and through the unit table's own cascade,
 * their units too; inserting with a calculatorId that has no calculator row fails.
 */
@Entity(tableName = "history", foreignKeys = @ForeignKey(entity = CalculatorEntity.class,
        parentColumns = "id",
        childColumns = "calculatorId",
        onDelete = ForeignKey.CASCADE),
        indices = {@Index(value = {"calculatorId"}), @Index(value = {"createdDate"})})
public class HistoryEntity {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public long calculatorId;

    public String expression;

    public String result;

    public Date createdDate;

    public HistoryEntity() {

    }

    public HistoryEntity(Calculation calculation) {
        id = calculation.getId();
        // The calculation's calculator must be set, or this throws NullPointerException.
        calculatorId = calculation.getCalculator().getId();
        expression = calculation.getExpression();
        result = calculation.getResult();
        createdDate = calculation.getCreatedDate();
    }

    public static List<HistoryEntity> findByCalculatorId(AppDatabase db, long calculatorId) {
        return db.historyDao().getHistories(calculatorId);
    }

    private boolean isNew() {
        return id == 0;
    }

    public void delete(AppDatabase db) {
        db.historyDao().delete(this);
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getId() {
        return id;
    }

    public String getResult() {
        return result;
    }

    public String getExpression() {
        return expression;
    }

    public long save(AppDatabase db) {
        HistoryDao dao = db.historyDao();

        if (isNew()) {
            // The returned value is the new row id; saveAll stores it as the calculation's id.
            return dao.insert(this);
        } else {
            dao.update(this);
            return id;
        }
    }

}
