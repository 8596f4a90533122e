/*
 * Implements CalculatorDao against a RoomDatabase with prepared statements. Each write runs in its
 * own transaction that commits only if the adapter call returns normally. Each read maps cursor
 * columns to a CalculatorEntity and turns the createdDate number into a Date through Converters.
 * The entity field title is stored in the name column.
 */
package com.lorrazo.android.calculator.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorrazo.android.calculator.converter.Converters;
import com.lorrazo.android.calculator.entity.CalculatorEntity;

public final class CalculatorDaoImpl implements CalculatorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CalculatorEntity> __insertionAdapterOfCalculatorEntity;

  private final EntityDeletionOrUpdateAdapter<CalculatorEntity> __updateAdapterOfCalculatorEntity;

  public CalculatorDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id; an
    // entity with id 7 is inserted as row 7 and aborts if that id already exists.
    this.__insertionAdapterOfCalculatorEntity = new EntityInsertionAdapter<CalculatorEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `calculator` (`id`,`name`,`createdDate`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CalculatorEntity value) {
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        final Long _tmp;
        // A null timestamp from the converter is bound as SQL NULL rather than as a number.
        _tmp = Converters.toTimestamp(value.createdDate);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<CalculatorEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `calculator` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CalculatorEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Rewrites every column of the row whose id matches, so id is bound twice: once as the new
    // value and once in the WHERE clause.
    this.__updateAdapterOfCalculatorEntity = new EntityDeletionOrUpdateAdapter<CalculatorEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `calculator` SET `id` = ?,`name` = ?,`createdDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CalculatorEntity value) {
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        final Long _tmp;
        _tmp = Converters.toTimestamp(value.createdDate);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public long insert(CalculatorEntity calculator) {
    long _result;
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, which the caller needs when the entity had id 0.
      _result = __insertionAdapterOfCalculatorEntity.insertAndReturnId(calculator);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public CalculatorEntity getFirstCalculator() {
    final String _sql = "SELECT * FROM calculator LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the statement; the finally block closes the cursor and releases the pooled
    // query even if mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a column is missing, rather than reading from index -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      final CalculatorEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new CalculatorEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp;
        // NULL is checked first so a missing date stays null instead of whatever getLong returns
        // for NULL.
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedDate);
        }
        _result.createdDate = Converters.toDate(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(CalculatorEntity... calculators) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are updated in one transaction, so an abort on any of them rolls back the
      // others.
      __updateAdapterOfCalculatorEntity.handleMultiple(calculators);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
