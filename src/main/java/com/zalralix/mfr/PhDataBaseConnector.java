/*
 * Keeps phases, packed program records and single-row settings in an SQLite database opened
 * through PhDataBaseHelper. Every data method opens the writable database, runs its query, insert,
 * update or delete, and closes it again, so callers work without calling open or close themselves.
 * Each settings table uses its row with _id 1 and reads the value at column index 1. Program
 * records are packed into blobs with JavaStruct and unpacked into SuperProgData, SuperProgData1 or
 * EcoProgData. A missing row or an empty blob yields a freshly constructed record.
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

public class PhDataBaseConnector
{
    private Context contxt = null;
    private PhDataBaseHelper dbOpenHelper;
    private static final String ID = "_id"; // Название поля с идентификаторами
    /**
     * Set by open and closed by close, so it refers to a usable connection only between those two
     * calls inside one method.
     */
    public SQLiteDatabase database; // Переменная для работы с БД

    // конструктор
    public PhDataBaseConnector(Context context)
    {
        contxt = context;
        // создаем объект для создания и управления версиями БД
        dbOpenHelper = PhDataBaseHelper.getInstance(context.getApplicationContext());
    } // конец конструктора PhDataBaseConnector

    /**
     * Callers outside this class need not use it, because each data method below opens and closes
     * the database around its own work.
     */
    public void open() throws SQLException
    {
        database = dbOpenHelper.getWritableDatabase(); // создаем БД
    } // конец метода open

    public void close()
    {
        if (database != null) database.close(); // закрываем БД
    } // конец метода close

    // вставляем фазу в БД
    public void insertPhase(PhaseDescriptorData setSelectedPhaseDesc, int selectedPhaseIndex, int selectedProgrId)
    {
        Log.w("BD", "insertPhase id = " + selectedProgrId);
        String hexColor = "#AA77CC";
        // The drain and spin checks run after wash, so the last match wins: a phase with wash and
        // spin set gets kPhaseColors[3], and one with none of the three keeps the default color.
        if (setSelectedPhaseDesc.getWash() == 1) {
            hexColor = ConstantsMFR.kPhaseColors[2];
        }
        if (setSelectedPhaseDesc.getDrain() == 1) hexColor = ConstantsMFR.kPhaseColors[1];
        if (setSelectedPhaseDesc.getSpin() == 1) hexColor = ConstantsMFR.kPhaseColors[3];
        ContentValues newCon = new ContentValues();
        newCon.put("ph_index", selectedPhaseIndex);
        newCon.put("prog_id", selectedProgrId);
        newCon.put("phase_name", setSelectedPhaseDesc.getNameStringIndex());
        newCon.put("phase_color", hexColor);
        newCon.put("phase_start_time", setSelectedPhaseDesc.getStartTime());

        open(); // открываем БД database
        // insert always adds a row without looking for an existing ph_index, so inserting the same
        // phase twice stores it twice; deletePhasesDataForProgId removes a program's rows.
        database.insert("phases", null, newCon);
        close(); // закрываем БД
    } // конец метода insertPhase

    public ArrayList<String> getPhaseNamesArrayForProgId(int selectedProgrId)
    {
        ArrayList<String> phaseNames = new ArrayList<>();
        open(); // открываем БД
        // Ordering by ph_index keeps the name, color and time lists aligned position by position
        // for the same program; a program with no phases gives an empty list.
        Cursor result = database.rawQuery("select phase_name from phases where (prog_id=" + selectedProgrId + ") order by ph_index", null);

        if (result.getCount() > 0) {
            result.moveToFirst();
            while (!result.isAfterLast()) {
                phaseNames.add(result.getString(0));
                result.moveToNext();
            }
        }
        result.close();
        close(); // закрываем БД
        return phaseNames;
    }// end method getPhaseNamesArrayForProgId

    public ArrayList<String> getPhaseColorsArrayForProgId(int selectedProgrId)
    {
        ArrayList<String> phaseColors = new ArrayList<>();
        open(); // открываем БД
        // Same query as the name list, reading phase_color instead.
        Cursor result = database.rawQuery("select phase_color from phases where (prog_id=" + selectedProgrId + ") order by ph_index", null);

        if (result.getCount() > 0) {
            result.moveToFirst();
            while (!result.isAfterLast()) {
                phaseColors.add(result.getString(0));
                result.moveToNext();
            }
        }
        result.close();
        close(); // закрываем БД
        return phaseColors;
    }// end method getPhaseColorsArrayForProgId

    public ArrayList<Integer> getPhaseTimesArrayForProgId(int selectedProgrId)
    {
        ArrayList<Integer> phaseTimes = new ArrayList<>();
        open(); // открываем БД
        // The start time is read with getInt, so the lists hold whole numbers in phase order.
        Cursor result = database.rawQuery("select phase_start_time from phases where (prog_id=" + selectedProgrId + ") order by ph_index", null);

        if (result.getCount() > 0) {
            result.moveToFirst();
            while (!result.isAfterLast()) {
                phaseTimes.add(result.getInt(0));
                result.moveToNext();
            }
        }
        result.close();
        close(); // закрываем БД
        return phaseTimes;
    }// end method getPhaseTimesArrayForProgId

    public void updateCurrentProgramId(int selectedProgrId)
    {
        ContentValues newCon = new ContentValues();
        newCon.put("prog_id", selectedProgrId);
        open(); // открываем БД database
        if (database.isOpen()) {
            database.update("current_prog_id", newCon, "_id=1", null);
            close(); // закрываем БД
        }
    }

    public int getCurrentProgId()
    {
        // -1 comes back only when the database did not open; otherwise the row with _id 1 must
        // exist, because its column index 1 is read at once.
        int currProgId = -1;
        open(); // открываем БД
        if (database.isOpen()) {
            Cursor result = database.query("current_prog_id", null, "_id=1", null, null, null, null);
            result.moveToPosition(0);
            currProgId = result.getInt(1);
            close(); // закрываем БД
            result.close();
        }
        return currProgId;

    }

    public void updateCurrentModelId(int selectedModelId)
    {
        ContentValues newCon = new ContentValues();
        newCon.put("model_id", selectedModelId);
        open(); // открываем БД database
        if (database.isOpen()) {
            database.update("current_model_id", newCon, "_id=1", null);
            close(); // закрываем БД
        }
    }

    public int getCurrentModelId()
    {
        // Same single-row read as getCurrentProgId, on current_model_id, again giving -1 when the
        // database is not open.
        int currModelId = -1;
        open(); // открываем БД

        if (database.isOpen()) {
            Cursor result = database.query("current_model_id", null, "_id=1", null, null, null, null);
            result.moveToPosition(0);
            currModelId = result.getInt(1);
            close(); // закрываем БД
            result.close();
        }
        return currModelId;

    }

    public int getPreviousOpMode()
    {
        // 0 is returned when the database did not open.
        int savedOpMode = 0;
        open(); // открываем БД

        if (database.isOpen()) {
            Cursor result = database.query("current_op_mode", null, "_id=1", null, null, null, null);
            result.moveToPosition(0);
            savedOpMode = result.getInt(1);
            close(); // закрываем БД
            result.close();
        }

        return savedOpMode;

    }

    public void updatePreviousOpMode(int setOpMode)
    {
        ContentValues newCon = new ContentValues();
        newCon.put("op_mode", setOpMode);
        open(); // открываем БД database
        if (database.isOpen()) {
            database.update("current_op_mode", newCon, "_id=1", null);
            close(); // закрываем БД
        }
    }

    public int getEconomizerSaved()
    {
        // NameActivity writes 0 here after storing a changed economizer record and 1 when a save
        // found the CRC unchanged.
        int savedFlag = 0;
        open(); // открываем БД
        if (database.isOpen()) {
            Cursor result = database.query("economizer_saved", null, "_id=1", null, null, null, null);
            result.moveToPosition(0);
            savedFlag = result.getInt(1);
            close(); // закрываем БД
            result.close();
        }
        return savedFlag;

    }

    /**
     * Writes the saved column of the row with _id 1 only.
     */
    public void updateEconomizerSaved(int s)
    {
        ContentValues newCon = new ContentValues();
        newCon.put("saved", s);
        open(); // открываем БД database
        if (database.isOpen()) {
            database.update("economizer_saved", newCon, "_id=1", null);
            close(); // закрываем БД
        }
    }

    // вставляем данные программы в БД
    public void insertSuperProgramData(SuperProgData data, int progId, long crc)
    {
        ContentValues newCon = new ContentValues();
        byte[] dataRec = null;
        // The CRC is set on the record before packing, so the stored blob carries it; the cast
        // keeps the low 32 bits of crc.
        data.setCRC((int) crc);
        Log.w("phDB", "To save crc = " + crc);
        try {
            // A StructException from pack is printed and skips the insert, so in that case the
            // database is never opened.
            dataRec = JavaStruct.pack(data);
            newCon.put("data", dataRec);
            newCon.put("prog_id", progId);
            open(); // открываем БД database

            if (database.isOpen()) {
                // Older rows for the same prog_id stay in place, and the getters read only the
                // first row the query returns.
                database.insert("ProgramData", null, newCon);
                close(); // закрываем БД
            }

        } catch (StructException e) {
            e.printStackTrace();
        }

    } // конец метода insertSuperProgramData

    // вставляем данные программы в БД
    public void insertSuperProgramData1(SuperProgData1 data, int progId, long crc)
    {
        ContentValues newCon = new ContentValues();
        byte[] dataRec = null;
        data.setCRC((int) crc);
        Log.w("phDB", "To save crc = " + crc);
        try {
            dataRec = JavaStruct.pack(data);
            newCon.put("data", dataRec);
            newCon.put("prog_id", progId);
            open(); // открываем БД database

            if (database.isOpen()) {
                database.insert("ProgramData", null, newCon);
                close(); // закрываем БД
            }

        } catch (StructException e) {
            e.printStackTrace();
        }

    } // конец метода insertSuperProgramData1


    // Update program data
    public void updateSuperProgramData(SuperProgData data, int progId)
    {
        // Unlike the inserts, this does not set the CRC, so the record is packed with whatever CRC
        // it already holds; every row with this prog_id gets the new blob, and none is added if no
        // row matches.
        ContentValues newCon = new ContentValues();
        byte[] dataRec = null;

        try {
            dataRec = JavaStruct.pack(data);

            newCon.put("data", dataRec);
            newCon.put("prog_id", progId);

            open(); // открываем БД
            if (database.isOpen()) {
                database.update("ProgramData", newCon, "prog_id=?", new String[]{"" + progId});
                close(); // закрываем БД
            }

        } catch (StructException e) {
            e.printStackTrace();
        }

    }

    public SuperProgData getSuperProgramDataForProgId(int selectedProgrId)
    {
        SuperProgData retRec = new SuperProgData();
        Cursor cursor = null;
        open(); // открываем БД
        if (database.isOpen()) {
            // SQLite matches table names without regard to case, so programData is the same table
            // that the inserts write as ProgramData.
            cursor = database.rawQuery("select data, prog_id from programData where (prog_id=" + selectedProgrId + ")", null);
            if (cursor == null || cursor.getCount() == 0) {
                close();
                cursor.close();
                return retRec;
            }
            cursor.moveToPosition(0);
            byte[] data = cursor.getBlob(0);
            // An empty blob, like a missing row, gives back the default-constructed record.
            if (data.length == 0) {
                close();
                cursor.close();
                return retRec;
            }
            try {
                // An unpack failure is only printed, and retRec is returned in whatever state
                // unpack left it.
                JavaStruct.unpack(retRec, data);
            } catch (StructException e) {
                e.printStackTrace();
            }

            close();
            cursor.close();
        }

        return retRec;
    }// end method getSuperProgramDataForProgId

    public SuperProgData1 getSuperProgramDataForProgId1(int selectedProgrId)
    {
        // Same steps as getSuperProgramDataForProgId, unpacking into the SuperProgData1 layout.
        SuperProgData1 retRec = new SuperProgData1();
        open(); // открываем БД
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery("select data, prog_id from programData where (prog_id=" + selectedProgrId + ")", null);
            if (cursor == null || cursor.getCount() == 0) {
                close();
                cursor.close();
                return retRec;
            }
            cursor.moveToPosition(0);
            byte[] data = cursor.getBlob(0);
            if (data.length == 0) {
                close();
                cursor.close();
                return retRec;
            }
            try {
                JavaStruct.unpack(retRec, data);
            } catch (StructException e) {
                e.printStackTrace();
            }

            close();
            cursor.close();
        }

        return retRec;
    }// end method getSuperProgramDataForProgId1


    public void updateEcoProgramData(EcoProgData data)
    {
        ContentValues newCon = new ContentValues();
        byte[] dataRec = null;

        try {
            dataRec = JavaStruct.pack(data);

            newCon.put("data", dataRec);

            open(); // открываем БД
            if (database.isOpen()) {
                // Only the data column of the row with _id 1 is replaced; no row is created if it
                // is missing.
                database.update("ecoProgramData", newCon, "_id=" + 1, null);
                close(); // закрываем БД
            }
        } catch (StructException e) {
            e.printStackTrace();
        }
    }

    public EcoProgData getCurrentEcoProgramData()
    {

        EcoProgData retRec = new EcoProgData();
        open(); // открываем БД
        if (database.isOpen()) {
            Cursor cursor = database.query("ecoProgramData", null, "_id=1", null, null, null, null);
            cursor.moveToPosition(0);
            // Column index 1 of the row with _id 1 holds the packed record that NameActivity reads
            // to get the CRC before the name is edited.
            byte[] data = cursor.getBlob(1);
            if (data.length == 0) {
                close();
                cursor.close();
                return retRec;
            }
            try {
                JavaStruct.unpack(retRec, data);
            } catch (StructException e) {
                e.printStackTrace();
            }
            close();
            cursor.close();
        }
        return retRec;
    }

    public void deletePhasesDataForProgId(int selectedProgrId)
    {
        Log.w("DB", "deletePhasesDataForProgId " + selectedProgrId);
        String id = "" + selectedProgrId;
        open();
        // The id is passed as a bound argument, and every phase row of that program is removed.
        database.delete("phases", "prog_id=?", new String[]{id}); // удаляем заданые данные
        close();
    }

    public void deleteSuperProgramDataForProgId(int selectedProgrId)
    {
        Log.w("DB", "deleteSuperProgramDataForProgId " + selectedProgrId);
        String id = "" + selectedProgrId;
        open();
        // Removes all stored program rows for this prog_id, whichever of the two record layouts
        // they hold.
        database.delete("programData", "prog_id=?", new String[]{id}); // удаляем заданые данные
        close();
    }

    public void clearPhasesData()
    {
        try {
            open();
            // A null where clause deletes every row of phases.
            database.delete("phases", null, null);
            close();
        } finally {
            // If open or delete throws, close is skipped, so the finally block closes the database
            // when it is still open.
            if (database != null && database.isOpen()) database.close();
        }
    }

    public void clearProgramsData()
    {
        try {
            open();
            database.delete("programData", null, null);
            close();
        } finally {
            if (database != null && database.isOpen()) database.close();
        }
    }

}
