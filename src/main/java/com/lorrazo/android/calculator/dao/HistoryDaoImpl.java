/*
 * Implements HistoryDao on a RoomDatabase. Insert, update and delete go through entity adapters
 * that bind HistoryEntity fields, and each write runs in its own transaction. The expression field
 * is stored in the title column, and Converters turns createdDate into a number and back.
 * deleteOverLimit reuses one shared prepared statement, and getHistories maps every cursor row
 * into a new entity.
 */
package com.lorrazo.android.calculator.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorrazo.android.calculator.converter.Converters;
import com.lorrazo.android.calculator.entity.HistoryEntity;

import java.util.ArrayList;
import java.util.List;

public final class HistoryDaoImpl implements HistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HistoryEntity> __insertionAdapterOfHistoryEntity;

  private final EntityDeletionOrUpdateAdapter<HistoryEntity> __deletionAdapterOfHistoryEntity;

  private final EntityDeletionOrUpdateAdapter<HistoryEntity> __updateAdapterOfHistoryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOverLimit;

  public HistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntity = new EntityInsertionAdapter<HistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) gives an entity with id 0 a fresh autoincrement id, while a nonzero id is
        // inserted as given and aborts on a clash.
        return "INSERT OR ABORT INTO `history` (`id`,`calculatorId`,`title`,`result`,`createdDate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.calculatorId);
        // Null strings must be bound with bindNull; each nullable column takes the same branch.
        if (value.expression == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.expression);
        }
        if (value.result == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.result);
        }
        final Long _tmp;
        _tmp = Converters.toTimestamp(value.createdDate);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
    this.__deletionAdapterOfHistoryEntity = new EntityDeletionOrUpdateAdapter<HistoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfHistoryEntity = new EntityDeletionOrUpdateAdapter<HistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // Both the new id and the WHERE id come from value.id, so the row keeps its id and every
        // other column is overwritten.
        return "UPDATE OR ABORT `history` SET `id` = ?,`calculatorId` = ?,`title` = ?,`result` = ?,`createdDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.calculatorId);
        if (value.expression == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.expression);
        }
        if (value.result == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.result);
        }
        final Long _tmp;
        _tmp = Converters.toTimestamp(value.createdDate);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        stmt.bindLong(6, value.id);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOverLimit = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The inner query picks the id at offset maxCount among the calculator's rows sorted
        // newest first; no row matches when there are maxCount or fewer.
        final String _query = "DELETE FROM history WHERE id IN (SELECT id from history WHERE calculatorId = ? ORDER BY createdDate DESC LIMIT 1 OFFSET ?)";
        return _query;
      }
    };
  }

  @Override
  public void update(HistoryEntity... historyEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity inside this transaction, so all of them
      // commit or none do.
      __updateAdapterOfHistoryEntity.handleMultiple(historyEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(HistoryEntity history) {
    long _result;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned, which differs from history.id when that was 0.
      _result = __insertionAdapterOfHistoryEntity.insertAndReturnId(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public void deleteOverLimit(long calculatorId, int maxCount) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; it is given back in the finally block after
    // the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOverLimit.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, calculatorId);
    _argIndex = 2;
    // maxCount is bound as a long. With a limit of 10 and twelve rows for the calculator, only the
    // eleventh newest row is removed, leaving eleven.
    _stmt.bindLong(_argIndex, maxCount);
    __db.beginTransaction();
    try {
      // Rows with equal createdDate have no fixed order, so SQLite decides which of them sits at
      // the offset.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOverLimit.release(_stmt);
    }
  }

  @Override
  public List<HistoryEntity> getHistories(long calculatorId) {
    // Newest first; an unknown calculatorId yields an empty list, never null.
    final String _sql = "SELECT * FROM history WHERE calculatorId = ? ORDER BY createdDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, calculatorId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCalculatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "calculatorId");
      final int _cursorIndexOfExpression = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      // Sized to the row count so the list does not grow while it fills.
      final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
      // moveToNext starts from the position before the first row and visits every row exactly
      // once.
      while(_cursor.moveToNext()) {
        final HistoryEntity _item;
        _item = new HistoryEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.calculatorId = _cursor.getLong(_cursorIndexOfCalculatorId);
        _item.expression = _cursor.getString(_cursorIndexOfExpression);
        _item.result = _cursor.getString(_cursorIndexOfResult);
        final Long _tmp;
        // NULL dates stay null in the entity instead of becoming a number.
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedDate);
        }
        _item.createdDate = Converters.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(HistoryEntity... histories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes match on id alone; an entity whose id has no row changes nothing and raises no
      // error.
      __deletionAdapterOfHistoryEntity.handleMultiple(histories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
