/*
 * Room data access for the unit table: insert a unit and return its row id, list the units of one
 * history row, and update units.
 */
package com.lorrazo.android.calculator.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lorrazo.android.calculator.entity.UnitEntity;

import java.util.List;

@Dao
public interface UnitDao {

  @Insert
  long insert(UnitEntity unit);

  @Query("SELECT * FROM unit WHERE historyId = :historyId")
  List<UnitEntity> getUnitsByHistory(long historyId);

  @Update
  void update(UnitEntity...units);
}
