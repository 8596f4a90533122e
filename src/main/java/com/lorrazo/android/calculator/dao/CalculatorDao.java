/*
 * Room data access for the calculator table: insert one row and return its id, read one row, and
 * update rows.
 */
package com.lorrazo.android.calculator.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lorrazo.android.calculator.entity.CalculatorEntity;

@Dao
public interface CalculatorDao {

  @Insert
  long insert(CalculatorEntity calculator);

  /**
   * With no ORDER BY the query does not fix which row comes back; the implementation returns null
   * on an empty table.
   */
  @Query("SELECT * FROM calculator LIMIT 1")
  CalculatorEntity getFirstCalculator();

  @Update
  void update(CalculatorEntity... list);
}
