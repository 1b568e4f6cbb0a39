/*
 * Base for the table DAOs, holding a DBHelper plus a db field that methods set from the helper and
 * close once they are done.
 */
package com.talvito.vhk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseDAO {
    protected SQLiteDatabase db;
    protected DBHelper helper;
    public BaseDAO(Context context) {
        helper=new DBHelper(context);
    }

    public int getNextAutoIncrement(String table){
        int nextAutoIncrement=-1;
        try{
            db=helper.getReadableDatabase();
            // If sqlite_sequence holds seq 7 for the table, idx comes back as 8; the aggregate
            // yields a single row, so the loop body runs once.
            Cursor cursor=db.rawQuery("select max(seq) + 1 as idx from sqlite_sequence where name = ?",new String[]{table});
            while (cursor.moveToNext()) {
                nextAutoIncrement=cursor.getInt(cursor.getColumnIndex("idx"));
                cursor.close();
                return nextAutoIncrement;
            }
            cursor.close();
        }finally {
            db.close();
        }
        return nextAutoIncrement;
    }

    /**
     * 获取当前最后一条插入记录的ID
     */
    public int getLastInsertRowid(SQLiteDatabase db){
        int rid=-1;
        // last_insert_rowid is kept per connection, so this reads the caller's open db right after
        // its insert and leaves it open.
        Cursor cursor=db.rawQuery("select last_insert_rowid() rid",null);
        if (cursor.moveToNext()){
            rid=cursor.getInt(cursor.getColumnIndex("rid"));
        }
        cursor.close();
        return rid;
    }
}
