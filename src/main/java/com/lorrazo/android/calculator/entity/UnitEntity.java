/*
 * Room row of the unit table, one per Step, holding the step's command name or entered value and
 * the id of its history row. save inserts when id is 0 and otherwise updates.
 */
package com.lorrazo.android.calculator.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.lorrazo.android.calculator.AppDatabase;
import com.lorrazo.android.calculator.dao.UnitDao;
import com.lorrazo.android.calculator.engine.Step;

/**
 * Unit rows are removed along with their history row, and a historyId that points at no history
 * row makes the insert fail.
 */
@Entity(tableName = "unit", foreignKeys = @ForeignKey(entity = HistoryEntity.class,
        parentColumns = "id",
        childColumns = "historyId",
        onDelete = ForeignKey.CASCADE),
        indices = {@Index(value = {"historyId"})})
public class UnitEntity {

    @PrimaryKey(autoGenerate = true)

    public long id;

    public long historyId;

    public String command;

    public String value;

    public UnitEntity() {

    }

    public UnitEntity(Step step) {

        id = step.getId();
        // The step's calculation must be set and already saved, as saveAll ensures; otherwise
        // historyId ends up 0 or this throws.
        historyId = step.getCalculation().getId();

        if (step.getAction() != null) {
            // Step(UnitEntity) turns this string back into a command with valueOf, so it must stay
            // the enum constant name.
            command = step.getAction().toString();
        }

        value = step.getValue();

    }

    private boolean isNew() {
        return id == 0;
    }

    public String getCommand() {
        return command;
    }

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public long save(AppDatabase db) {
        UnitDao dao = db.unitDao();

        if (isNew()) {
            return dao.insert(this);
        } else {
            dao.update(this);
            return id;
        }
    }

}
