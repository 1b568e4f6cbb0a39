/*
 * Reads and writes the mode table, where each mode row refers through its volume column to a row
 * of the volume table. Each public method takes a connection from the inherited helper into the
 * shared db field and closes it in finally. Inserting or deleting a single mode touches both
 * tables inside one transaction. The state column marks the selected mode: updateState(idx) leaves
 * state 1 only on the row with that idx, and updateState() clears it on all rows.
 */
package com.talvito.vhk.dao;

import android.content.Context;
import android.database.Cursor;

import com.talvito.vhk.vo.Mode;
import com.talvito.vhk.vo.Volume;

import java.util.ArrayList;
import java.util.List;

public class ModeDAO extends BaseDAO {
    public ModeDAO(Context context) {
        super(context);
    }

    public List<Mode> select(){
        List<Mode> modes=null;
        try{
            modes=new ArrayList<>();
            db=helper.getReadableDatabase();
            // Rows come back in idx order; an empty table gives an empty list rather than null.
            Cursor cursor=db.rawQuery("select * from mode order by idx",null);
            while (cursor.moveToNext()){
                modes.add(getMode(cursor));
            }
            cursor.close();
        }finally {
            db.close();
        }

        return modes;
    }

    /**
     * Maps the current cursor row to a Mode by column name, so any query passed here must return
     * idx, title, state, volume and initial.
     */
    private Mode getMode(Cursor cursor) {
        return new Mode(cursor.getInt(cursor.getColumnIndex("idx")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getInt(cursor.getColumnIndex("state")),
                cursor.getInt(cursor.getColumnIndex("volume")),
                cursor.getInt(cursor.getColumnIndex("initial")));
    }


    public Mode select(int idx){
        try{
            db=helper.getReadableDatabase();
            Cursor cursor=db.rawQuery("select * from mode where idx = ?",new String[]{String.valueOf(idx)});
            // Only the first matching row is read; when nothing matches, the method returns null.
            while (cursor.moveToNext()){
                Mode mode=getMode(cursor);
                cursor.close();
                return mode;
            }
            cursor.close();
        }finally {
            db.close();
        }
        return null;
    }

    public boolean hasSelectedMode(){
        try{
            db=helper.getReadableDatabase();
            // Returns true as soon as any row has state 1, without reading further.
            Cursor cursor=db.rawQuery("select * from mode where state = 1",null);
            while (cursor.moveToNext()){
                cursor.close();
                return true;
            }
            cursor.close();
        }finally {
            db.close();
        }
        return false;
    }

    /**
     * The volume row goes in first so its generated id can fill the new mode's volume column; both
     * ids are then written back onto v and mode.
     */
    public void insert(Mode mode, Volume v) {
        try{
            db=helper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("insert into volume (system, voice_call, media, alarm, ring, notification, dtmf, mute, vibrate) values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            v.getSystem(),v.getVoiceCall(),v.getMedia(),v.getAlarm(),v.getRing(),v.getNotification(),v.getDtmf(),v.isMute()?1:0,v.isVibrate()?1:0});
            // This must run on the same connection before the mode insert, which would replace
            // last_insert_rowid.
            int rid=super.getLastInsertRowid(db);
            v.setIdx(rid);
            mode.setVolume(rid);
            // Only title and volume are given, so state and initial take the table's column
            // defaults.
            db.execSQL("insert into mode (title, volume) values (?,?)",
                    new Object[]{mode.getTitle(), rid});
            int idx=super.getLastInsertRowid(db);
            mode.setIdx(idx);

            db.setTransactionSuccessful();
        }catch (Exception e){
            return;
        }finally {
            db.endTransaction();
            db.close();
        }
    }

    public void update(Mode mode) {
        try{
            db=helper.getWritableDatabase();
            db.execSQL("update mode set title = ?, state = ?, volume = ?, initial = ? where idx = ?",
                    new Object[]{mode.getTitle(), mode.getState(), mode.getVolume(), mode.getInitial(), mode.getIdx()});
        }finally {
            db.close();
        }
    }

    /**
     * Renaming also sets initial to 0, while state and volume stay as they are.
     */
    public void updateTitle(Mode mode) {
        try{
            db=helper.getWritableDatabase();
            db.execSQL("update mode set title = ?, initial = 0 where idx = ?",
                    new Object[]{mode.getTitle(), mode.getIdx()});
        }finally {
            db.close();
        }
    }

    public void updateState(int idx) {
        try{
            db=helper.getWritableDatabase();
            db.beginTransaction();
            // Clearing all other rows and setting this one share a transaction, so a failure
            // between them leaves the previous selection in place.
            db.execSQL("update mode set state = 0 where idx != ?", new Object[]{idx});
            db.execSQL("update mode set state = 1 where idx = ?", new Object[]{idx});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            db.close();
        }
    }

    public void updateState() {
        try{
            db=helper.getWritableDatabase();
            db.execSQL("update mode set state = 0");
        }finally {
            db.close();
        }
    }

    public void delete(Integer idx) {
        try{
            db=helper.getWritableDatabase();
            db.beginTransaction();
            // The volume row is deleted first, while the subquery can still read the mode's volume
            // id; reversing the order would leave that id unreachable.
            db.execSQL("delete from volume where idx = (select volume from mode where idx = ?)", new Object[]{idx});
            db.execSQL("delete from mode where idx = ?", new Object[]{idx});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            db.close();
        }
    }

    public void delete(String idxs) {
        try{
            db=helper.getWritableDatabase();
            // idxs is placed into the SQL text as-is, so it must be a comma-separated id list such
            // as "3,5,8".
            db.execSQL(String.format("delete from mode where idx in (%s)", idxs));
        }finally {
            db.close();
        }
    }
}
