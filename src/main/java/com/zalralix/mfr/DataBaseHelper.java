/*
 * Opens mfr.db at schema version 5 through a lazily created singleton and defines its tables.
 * onCreate first drops all seven tables, then creates each one in its own transaction. Six of them
 * have only an _id and a data column and get one seed row: a zero-length blob, or for deviceUID an
 * empty string. currentLogData gets extra log_id, fw, crc_wrong and session_id columns and no seed
 * row. Any version increase drops and recreates every table, and DataBaseConnector relies on the
 * seed rows having _id 1 and on data being column 1.
 */
package com.zalralix.mfr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mfr.db";
    /**
     * This is the version given to SQLiteOpenHelper. Raising it makes existing installs run
     * onUpgrade, which discards all tables.
     */
    private static final int SCHEMA = 5;

    public static final String TABLE_NAME = "status";
    static final String TABLE = "configNames";
    static final String TITLE = "name";
    static final String VALUE = "value";
    static final String DURATION = "duration";
    static final String DELAY = "delay";
    static final String ENABLED = "enabled";
    public static final String NOTE = "note";

    private static final String DATABASE_NAME = "mfr.db";

    private Context ctxt = null;
    /**
     * Shared by every DataBaseConnector and created on the first getInstance call.
     */
    static private DataBaseHelper singleton = null;

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, SCHEMA);
        ctxt = context;
    }

    public DataBaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, version);

        ctxt = context;
    }

    /**
     * Synchronized, so concurrent first calls build only one helper. It is built with the
     * application context, so the helper holds no Activity.
     */
    static synchronized DataBaseHelper getInstance(Context context){
        if(singleton == null){
            singleton = new DataBaseHelper(context.getApplicationContext());

        }

        return singleton;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets a fresh install and recreateTables go through the same path.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS currentSystemConfig");
        db.execSQL("DROP TABLE IF EXISTS currentLog");
        db.execSQL("DROP TABLE IF EXISTS currentLogData");
        db.execSQL("DROP TABLE IF EXISTS deviceInfo");
        db.execSQL("DROP TABLE IF EXISTS deviceUID");
        db.execSQL("DROP TABLE IF EXISTS programData");

        try
        {
            // The CREATE and its seed insert commit together. If either throws, endTransaction
            // runs without setTransactionSuccessful, the transaction is rolled back, and the
            // exception propagates.
            db.beginTransaction();
            String createSql = "CREATE TABLE "
                    + TABLE_NAME
                    + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data BLOB" + ");";
            db.execSQL(createSql);

            ContentValues seedRow = new ContentValues();
            seedRow.put("data", new byte[0]);
            // In a freshly created AUTOINCREMENT table the first row gets _id 1, which is the row
            // DataBaseConnector reads and updates. The mixed-case name still matches because
            // SQLite table names are case-insensitive, and the zero-length blob is what the
            // getters treat as no data yet.
            db.insert("Status", "status", seedRow);

            db.setTransactionSuccessful();
        }

        finally
        {
            db.endTransaction();
        }

        try
        {
            db.beginTransaction();
            String createSql = "CREATE TABLE "
                    + "currentSystemConfig"
                    + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data BLOB" + ");";
            db.execSQL(createSql);

            ContentValues seedRow = new ContentValues();
            seedRow.put("data", new byte[0]);
            db.insert("CurrentSystemConfig", "currentSystemConfig", seedRow);

            db.setTransactionSuccessful();
        }

        finally
        {
            db.endTransaction();
        }

        try
        {
            db.beginTransaction();
            String createSql = "CREATE TABLE "
                    + "currentLog"
                    + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data BLOB" + ");";
            db.execSQL(createSql);

            ContentValues seedRow = new ContentValues();
            seedRow.put("data", new byte[0]);
            db.insert("CurrentLog", "currentLog", seedRow);

            db.setTransactionSuccessful();
        }

        finally
        {
            db.endTransaction();
        }

        try
        {
            db.beginTransaction();
            String createSql = "CREATE TABLE "
                    + "currentLogData"
                    + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data BLOB,"
                    + "log_id INTEGER,"
                    + "fw INTEGER,"
                    + "crc_wrong INTEGER,"
                    + "session_id INTEGER" + ");";
            // There is no seed row here; rows are appended by insertLogStatus and removed by
            // clearAllTheLogData.
            db.execSQL(createSql);

            db.setTransactionSuccessful();
        }

        finally
        {
            db.endTransaction();
        }

        try {
            db.beginTransaction();
            String createSql = "CREATE TABLE "
                    + "deviceInfo"
                    + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data BLOB" + ");";
            db.execSQL(createSql);

            ContentValues seedRow = new ContentValues();
            seedRow.put("data", new byte[0]);
            db.insert("DeviceInfo", "deviceInfo", seedRow);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        try {
            db.beginTransaction();
            String createSql = "CREATE TABLE "
                    + "deviceUID"
                    + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data TEXT" + ");";
            // data is TEXT here and seeded with an empty string, matching the getString and string
            // put calls in DataBaseConnector.
            db.execSQL(createSql);

            ContentValues seedRow = new ContentValues();
            seedRow.put("data", "");
            db.insert("DeviceUID", "deviceUID", seedRow);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        try {
            db.beginTransaction();
            String createSql = "CREATE TABLE "
                    + "programData"
                    + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data BLOB" + ");";
            db.execSQL(createSql);

            ContentValues seedRow = new ContentValues();
            seedRow.put("data", new byte[0]);
            db.insert("ProgramData", "programData", seedRow);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Every table is dropped and rebuilt; no rows are migrated between versions.
        if(newVersion > oldVersion) {
            recreateTables(db);
        }
    }

    /**
     * Drops all seven tables and rebuilds them through onCreate.
     */
    private void recreateTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS currentSystemConfig");
        db.execSQL("DROP TABLE IF EXISTS currentLog");
        db.execSQL("DROP TABLE IF EXISTS currentLogData");
        db.execSQL("DROP TABLE IF EXISTS deviceInfo");
        db.execSQL("DROP TABLE IF EXISTS deviceUID");
        db.execSQL("DROP TABLE IF EXISTS programData");

        onCreate(db);
    }
}
