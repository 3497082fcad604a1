/*
 * Creates and opens a single-table SQLite database of audio drafts and writes new rows into it.
 * getInstance hands out one shared helper. The framework calls onCreate when the file is first
 * made and onUpgrade when Version changes. addItemList turns a DraftsInfo into a row whose upload
 * flag starts at 0.
 */
package com.jalrevan.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DraftsDBHelper extends SQLiteOpenHelper {

    private static final String DBName = "ZbzkDrafts.db";

    private static final int Version = 1;

    /**
     * Volatile so that a thread seeing a non-null value also sees the fully built helper in the
     * double-checked lock below.
     */
    private static volatile DraftsDBHelper draftsDBHelper;

    private static final String DRAFTS_TABLE_NAME = "DRAFTS";

    private static final String AUDIONAME="AUDIONAME";
    private static final String AUDIOALBUMNAME="AUDIOALBUMNAME";
    private static final String AUDIOALBUMID="AUDIOALBUMID";
    private static final String AUDIOTIME="AUDIOTIME";
    private static final String AUDIOPATH="AUDIOPATH";
    private static final String ISUPLOAD="ISUPLOAD";

    private DraftsDBHelper(Context context) {
        super(context, DBName, null, Version);
    }

    public static DraftsDBHelper getInstance(Context context){
        if (draftsDBHelper == null){
            synchronized (DraftsDBHelper.class) {
                // Checked again under the lock so that two threads which both saw null create only
                // one helper.
                if (draftsDBHelper == null){
                    // The application context is used so the shared helper does not keep a
                    // reference to the caller's own context.
                    draftsDBHelper = new DraftsDBHelper(context.getApplicationContext());
                }
            }
        }
        return draftsDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sqlSb = new StringBuffer();
        sqlSb.append("CREATE TABLE IF NOT EXISTS ");
        sqlSb.append(DRAFTS_TABLE_NAME);
        sqlSb.append(" (");
        sqlSb.append("id integer primary key autoincrement");
        sqlSb.append("," + AUDIONAME + " VARCHAR");
        sqlSb.append("," + AUDIOALBUMNAME + " VARCHAR");
        sqlSb.append("," + AUDIOALBUMID + " INTEGER");
        sqlSb.append("," + AUDIOTIME + " INTEGER");
        sqlSb.append("," + AUDIOPATH + " VARCHAR");
        sqlSb.append("," + ISUPLOAD + " INTEGER");
        sqlSb.append(")");
        db.execSQL(sqlSb.toString());
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored drafts do not
        // survive an upgrade.
        db.execSQL("drop table if exists " + DRAFTS_TABLE_NAME);
        onCreate(db);
    }

    public synchronized void addItemList(DraftsInfo draftsInfo ){
        SQLiteDatabase db = draftsDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(AUDIONAME, draftsInfo.getAudioName());
        values.put(AUDIOALBUMNAME, draftsInfo.getAudioAlbumName());
        values.put(AUDIOALBUMID, draftsInfo.getAudioAlbumId());
        values.put(AUDIOTIME, draftsInfo.getAudioTime());
        values.put(AUDIOPATH, draftsInfo.getAudioPath());
        // New drafts always start with the upload flag at 0. The id column is left out so SQLite
        // assigns the next autoincrement value.
        values.put(ISUPLOAD, 0);
        db.insert(DRAFTS_TABLE_NAME, null, values);
        db.close();
    }

}
