/*
 * Implements UnitDao over a RoomDatabase for rows of the unit table. The constructor prepares one
 * insert adapter and one update adapter, each binding a UnitEntity's fields to statement
 * positions. insert and update each wrap their adapter call in a transaction, and
 * getUnitsByHistory maps cursor rows back into new UnitEntity objects.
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

import com.lorrazo.android.calculator.entity.UnitEntity;

import java.util.ArrayList;
import java.util.List;

public final class UnitDaoImpl implements UnitDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UnitEntity> __insertionAdapterOfUnitEntity;

  private final EntityDeletionOrUpdateAdapter<UnitEntity> __updateAdapterOfUnitEntity;

  public UnitDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnitEntity = new EntityInsertionAdapter<UnitEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so SQLite assigns a fresh rowid: an entity
        // with id 0 gets a new key, while one with id 7 is inserted as 7. OR ABORT makes a
        // constraint failure throw, for example a duplicate id or a historyId with no history row.
        return "INSERT OR ABORT INTO `unit` (`id`,`historyId`,`command`,`value`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnitEntity value) {
        // Positions follow the column list in the query (id, historyId, command, value), and null
        // strings have to go through bindNull.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.historyId);
        if (value.command == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.command);
        }
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
      }
    };
    this.__updateAdapterOfUnitEntity = new EntityDeletionOrUpdateAdapter<UnitEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, once as the value to set and once to select the row; an id
        // matching no row updates nothing and raises no error.
        return "UPDATE OR ABORT `unit` SET `id` = ?,`historyId` = ?,`command` = ?,`value` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnitEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.historyId);
        if (value.command == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.command);
        }
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
        stmt.bindLong(5, value.id);
      }
    };
  }

  @Override
  public long insert(UnitEntity unit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, which for an id of 0 is the one SQLite generated.
      long _result = __insertionAdapterOfUnitEntity.insertAndReturnId(unit);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UnitEntity... units) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per entity; because all of them run inside one transaction, a failure
      // part way leaves none of them committed.
      __updateAdapterOfUnitEntity.handleMultiple(units);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UnitEntity> getUnitsByHistory(long historyId) {
    final String _sql = "SELECT * FROM unit WHERE historyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, historyId);
    __db.assertNotSuspendingTransaction();
    // An unknown historyId yields an empty cursor and so an empty list, never null.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once before the loop; a missing column throws rather than
      // reading the wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<UnitEntity> _result = new ArrayList<UnitEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnitEntity _item;
        _item = new UnitEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.historyId = _cursor.getLong(_cursorIndexOfHistoryId);
        _item.command = _cursor.getString(_cursorIndexOfCommand);
        _item.value = _cursor.getString(_cursorIndexOfValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
