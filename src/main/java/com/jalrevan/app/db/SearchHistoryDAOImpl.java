/*
 * Keeps up to ten distinct search terms in search_history. addItemList ignores a term that is
 * already stored, evicts the first row returned once ten are present, then inserts the new term.
 * getAllData lists the terms, and the delete methods remove one term or all of them.
 */
package com.jalrevan.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDAOImpl  {

    private HistoryDBHelper historyDBHelper;

    private final String TABLE_NAME = "search_history";

    private final String NAME = "name";

    public SearchHistoryDAOImpl(Context context){
        historyDBHelper = HistoryDBHelper.getInstance(context.getApplicationContext());
    }


    public void addItemList(String name ){
        // A repeated term returns here, so it keeps its old position instead of moving to the end.
        if(hasData(name)){
            return;
        }
        //检查当前数量
        if(getItemListCounts() >= 10){
            //先删除第一条数据
            SQLiteDatabase db = historyDBHelper.getReadableDatabase();
            // Example: with ten terms stored, one is removed here and the insert below brings the
            // count back to ten.
            Cursor cursor = db.rawQuery("SELECT * FROM search_history limit 0,1", null);
            if(cursor.moveToFirst()){
                // Deleting by name matches a single row, because addItemList never stores a term
                // twice.
                db.delete(TABLE_NAME, NAME + "=?",
                        new String[]{cursor.getString(cursor.getColumnIndex(NAME))});
            }
            cursor.close();
            db.close();
        }

        SQLiteDatabase db = historyDBHelper.getWritableDatabase();
        db.execSQL("insert into search_history(name) values(?)", new Object[]{name});
        db.close();

    }


    /**
     * Returns terms in the order the query yields them. On a read error it prints the exception
     * and returns what it read so far.
     */
    public List<String> getAllData(){
        List<String> sList = new ArrayList<>();
        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM search_history", null);
            while(cursor.moveToNext()){
                sList.add(cursor.getString(cursor.getColumnIndex(NAME)));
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

    public void deleteItemList(String name){
        SQLiteDatabase db = historyDBHelper.getWritableDatabase();
        // Matches the exact text, so an unknown name deletes nothing.
        db.delete(TABLE_NAME, NAME + "=?",new String[]{name});
        db.close();
    }

    public void deleteAllData(){
        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        db.execSQL("delete from " + TABLE_NAME);
        db.close();
    }

    public int getItemListCounts(){

        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM search_history", null);
        int num = cursor.getCount();
        cursor.close();
        db.close();
        return num;
    }

    public boolean hasData(String name){

        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        // The term is bound as a parameter, so it is compared as exact text and never read as SQL.
        Cursor cursor = db.rawQuery("select * from search_history where name =?",
                new String[]{name});

        return cursor.moveToNext();
    }

}
