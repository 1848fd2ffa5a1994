/*
 * Keeps one binary record per table in a SQLite database and converts between those records and
 * annotated objects. Each update method packs an object with JavaStruct and overwrites the data
 * column of row _id=1. Each get method reads that blob back and unpacks it into a new object,
 * returning the default object when the stored blob is zero-length. The methods that touch the
 * database call open() and close() themselves and share the one database field. Log statuses work
 * differently: they are appended as many rows to currentLogData, read back filtered and sorted,
 * and deleted in bulk.
 */
package com.zalralix.mfr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

import java.util.ArrayList;

public class DataBaseConnector {
	private static final String DB_NAME = "mfr.db"; // название бд
	private static final int DATABASE_VERSION = 1; // версия базы
	private static final String TABLE_NAME = "Status"; // название таблицы в бд
	// названия столбцов
	private static final String ID = "_id";
	private static final String TITLE = "title";
	private static final String NOTE = "note";

	/**
	 * Used only in the constructor to reach the application context.
	 */
	private Context contxt = null;
	private DataBaseHelper dbOpenHelper;
	/**
	 * Set by each open(); close() closes the database but keeps the reference, so the field stays
	 * non-null after the first open.
	 */
	public SQLiteDatabase database;

	/**
	 * Every connector gets the same helper singleton, so all instances work on the same database
	 * file.
	 */
	public DataBaseConnector(Context context) {

		contxt = context;
		dbOpenHelper = DataBaseHelper.getInstance(contxt.getApplicationContext());

	}

	// открыть соединение
	public void open () throws SQLException
	{
		// On first use this creates or upgrades the database file, running the helper's onCreate
		// or onUpgrade.
		database = dbOpenHelper.getWritableDatabase();
	}

	public void close() {
		// The null check lets close() run before any open() without throwing.
		if(database != null) database.close();
	}

    public void updateCurrentSystemConfig(SystemConfig systemConfig) {
        ContentValues newValues = new ContentValues();

        try {
            // If packing throws StructException, control jumps to the catch before open(). Nothing
            // is written and the database is never opened.
            newValues.put("data", JavaStruct.pack(systemConfig));

            open();
            // SQLite table names are case-insensitive, so this reaches the table created as
            // currentSystemConfig. Row 1 is the seed row inserted at creation; if it is missing,
            // the update changes no rows.
            database.update("CurrentSystemConfig", newValues, "_id" + "=" + 1, null);
            close();
        } catch (StructException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other getters, this one returns null instead of a default object when reading
     * fails. It does not special-case a zero-length blob, so the empty seed value goes straight to
     * unpack.
     */
    public SystemConfig getCurrentSystemConfig() {
        SystemConfig systemConfig = new SystemConfig();
        try {
            open();
            if (database.isOpen()) {
                Cursor c = database.query("CurrentSystemConfig", null, "_id=1", null, null, null, null);
                if (!database.isOpen()) {
                    c.close();
                    return null;
                }

                c.moveToPosition(0);
                // With null columns the query returns every column in declared order, _id then
                // data, so index 1 is the data blob.
                byte[] bStruct = c.getBlob(1);

                try {
                    JavaStruct.unpack(systemConfig, bStruct);
                } catch (StructException e) {
                    e.printStackTrace();
                    close();
                    c.close();
                    return null;
                }
                close();
                c.close();
            }
        }catch (IllegalStateException e) {
            return null;
        }
        return systemConfig;
    }

    public void updateStatus(Status status) {
        ContentValues newValues = new ContentValues();

        try {
            newValues.put("data", JavaStruct.pack(status));
            open();
            // When the database is not open, the packed bytes are dropped and nothing is stored.
            if (database.isOpen()) {
                database.update("Status", newValues, "_id" + "=" + 1, null);
                close();
            }
        } catch (StructException e) {
            e.printStackTrace();
        }
    }

    public Status getStatus() {
        Status status = new Status();

        open();
        if (database.isOpen()) {
            Cursor c = database.query("Status", null, "_id=1", null, null, null, null);
            // Reading assumes the seed row _id=1 exists, so position 0 holds it.
            c.moveToPosition(0);
            byte[] bStruct = c.getBlob(1);
            // A zero-length blob is the seed value from table creation, meaning no status has been
            // stored yet. A default Status is returned without unpacking.
            if(bStruct.length == 0){
                close();
                c.close();
                return status;
            }
            try {
                JavaStruct.unpack(status, bStruct);
            } catch (StructException e) {
                e.printStackTrace();
            }
            close();
            c.close();
        }
        return status;
    }

	public void updateLog(LogData newData) {
		ContentValues newValues = new ContentValues();

		try {
			newValues.put("data", JavaStruct.pack(newData));

			open();
			if (database.isOpen()) {
				database.update("CurrentLog", newValues, "_id" + "=" + 1, null);
				close();
			}
		} catch (StructException e) {
			e.printStackTrace();
		}
	}


    /**
     * Same pattern as getStatus, on the CurrentLog table: an empty blob gives a default LogData,
     * and unpack errors are printed with the object still returned.
     */
    public LogData getLog() {
        LogData log = new LogData();

        open();
        if (database.isOpen()) {
            Cursor c = database.query("CurrentLog", null, "_id=1", null, null, null, null);
            c.moveToPosition(0);
            byte[] bStruct = c.getBlob(1);

            if(bStruct.length == 0){
                close();
                c.close();
                return log;
            }
            try {
                JavaStruct.unpack(log, bStruct);
            } catch (StructException e) {
                e.printStackTrace();
            }
            close();
            c.close();
        }

        return log;
    }

    /**
     * Deletes every stored log status row in currentLogData; the single-row CurrentLog record is
     * not touched.
     */
    public void clearAllTheLogData(){
        try{
            open();

            // A null where clause removes all rows of the table.
            database.delete("currentLogData", null,  null);
            close();
        }
        finally{
            // This also runs when delete throws and the close() above is skipped, so the database
            // is closed on that path too.
            if(database != null && database.isOpen()) database.close();
        }
    }

    public ArrayList<LogStatus> getLogStatuses(){
        ArrayList<LogStatus> createdData = new ArrayList<>();

        open();
        // Only rows with session_id > 0 and fw > 0 are returned, highest session_id first. The
        // selected column indexes are data 0, log_id 1, session_id 2 and crc_wrong 3.
        String sql = "select data, log_id, session_id, crc_wrong from currentLogData where (session_id > " + 0 + " and fw > 0) order by session_id DESC";
        Cursor cursor = database.rawQuery(sql, null);
        // For an empty result, moveToFirst leaves the cursor after the last row. The loop is then
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            LogStatus logStatus = new LogStatus();
            Status status = new Status();
            byte [] bStruct = cursor.getBlob(0);
            logStatus.crcWorng = cursor.getInt(3);

            try{
                JavaStruct.unpack(status, bStruct);
                logStatus.data = status;
                createdData.add(logStatus);
            }catch (StructException e){
                Log.w("DBConnector", "getAllLogData fail");
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return createdData;
    }

    /**
     * Stores the packed Status plus plain copies of its log, session and fw fields, so
     * getLogStatuses can filter and sort in SQL without unpacking. For example, a status with
     * session 3 and fw1 0 is inserted but never returned, because fw > 0 fails.
     */
    public void insertLogStatus(Status status, int isWrongCrc) {
        ContentValues newData = new ContentValues();
        try {
            newData.put("data", JavaStruct.pack(status));
            newData.put("log_id", status.getLog());
            newData.put("session_id", status.getSession());
            newData.put("fw", status.getFw1());
            newData.put("crc_wrong", isWrongCrc);

            open();
            database.insert("currentLogData", null, newData);
            close();
        } catch (StructException e) {
            e.printStackTrace();
        }
    }


    public void insertPhaseDescriptorForProgramId(PhaseDescriptorData phaseData, int id){
    }

    public int[] getPhaseTimeArrayForProgramId(int id){
        return null;
    }

    public void updateDeviceInfo(DeviceInfoData deviceInfoData) {
        ContentValues newData = new ContentValues();
        try {
            newData.put("data", JavaStruct.pack(deviceInfoData));

            open();
            if (database.isOpen()) {
                database.update("DeviceInfo", newData, "_id" + "=" + 1, null);
                close();
            }
        } catch (StructException e) {
            e.printStackTrace();
        }

    }

    public DeviceInfoData getDeviceInfo() {
        DeviceInfoData deviceInfoData = new DeviceInfoData();

        open();
        if (database.isOpen()) {
            Cursor c = database.query("DeviceInfo", null, "_id=1", null, null, null, null);
            c.moveToPosition(0);
            byte[] bStruct = c.getBlob(1);
            if(bStruct.length == 0){
                close();
                c.close();
                return deviceInfoData;
            }
            try {
                JavaStruct.unpack(deviceInfoData, bStruct);
            } catch (StructException e) {
                e.printStackTrace();
            }

            close();
            c.close();
        }

        return deviceInfoData;
    }

    public void updateDeviceUID(String deviceUID) {
        ContentValues newData = new ContentValues();
        // The UID is stored as plain text, not packed, so there is no StructException path here.
        newData.put("data", deviceUID);

        open();
        if (database.isOpen()) {
            database.update("DeviceUID", newData, "_id" + "=" + 1, null);
            close();
        }
    }

    public String getDeviceUID() {
        String uid = "";
        open();

        if (database.isOpen()) {
            Cursor c = database.query("DeviceUID", null, "_id=1", null, null, null, null);
            c.moveToPosition(0);
            // Column 1 of deviceUID is TEXT. Until updateDeviceUID runs it holds the empty string
            // from the seed row, and uid also stays empty if the database is not open.
            uid = c.getString(1);

            close();
            c.close();
        }
        return uid;
    }

    public void updateProgramData(ProgramData programData) {
        ContentValues newData = new ContentValues();

        try {
            newData.put("data", JavaStruct.pack(programData));

            open();
            if (database.isOpen()) {
                database.update("ProgramData", newData, "_id" + "=" + 1, null);
                close();
            }
        } catch (StructException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows getStatus: a zero-length blob gives a default object, and unpack errors are printed
     * with the object still returned.
     */
    public ProgramData getProgramData() {

        ProgramData programData = new ProgramData();
        open();

        if (database.isOpen()) {
            Cursor c = database.query("ProgramData", null, "_id=1", null, null, null, null);
            c.moveToPosition(0);
            byte[] bStruct = c.getBlob(1);
            if(bStruct.length == 0){
                close();
                c.close();
                return programData;
            }
            try {
                JavaStruct.unpack(programData, bStruct);
            } catch (StructException e) {
                e.printStackTrace();
            }

            close();
            c.close();
        }

        return programData;
    }
}
