/*
 * Keeps a short list of recently played albums in play_history, capped at ten rows by addItemList.
 * addItemList first deletes any row for the same album, then evicts one row once ten or more are
 * stored, and only then inserts. Replaying an album therefore moves its row to the end. updateGood
 * changes the progress fields of a stored row in place.
 */
package com.jalrevan.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryDAOImpl  {

    private HistoryDBHelper historyDBHelper;

    /**
     * These names duplicate HistoryDBHelper's constants and must stay equal to them.
     */
    private final String PLAY_TABLE_NAME = "play_history";

    private final String ALBUM_ID = "album_id";
    private final String ALBUM_NAME = "album_name";
    private final String GOOD_NAME = "good_name";
    private final String ALBUM_COVER = "album_cover";
    private final String GOOD_ID = "good_id";
    private final String TIME_LENGHT = "time_lenght";

    public PlayHistoryDAOImpl(Context context){
        historyDBHelper = HistoryDBHelper.getInstance(context.getApplicationContext());
    }

    public synchronized void addItemList(PlayHistoryInfo info ){

        if(hasDataAlbum(info.getAlbumId())){
            deleteItemList(info.getAlbumId());

        }

        //检查当前数量
        if(getItemListCounts() >= 10){
            //先删除第一条数据
            SQLiteDatabase db = historyDBHelper.getReadableDatabase();
            // Without ORDER BY, this picks whichever row SQLite returns first. Example: with ten
            // albums stored, adding an eleventh removes one here, and the insert below brings the
            // count back to ten.
            Cursor cursor = db.rawQuery("SELECT * FROM play_history limit 0,1", null);
            if(cursor.moveToFirst()){
                // Deleting by that row's album_id removes a single row, because addItemList never
                // leaves two rows for one album.
                db.delete(PLAY_TABLE_NAME, ALBUM_ID + "=?",
                        new String[]{cursor.getString(cursor.getColumnIndex(ALBUM_ID))});
            }
            cursor.close();
            db.close();
        }

        SQLiteDatabase db = historyDBHelper.getWritableDatabase();
        // Values are bound by position in the order of the column list, so the array order must
        // match that list.
        db.execSQL("insert into play_history(album_id,album_name,album_cover,good_id,good_name,time_lenght)" +
                " values(?,?,?,?,?,?)", new Object[]{info.getAlbumId(),info.getAlbumName(),info.getAlbumCover(),info.getGoodId(),info.getGoodName(),info.getTimeLenght()});
        db.close();

    }



    /**
     * Builds one PlayHistoryInfo per row, in the order the query returns them. If reading fails,
     * the error is printed and the rows read so far are returned.
     */
    public List<PlayHistoryInfo> getAllData(){
        List<PlayHistoryInfo> sList = new ArrayList<>();
        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM play_history", null);
            while(cursor.moveToNext()){
                PlayHistoryInfo playHistoryInfo = new PlayHistoryInfo();
                playHistoryInfo.setAlbumId(cursor.getInt(cursor.getColumnIndex(ALBUM_ID)));
                playHistoryInfo.setAlbumName(cursor.getString(cursor.getColumnIndex(ALBUM_NAME)));
                playHistoryInfo.setAlbumCover(cursor.getString(cursor.getColumnIndex(ALBUM_COVER)));
                playHistoryInfo.setGoodId(cursor.getInt(cursor.getColumnIndex(GOOD_ID)));
                playHistoryInfo.setGoodName(cursor.getString(cursor.getColumnIndex(GOOD_NAME)));
                playHistoryInfo.setTimeLenght(cursor.getInt(cursor.getColumnIndex(TIME_LENGHT)));
                sList.add(playHistoryInfo);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
            if(db != null)
                db.close();
        }
        return sList;
    }

    public void deleteItemList(int albumId){
        SQLiteDatabase db = historyDBHelper.getWritableDatabase();
        // Removes every row for the album. An album that is not stored deletes nothing.
        db.delete(PLAY_TABLE_NAME, ALBUM_ID + "=?",new String[]{albumId + ""});
        db.close();
    }

    public void deleteAllList(){
        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        db.execSQL("delete from " + PLAY_TABLE_NAME);
        db.close();
    }

    /**
     * Only rows already stored for albumId change. If none exists, nothing is inserted and the
     * call has no effect.
     */
    public void updateGood(int albumId,int goodId,int lenght){
        SQLiteDatabase db = historyDBHelper.getWritableDatabase();
        db.execSQL("update play_history set good_id = ?,time_lenght = ? where album_id = ?", new Object[]{goodId,lenght,albumId});
        db.close();
    }

    /**
     * Counts by fetching every row and reading the cursor size.
     */
    public int getItemListCounts(){

        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM play_history", null);
        int num = cursor.getCount();
        cursor.close();
        db.close();
        return num;
    }

    public boolean hasDataAlbum(int id){

        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from play_history where album_id=?",
                new String[]{id + ""});

        // True when at least one row has this album id.
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;

    }

    public boolean hasDataGood(int id){

        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from play_history where good_id=?",
                new String[]{id + ""});

        // True when any stored row has this good id.
        return cursor.moveToNext();
    }

}
