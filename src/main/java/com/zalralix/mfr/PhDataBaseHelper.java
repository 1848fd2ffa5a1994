/*
 * Creates and versions the SQLite schema for phases, program blobs and several one-row settings
 * tables. getInstance lazily builds one shared helper from the application context under a class
 * lock. onCreate creates each table and seeds the settings tables with a default row. Any version
 * increase drops all seven tables and reruns onCreate, so stored data is discarded rather than
 * migrated.
 */
package com.zalralix.mfr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhDataBaseHelper extends SQLiteOpenHelper
{
	/**
	 * Both name constants hold the same file name; each constructor opens this file.
	 */
	private static final String DB_NAME = "phase_elminutero.db";
	private static final String DATABASE_NAME = DB_NAME;
	  private static final int SCHEMA = 8;

	  private Context context = null;

	  /**
	   * Used only by getInstance, which fixes the schema version at SCHEMA.
	   */
	  private PhDataBaseHelper(Context context) {
	    super(context, DB_NAME, null, SCHEMA);
	    this.context = context;
	  }

	  /**
	   * The name argument is ignored and the file is always DATABASE_NAME, while the caller's
	   * factory and version are used as given.
	   */
	  public PhDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, DATABASE_NAME, factory, version);
			this.context = context;
		}
	
	  private static PhDataBaseHelper singleton = null;

	  /**
	   * Holds the application context rather than the caller's, so the shared helper does not keep
	   * an activity alive; synchronized so two threads cannot both build one.
	   */
	  synchronized static PhDataBaseHelper getInstance(Context context) {
	    if (singleton == null) {
	      singleton = new PhDataBaseHelper(context.getApplicationContext());
	    }
	    return singleton;
	  }

		/**
		 * Each table is created in its own transaction, with its default row inserted in that same
		 * transaction.
		 */
		public void onCreate(SQLiteDatabase db) {
		    try{
		        db.beginTransaction();
		        db.execSQL("CREATE TABLE phases (_id INTEGER PRIMARY KEY AUTOINCREMENT, ph_index INTEGER,prog_id INTEGER,phase_color TEXT,phase_start_time INTEGER,phase_name TEXT);");
		        db.setTransactionSuccessful();
		    }finally{
		        db.endTransaction();
		      }
		    
		    try{
		        db.beginTransaction();
		        db.execSQL("CREATE TABLE current_prog_id (_id INTEGER PRIMARY KEY AUTOINCREMENT, prog_id INTEGER);");
		        ContentValues cv = new ContentValues(1);
				// Seeds the single row with -1 as the initial current program id.
				cv.put("prog_id", -1);
				db.insert("current_prog_id","current_prog_id", cv);
		    	db.setTransactionSuccessful();
		    }finally{
		        db.endTransaction();
		      }
		    
		    try{
		        db.beginTransaction();
		        db.execSQL("CREATE TABLE current_model_id (_id INTEGER PRIMARY KEY AUTOINCREMENT, model_id INTEGER);");
		        ContentValues cv = new ContentValues(1);
				// Seeds the single row with -1 as the initial current model id.
				cv.put("model_id", -1);
				db.insert("current_model_id","current_model_id", cv);
		    	db.setTransactionSuccessful();
		    }finally{
		        db.endTransaction();
		      }
		    
		    try{
		        db.beginTransaction();
		        db.execSQL("CREATE TABLE programData (_id INTEGER PRIMARY KEY AUTOINCREMENT, prog_id INTEGER,data BLOB);");
		    	db.setTransactionSuccessful();
		    }finally{
		        db.endTransaction();
		      }
		    
		    try{
		        db.beginTransaction();
		        db.execSQL("CREATE TABLE ecoProgramData (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB);");
		        ContentValues cv = new ContentValues(1);
		        // Seeds an empty blob so the table starts with one row.
		        cv.put("data", new byte[0]);
				// SQLite table names are case-insensitive, so this insert targets the
				// ecoProgramData table created just above.
				db.insert("EcoProgramData","ecoProgramData", cv);
		    	db.setTransactionSuccessful();
		    }finally{
		        db.endTransaction();
		      }
		    
		    try{
		        db.beginTransaction();
		        db.execSQL("CREATE TABLE current_op_mode (_id INTEGER PRIMARY KEY AUTOINCREMENT, op_mode INTEGER);");
		        ContentValues cv = new ContentValues(1);
				cv.put("op_mode", 0);
				db.insert("current_op_mode","current_op_mode", cv);
		    	db.setTransactionSuccessful();
		    }finally{
		        db.endTransaction();
		      }
		    
		    
		    try{
		        db.beginTransaction();
		        db.execSQL("CREATE TABLE economizer_saved (_id INTEGER PRIMARY KEY AUTOINCREMENT, saved INTEGER);");
		        ContentValues cv = new ContentValues(1);
				// Flags are stored as integers, with 1 standing for true.
				cv.put("saved", 1); //true
				db.insert("economizer_saved","economizer_saved", cv);
		    	db.setTransactionSuccessful();
		    }finally{
		        db.endTransaction();
		      }

		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only a higher version rebuilds the schema; equal versions do nothing here.
			if(newVersion > oldVersion)
				recreateTables(db);

		}
		
		/**
		 * Drops every table onCreate makes, then rebuilds them, so all defaults are seeded again
		 * and any saved data is lost.
		 */
		private void recreateTables(SQLiteDatabase db){
			 db.execSQL("DROP TABLE IF EXISTS phases");
			 db.execSQL("DROP TABLE IF EXISTS current_prog_id");
			 db.execSQL("DROP TABLE IF EXISTS programData");
			 db.execSQL("DROP TABLE IF EXISTS ecoProgramData");
			 db.execSQL("DROP TABLE IF EXISTS current_op_mode");
			 db.execSQL("DROP TABLE IF EXISTS economizer_saved");
			 db.execSQL("DROP TABLE IF EXISTS current_model_id");
			 onCreate(db);
		}

}
