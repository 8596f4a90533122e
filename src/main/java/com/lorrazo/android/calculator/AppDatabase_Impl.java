/*
 * Concrete Room database that creates, validates and opens the calculator, history and unit
 * tables, and hands out lazily built DAOs. createOpenHelper wires a RoomOpenHelper delegate whose
 * callbacks create the schema on first run, turn on foreign keys at each open, and compare the
 * live schema with the expected one. History rows point at calculator rows, and unit rows point at
 * history rows, with cascading deletes. createInvalidationTracker lists the same three tables so
 * observers hear about writes to them. clearAllTables empties the tables and compacts the file.
 */
package com.lorrazo.android.calculator;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lorrazo.android.calculator.dao.CalculatorDao;
import com.lorrazo.android.calculator.dao.CalculatorDaoImpl;
import com.lorrazo.android.calculator.dao.HistoryDao;
import com.lorrazo.android.calculator.dao.HistoryDaoImpl;
import com.lorrazo.android.calculator.dao.UnitDao;
import com.lorrazo.android.calculator.dao.UnitDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO is created at most once per database and then shared; volatile lets the unlocked
     * fast path in the getters see a fully constructed object.
     */
    private volatile CalculatorDao _calculatorDao;
    private volatile HistoryDao _historyDao;
    private volatile UnitDao _unitDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 passed to Delegate is the schema version and matches @Database(version = 2) on
        // AppDatabase.
        RoomOpenHelper open_helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // Tables are created in reference order: history.calculatorId points at
                // calculator.id and unit.historyId at history.id, both ON DELETE CASCADE. Deleting
                // one calculator therefore removes its history rows and, through them, their unit
                // rows.
                database.execSQL("CREATE TABLE IF NOT EXISTS `calculator` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `createdDate` INTEGER)");
                // Each index created here must also appear in the expected TableInfo built in
                // onValidateSchema, or validation reports a schema mismatch.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_calculator_createdDate` ON `calculator` (`createdDate`)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `calculatorId` INTEGER NOT NULL, `title` TEXT, `result` TEXT, `createdDate` INTEGER, FOREIGN KEY(`calculatorId`) REFERENCES `calculator`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_history_calculatorId` ON `history` (`calculatorId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_history_createdDate` ON `history` (`createdDate`)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `unit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `historyId` INTEGER NOT NULL, `command` TEXT, `value` TEXT, FOREIGN KEY(`historyId`) REFERENCES `history`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_unit_historyId` ON `unit` (`historyId`)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash in a fixed row; RoomOpenHelper compares it with
                // the hash given to its constructor on later opens, to detect a schema change made
                // without a migration.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '744eccc5f9804144c3e31c9bbeff9ce4')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Runs when Room falls back to a destructive migration; registered callbacks are
                // then notified through onDestructiveMigration.
                database.execSQL("DROP TABLE IF EXISTS `calculator`");
                database.execSQL("DROP TABLE IF EXISTS `history`");
                database.execSQL("DROP TABLE IF EXISTS `unit`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(database);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase database) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // Assigned first so the rest of this method and later database calls work on the
                // connection being opened.
                mDatabase = database;
                // SQLite leaves foreign-key enforcement off for each new connection, so without
                // this the cascading deletes declared in createAllTables would never fire.
                database.execSQL("PRAGMA foreign_keys = ON");
                // Prepares the InvalidationTracker on this connection before user callbacks run.
                internalInitInvalidationTracker(database);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                // Removes Room's FTS sync triggers before migrations run; this schema declares no
                // FTS tables.
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase database) {
                // Validation builds the expected TableInfo for each table, reads the real one with
                // TableInfo.read, and stops at the first table that differs, returning a failed
                // result that shows both. Column arguments are name, SQL type, not-null flag,
                // primary-key position (1 for the single-column key, 0 otherwise), default value
                // and origin. For example, calculatorId is INTEGER, not null, and not part of the
                // key.
                final HashMap<String, TableInfo.Column> _columnsCalculator = new HashMap<String, TableInfo.Column>(3);
                _columnsCalculator.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCalculator.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCalculator.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCalculator = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCalculator = new HashSet<TableInfo.Index>(1);
                // The false flag marks the index as non-unique, matching the plain CREATE INDEX in
                // createAllTables.
                _indicesCalculator.add(new TableInfo.Index("index_calculator_createdDate", false, Arrays.asList("createdDate")));
                final TableInfo _infoCalculator = new TableInfo("calculator", _columnsCalculator, _foreignKeysCalculator, _indicesCalculator);
                final TableInfo _existingCalculator = TableInfo.read(database, "calculator");
                if (!_infoCalculator.equals(_existingCalculator)) {
                    return new RoomOpenHelper.ValidationResult(false, "calculator(com.lorrazo.android.calculator.entity.CalculatorEntity).\n"
                            + " Expected:\n" + _infoCalculator + "\n"
                            + " Found:\n" + _existingCalculator);
                }
                final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(5);
                _columnsHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistory.put("calculatorId", new TableInfo.Column("calculatorId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistory.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistory.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(1);
                // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action,
                // the local columns and the referenced columns, matching the FOREIGN KEY clause in
                // createAllTables.
                _foreignKeysHistory.add(new TableInfo.ForeignKey("calculator", "CASCADE", "NO ACTION",Arrays.asList("calculatorId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(2);
                _indicesHistory.add(new TableInfo.Index("index_history_calculatorId", false, Arrays.asList("calculatorId")));
                _indicesHistory.add(new TableInfo.Index("index_history_createdDate", false, Arrays.asList("createdDate")));
                final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
                final TableInfo _existingHistory = TableInfo.read(database, "history");
                if (!_infoHistory.equals(_existingHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "history(com.lorrazo.android.calculator.entity.HistoryEntity).\n"
                            + " Expected:\n" + _infoHistory + "\n"
                            + " Found:\n" + _existingHistory);
                }
                final HashMap<String, TableInfo.Column> _columnsUnit = new HashMap<String, TableInfo.Column>(4);
                _columnsUnit.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnit.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnit.put("command", new TableInfo.Column("command", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnit.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUnit = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysUnit.add(new TableInfo.ForeignKey("history", "CASCADE", "NO ACTION",Arrays.asList("historyId"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesUnit = new HashSet<TableInfo.Index>(1);
                _indicesUnit.add(new TableInfo.Index("index_unit_historyId", false, Arrays.asList("historyId")));
                final TableInfo _infoUnit = new TableInfo("unit", _columnsUnit, _foreignKeysUnit, _indicesUnit);
                final TableInfo _existingUnit = TableInfo.read(database, "unit");
                if (!_infoUnit.equals(_existingUnit)) {
                    return new RoomOpenHelper.ValidationResult(false, "unit(com.lorrazo.android.calculator.entity.UnitEntity).\n"
                            + " Expected:\n" + _infoUnit + "\n"
                            + " Found:\n" + _existingUnit);
                }
                // Reached only when all three tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "744eccc5f9804144c3e31c9bbeff9ce4", "1e100da2b13bae7d1a01a607a5c772f5");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(open_helper).build();
        // The factory from the builder configuration builds the actual SQLite helper, with
        // RoomOpenHelper as its callback, so the delegate methods above run on create, upgrade and
        // open.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only the three
        // real tables are observed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "calculator","history","unit");
    }

    @Override
    public void clearAllTables() {
        // Fails on the main thread unless main-thread queries were allowed, since the deletes and
        // VACUUM below block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // Defers foreign-key checks to commit, so deleting parent rows before their
                // children does not fail partway through.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // On API 21 and up foreign keys stay on, so this delete also cascades into history and
            // unit; below that they are off, and the next two deletes do the work.
            _db.execSQL("DELETE FROM `calculator`");
            _db.execSQL("DELETE FROM `history`");
            _db.execSQL("DELETE FROM `unit`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise the
            // deletes are rolled back.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // A full checkpoint copies write-ahead-log pages into the main file before VACUUM; the
            // cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped if the caller still has one
            // open; when it runs, it shrinks the file after the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public CalculatorDao calculatorDao() {
        // Double-checked locking on the database object: the first read skips the lock once the
        // DAO exists, and the second check under the lock stops two threads from building two
        // instances.
        if (_calculatorDao != null) {
            return _calculatorDao;
        } else {
            synchronized(this) {
                if(_calculatorDao == null) {
                    _calculatorDao = new CalculatorDaoImpl(this);
                }
                return _calculatorDao;
            }
        }
    }

    @Override
    public HistoryDao historyDao() {
        // Same lazy, locked creation as calculatorDao.
        if (_historyDao != null) {
            return _historyDao;
        } else {
            synchronized(this) {
                if(_historyDao == null) {
                    _historyDao = new HistoryDaoImpl(this);
                }
                return _historyDao;
            }
        }
    }

    @Override
    public UnitDao unitDao() {
        // Same lazy, locked creation as calculatorDao.
        if (_unitDao != null) {
            return _unitDao;
        } else {
            synchronized(this) {
                if(_unitDao == null) {
                    _unitDao = new UnitDaoImpl(this);
                }
                return _unitDao;
            }
        }
    }
}
