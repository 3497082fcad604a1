/*
 * Owns one SQLite file with two tables, search_history and play_history, which
 * SearchHistoryDAOImpl and PlayHistoryDAOImpl share through getInstance. onCreate creates both
 * tables together, and onUpgrade drops both together.
 */
package com.jalrevan.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDBHelper extends SQLiteOpenHelper {

    public static final String DBName = "ZbzkHistory.db";

    private static final int Version = 1;

    /**
     * Shared by both DAOs, which pass an application context when they ask for it.
     */
    private static HistoryDBHelper historyDBHelper;

    public static final String SEARCH_TABLE_NAME = "search_history";

    /**
     * Holds the search term. The DAO's duplicate check and its eviction both match rows on this
     * value.
     */
    public static final String SEARCH_NAME = "name";

    public static final String PLAY_TABLE_NAME = "play_history";

    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_NAME = "album_name";
    public static final String GOOD_NAME = "good_name";
    public static final String ALBUM_COVER = "album_cover";
    public static final String GOOD_ID = "good_id";
    /**
     * These names must match the copies redeclared in PlayHistoryDAOImpl, because its queries use
     * those copies.
     */
    public static final String TIME_LENGHT = "time_lenght";



    private HistoryDBHelper(Context context) {
        super(context, DBName, null, Version);
    }

    public static HistoryDBHelper getInstance(Context context){
        if (historyDBHelper == null){
            synchronized (HistoryDBHelper.class) {
                if (historyDBHelper == null){
                    historyDBHelper = new HistoryDBHelper(context);
                }
            }
        }
        return historyDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sqlSb = new StringBuffer();
        sqlSb.append("CREATE TABLE IF NOT EXISTS ");
        sqlSb.append(SEARCH_TABLE_NAME);
        sqlSb.append(" (");
        // The search table has a generated key, but the DAO still deletes its rows by name, not by
        // id.
        sqlSb.append("id integer primary key autoincrement");
        sqlSb.append("," + SEARCH_NAME + " VARCHAR");
        sqlSb.append(")");
        db.execSQL(sqlSb.toString());



        StringBuffer playSqlSb = new StringBuffer();
        playSqlSb.append("CREATE TABLE IF NOT EXISTS ");
        playSqlSb.append(PLAY_TABLE_NAME);
        playSqlSb.append(" (");
        // play_history has no primary key or unique constraint. One row per album is kept only
        // because PlayHistoryDAOImpl deletes any existing album_id row before inserting.
        playSqlSb.append(ALBUM_ID + " INTEGER");
        playSqlSb.append("," + ALBUM_NAME + " VARCHAR");
        playSqlSb.append("," + ALBUM_COVER + " VARCHAR");
        playSqlSb.append(","+ GOOD_ID + " INTEGER");
        playSqlSb.append(","+ GOOD_NAME + " VARCHAR");
        playSqlSb.append(","+ TIME_LENGHT + " INTEGER");
        playSqlSb.append(")");
        db.execSQL(playSqlSb.toString());



    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate rebuilds them, so all search and play history is
        // lost on a version change.
        db.execSQL("drop table if exists " + SEARCH_TABLE_NAME);
        db.execSQL("drop table if exists " + PLAY_TABLE_NAME);
        onCreate(db);
    }

}
