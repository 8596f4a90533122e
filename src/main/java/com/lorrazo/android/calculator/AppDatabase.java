/*
 * Declares the Room database with three entity tables at schema version 2, and one DAO accessor
 * per table. AppDatabase_Impl supplies the schema, its validation and the DAO instances.
 */
package com.lorrazo.android.calculator;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.lorrazo.android.calculator.dao.CalculatorDao;
import com.lorrazo.android.calculator.dao.HistoryDao;
import com.lorrazo.android.calculator.dao.UnitDao;
import com.lorrazo.android.calculator.converter.Converters;
import com.lorrazo.android.calculator.entity.CalculatorEntity;
import com.lorrazo.android.calculator.entity.HistoryEntity;
import com.lorrazo.android.calculator.entity.UnitEntity;

/**
 * This version matches the 2 passed to RoomOpenHelper.Delegate in AppDatabase_Impl.
 */
@Database(entities = { CalculatorEntity.class, HistoryEntity.class, UnitEntity.class }, version = 2)
@TypeConverters({ Converters.class })
public abstract class AppDatabase extends RoomDatabase {
    public abstract CalculatorDao calculatorDao();

    public abstract HistoryDao historyDao();

    public abstract UnitDao unitDao();
}
