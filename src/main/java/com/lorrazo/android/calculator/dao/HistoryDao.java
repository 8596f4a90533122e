/*
 * Room data access for the history table: insert, delete and update rows, list one calculator's
 * rows newest first, and trim one row past a limit.
 */
package com.lorrazo.android.calculator.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lorrazo.android.calculator.entity.HistoryEntity;

import java.util.List;

@Dao
public interface HistoryDao {

  @Insert
  long insert(HistoryEntity history);

  @Delete
  void delete(HistoryEntity...list);

  /**
   * Selects the row at zero-based position maxCount in newest-first order, so each call deletes at
   * most one row.
   */
  @Query("DELETE FROM history WHERE id IN (SELECT id from history WHERE calculatorId = :calculatorId ORDER BY createdDate DESC LIMIT 1 OFFSET :maxCount)")
  void deleteOverLimit(long calculatorId, int maxCount);

  @Query("SELECT * FROM history WHERE calculatorId = :calculatorId ORDER BY createdDate DESC")
  List<HistoryEntity> getHistories(long calculatorId);

  @Update
  void update(HistoryEntity...list);
}
