/*
 * Caches thumbnail images in a single SQLite table, where each row holds an encoded image blob
 * plus optional work metadata under a text key. createTable fixes the column order that insertWork
 * binds by position and getWork reads by index, so the three must change together. onUpgrade drops
 * and rebuilds the table, losing all cached rows. checkAndUpdateColumns triggers that rebuild when
 * the live column count differs from TOTAL_COLUMNS, and insertWork calls it after a failed insert.
 * Lookups treat more than one row under the same key as broken: they delete every row for that key
 * and return null.
 */
package com.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.config.PxUtil;

public class ThumbDB extends SQLiteOpenHelper
{
	static final private String m_database_name 	= "THUMB_IMG_V1.db";
	static final private String m_thumb_img_table_name	= "IMGNAME";
	
	/**
	 * Expected column count is the _id column plus the ten named columns created in createTable, 1
	 * + 10 = 11; checkAndUpdateColumns compares the live table against it.
	 */
	private int TOTAL_COLUMNS = 11;
	
	/**
	 * Column names; their order in createTable gives positions 1 to 10 (_id is 0), which
	 * insertWork and getWork rely on, with IMGBYTES last at index 10.
	 */
	static final private String m_prekey_name 		= "PREKEY";
	static final private String m_bytes_img 		= "IMGBYTES";
	static final private String m_is_pro 			= "IS_PRO";
	static final private String m_work_type 	= "WORK_TYPE";
	static final private String m_image_type 	= "IMG_TYPE";
	static final private String m_uniq_id 		= "UNIQ_ID";
	static final private String m_title 		= "TITLE";
	static final private String m_width 		= "WIDTH";
	static final private String m_height 		= "HEIGHT";
	static final private String m_belong_to 	= "BELONG_TO";

	/**
	 * The version is chosen by the caller; when it is higher than the stored version the helper
	 * runs onUpgrade, which wipes the table.
	 */
	public ThumbDB(Context context, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, m_database_name, factory, version);
	}
	
	// SQLiteOpenHelper //////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * A failed CREATE is only logged, not rethrown, so the helper can finish with no table. Later
	 * queries then fail with SQLiteException, which most methods here catch and turn into 0, null
	 * or false.
	 */
	private void createTable(SQLiteDatabase db) {

		// IMGBYTES is NOT NULL, so every row needs image bytes while all metadata columns may stay
		// null.
		String sqlCreate = "CREATE TABLE "+ m_thumb_img_table_name +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	        + m_prekey_name + " TEXT, "
	        + m_is_pro + " INTEGER, "
	        + m_work_type + " INTEGER, "
	        + m_image_type + " INTEGER, "
	        + m_uniq_id + " TEXT, "
	        + m_title + " TEXT, "
	        + m_width + " INTEGER, "
	        + m_height + " INTEGER, "
	        + m_belong_to + " TEXT, "
	        + m_bytes_img +" blob not null);";
		String error = "onCreate DB fail";
		try 
		{
			db.execSQL(sqlCreate);
			PxUtil.log("SQL : onCreate DB success : " + sqlCreate);
		}
		catch(SQLException e)
		{
			PxUtil.log("SQL : " + error + " : " + sqlCreate);
		}
	}

	/**
	 * Any version change is handled by discarding data: the table is dropped and created fresh,
	 * and if the DROP fails the method returns without recreating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		PxUtil.log("SQL : OnUpgrad Database version : " + oldVersion + " -> " + newVersion + " , try delete all");

		String sqlDelete = "DROP TABLE IF EXISTS " + m_thumb_img_table_name;
		try 
		{
			db.execSQL(sqlDelete);
		} 
		catch (SQLException e) 
		{
			PxUtil.log("SQL : OnUpgrad drop table fail : " + e.toString());
			return;
		}

		createTable(db);
	}
	
	/**
	 * Checks the live table layout against TOTAL_COLUMNS and rebuilds on mismatch; for example a
	 * table with only _id, PREKEY and IMGBYTES reports 3, and since 3 != 11 all rows are dropped
	 * and the full table is created.
	 */
	public void checkAndUpdateColumns()
	{
		PxUtil.log("SQL : checkAndUpdateColumns");

		int total_count = 0;
		SQLiteDatabase db = null;
		try
		{
			db = this.getReadableDatabase();

			// SELECT * is used only for its column count, which the cursor reports even when the
			// table has no rows.
			String sqlCheckCursor = "SELECT * FROM " + m_thumb_img_table_name; 
			Cursor cursor = db.rawQuery(sqlCheckCursor, null);

			total_count = cursor.getColumnCount();
			cursor.close();
		}
		catch(SQLiteException e)
		{
			// A failing query, such as one on a missing table, ends here without any rebuild.
			PxUtil.log("SQL : checkAndUpdateColumns : " + e.toString());

			if (db != null)
				db.close();
			return;
		}

		PxUtil.log("SQL : >> check columns : " + total_count + " / " + TOTAL_COLUMNS);
		// onUpgrade is called directly rather than through the helper; the two version numbers
		// passed only reach its log line.
		if (TOTAL_COLUMNS != total_count)
			onUpgrade(db, db.getVersion(), 4);

		db.close();
	}

	public void checkIn() {
		// opens and closes the database once so the helper creates or upgrades it
		this.getReadableDatabase().close();
	}

	/**
	 * Returns how many rows carry the key, or 0 when the cursor is null or the query throws.
	 * String.valueOf turns a null key into the text "null", so a null key counts rows stored under
	 * that text.
	 */
	public int isExistCount(String prekey) {
		String sql_count = "SELECT _id FROM "+ m_thumb_img_table_name + " where " + m_prekey_name + " = ?;";

		int total_count = 0;
		SQLiteDatabase db = null;
		try {
			db =  this.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql_count, new String[] { String.valueOf(prekey) });

			if( cursor  == null ){
				db.close();
				return 0;
			}

			total_count = cursor.getCount();
			cursor.close();

			db.close();

		} catch(SQLException e) {
			PxUtil.log("SQL : Get isExistCount fail : " + sql_count);
			PxUtil.log(e.toString());
			return 0;
		}

		db.close();
		PxUtil.log("EXIT DB count : " + total_count);
		return total_count;
	}

	/**
	 * Writes only the key and the image bytes, leaving the metadata columns null. No check for an
	 * existing key is made, so a second call with the same key leaves two rows, which getBitmap
	 * and getWork then delete on their next lookup.
	 */
	public void insertBitmap(String prekey, byte[] buff) {
		String sql = "INSERT INTO "+ m_thumb_img_table_name + " (" + m_prekey_name + ", " + m_bytes_img + ") VALUES(?,?);";
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			SQLiteStatement insertStmt = db.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindString(1, prekey);
			insertStmt.bindBlob(2, buff);
			insertStmt.executeInsert();
			db.close();
		}
		catch(SQLException e){
			PxUtil.log("SQL : insertBitmap fail ... : " + prekey + "> " + sql);
			PxUtil.log("SQL error : " + e.toString());
			return;
		}

		PxUtil.log("SQL : insertBitmap success: " + prekey + "> " + sql);
	}

	/**
	 * Inserts a full row and reports success. On failure it returns false after calling
	 * checkAndUpdateColumns, which rebuilds an outdated table (dropping all cached rows) but does
	 * not retry this insert.
	 */
	public boolean insertWork(WorkSum work_sum, byte[] byte_buff) {
		boolean is_delete = false;
		boolean is_success = false;
		SQLiteDatabase db = null;
		try
		{
			db = this.getWritableDatabase();

            // A null belong_to is replaced with an empty string on the caller's own object before
            // binding.
            if (work_sum.belong_to == null)
                work_sum.belong_to = "";

			PxUtil.log("SQL : Get DB version : " + db.getVersion() + ", 4");
			
			// The positional VALUES list must match createTable's column order, so bind indexes 1
			// to 10 land in columns 1 to 10; null for _id lets AUTOINCREMENT assign the id.
			String sql = "INSERT INTO "+ m_thumb_img_table_name 
					+ " VALUES(null, ?,?,?,?,?,?,?,?,?,?);";
			SQLiteStatement insertStmt = db.compileStatement(sql);
			insertStmt.clearBindings();
			
			insertStmt.bindString(1, work_sum.pref_key);
			// getIsPro yields 0 or 1, and the enums store their getValue numbers.
			insertStmt.bindLong(2, work_sum.getIsPro());
			insertStmt.bindLong(3, work_sum.work_type.getValue());
			insertStmt.bindLong(4, work_sum.image_type.getValue());
			insertStmt.bindString(5, work_sum.unique_id);
			insertStmt.bindString(6, work_sum.title);
			insertStmt.bindLong(7, work_sum.width);
			insertStmt.bindLong(8, work_sum.height);
			insertStmt.bindString(9, work_sum.belong_to);
			insertStmt.bindBlob(10, byte_buff);

			insertStmt.executeInsert();
			db.close();

			PxUtil.log("SQL : insertWork success: " + work_sum.pref_key + "> " + sql);
			is_success = true;
		}
		catch(SQLiteException e)
		{
			PxUtil.log("SQL : insertWork  fail ... : " + work_sum.pref_key + "> " + "INSERT INTO "+ m_thumb_img_table_name 
					+ " VALUES(null, ?,?,?,?,?,?,?,?,?,?);");
			PxUtil.log("SQL error : " + e.toString());

			if( db != null )
				db.close();

            is_success = false;
			is_delete = true;
		}

		if( is_delete )
			checkAndUpdateColumns();

        return is_success;
	}

	/**
	 * Removes every row with the key; SQL errors are not caught here and reach the caller.
	 */
	public void deleteWork(String pref_key) {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql= "DELETE FROM " + m_thumb_img_table_name + " WHERE " + m_prekey_name + "=?;";
		db.execSQL( sql, new Object[] { String.valueOf(pref_key) } );

		db.close();
	}

	/**
	 * Returns the decoded image for a key, or null when there is no row, more than one row, no
	 * blob, a query error, or bytes BitmapFactory cannot decode.
	 */
	public Bitmap getBitmap(String prekey)
	{
		String sql = "SELECT * FROM "+ m_thumb_img_table_name + " where " + m_prekey_name + " = ?;";
		PxUtil.log(sql);

		byte[] blob = null;
		Bitmap paint_bitmap = null;
		try 
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(prekey) });

			if( cursor  == null ){
				PxUtil.log("SQL : getBitmap fail #1: " + prekey + "> " + sql);
				db.close();
				return null;
			}
			
			PxUtil.log("SQL : total CURSOR Count : " + cursor.getCount() + " ,  colume count : " + cursor.getColumnCount());
			
			if( cursor.getCount() <= 0){
				cursor.close();
				db.close();
				return null;
			}
			cursor.moveToFirst();
			
			// Duplicate rows for one key are resolved by deleting all of them, so the caller sees
			// a miss and can insert one fresh row.
			if( cursor.getCount() > 1 ){
				PxUtil.log("SQL : Delete :::::::::: CURSOR Count : " + cursor.getCount() + " , " + cursor.getColumnCount());
				cursor.close();
				db.close();

				SQLiteDatabase delete_db = this.getWritableDatabase();
				String sql_delete = "DELETE FROM "+ m_thumb_img_table_name + " WHERE " + m_prekey_name + " = ?;";
				delete_db.execSQL(sql_delete, new Object[] { String.valueOf(prekey) });

				cursor.close();
				delete_db.close();
				
				return null;
			}
			// Index 10 is IMGBYTES, the last column created.
			blob = cursor.getBlob(10);
			
			if( blob == null )
			{
				PxUtil.log("SQL : getBitmap fail #2: " + prekey + "> " + sql);
				return null;
			}

			cursor.close();
			db.close();

		} catch(SQLException e) {
			PxUtil.log("SQL : Get Image from database fail : " + sql);
			PxUtil.log(e.toString());
			return null;
		}

		// Decoding runs after the database is closed; blob is non-null here because every null
		// path returned earlier.
		paint_bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
		PxUtil.log("SQL : getBitmap : " + prekey + " Length > " + blob.length);
		if( paint_bitmap == null )
		{
			PxUtil.log("SQL : Get bitmap fail");
			return null;
		}
		
		PxUtil.log("SQL : Get bitmap success : " + paint_bitmap.getWidth() + " / " + paint_bitmap.getHeight());
		return paint_bitmap;
	}

    /**
     * Rebuilds a WorkSum with its thumbnail from one row. The null cases match getBitmap, except
     * that an undecodable image still returns the WorkSum, with thumb_img left null.
     */
    public WorkSum getWork(String pref_key)
    {
        PxUtil.log("SQL : Try get Work from DataBase : '" + pref_key + "'");
        WorkSum w = new WorkSum();

        String sql = "SELECT * FROM "+ m_thumb_img_table_name + " where " + m_prekey_name + " = ?;";
        PxUtil.log(sql);

        byte[] blob = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pref_key) });

            if( cursor  == null ){
                PxUtil.log("SQL : getBitmap fail #1: " + pref_key + "> " + sql);
                db.close();
                return null;
            }

            PxUtil.log("SQL : total CURSOR Count : " + cursor.getCount() + " ,  colume count : " + cursor.getColumnCount());

            if( cursor.getCount() <= 0){
                PxUtil.log("FAIL CURSOR Count : " + cursor.getCount());
                cursor.close();
                db.close();
                return null;
            }
            cursor.moveToFirst();

            if( cursor.getCount() > 1 ){
                PxUtil.log("SQL : Delete :::::::::: CURSOR Count : " + cursor.getCount() + " , " + cursor.getColumnCount());
                cursor.close();
                db.close();

                SQLiteDatabase delete_db = this.getWritableDatabase();
                String sql_delete = "DELETE FROM "+ m_thumb_img_table_name + " WHERE " + m_prekey_name + " = ?;";
                delete_db.execSQL(sql_delete, new Object[] { String.valueOf(pref_key) });

                cursor.close();
                delete_db.close();

                return null;
            }


            // Columns are read by position 1 to 9 in createTable order; setIsPro maps any non-zero
            // stored value to true.
            w.pref_key = cursor.getString(1); //m_prekey_name
            w.setIsPro((int) cursor.getLong(2)); //m_is_pro
            // fromValue gives null for an unknown stored number, and the log lines further down
            // print it as it is.
            w.work_type = WorkSum.WORK_TYPE.fromValue((int) cursor.getLong(3)); //m_work_type
            w.image_type = WorkSum.IMAGE_TYPE.fromValue((int) cursor.getLong(4)); //m_image_type
            w.unique_id = cursor.getString(5); //m_uniq_id
            w.title = cursor.getString(6); //m_title
            w.width = (int) cursor.getLong(7); //m_width
            w.height = (int) cursor.getLong(8); //m_height
            w.belong_to = cursor.getString(9); //m_belong_to

            blob = cursor.getBlob(10);

            if( blob == null )
            {
                PxUtil.log("SQL : getBitmap fail #2: " + pref_key + "> " + sql);
                return null;
            }

            PxUtil.log("SQL : -------------------------------------------------------------");
            PxUtil.log("SQL : w.pref_key : " + w.pref_key);
            PxUtil.log("SQL : w.title : " + w.title);
            PxUtil.log("SQL : size : " + w.width + ", " + w.height);
            PxUtil.log("SQL : w.work_type : " + w.work_type);
            PxUtil.log("SQL : w.image_type : " + w.image_type);
            PxUtil.log("SQL : w.belong_to : " + w.belong_to);
            PxUtil.log("SQL : w.is_pro_data : " + w.is_pro_data + ", long(" + cursor.getLong(2) + ") int(" + cursor.getInt(2));


            cursor.close();
            db.close();

        } catch(SQLException e) {
            PxUtil.log("SQL : Get Image from database fail : " + sql);
            PxUtil.log(e.toString());
            return null;
        }

        Bitmap paint_bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        PxUtil.log("SQL : getBitmap : " + pref_key + " Length > " + blob.length);
        if( paint_bitmap == null )
        {
            PxUtil.log("SQL : Get bitmap fail");
        }
        else
        {
            PxUtil.log("SQL : Get bitmap success : " + paint_bitmap.getWidth() + " / " + paint_bitmap.getHeight());
        }

        w.thumb_img = paint_bitmap;

        return w;
    }
}
