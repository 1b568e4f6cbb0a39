/*
 * Reads and writes the tim table, whose rows hold a title, start and end strings, a repeat string,
 * initial and state values, and a volume column that refers to a row of the volume table. Each
 * public method takes a connection from the inherited helper into the shared db field and closes
 * it in finally. The three reads build Timeframe objects from the same eight columns. getSelected
 * and hasSelectedTim filter on state = 1, which can match several rows, since update sets state
 * one row at a time. Inserts and deletes keep the tim and volume rows together inside a
 * transaction.
 */
package com.talvito.vhk.dao;

import android.content.Context;
import android.database.Cursor;

import com.talvito.vhk.vo.Timeframe;
import com.talvito.vhk.vo.Volume;

import java.util.ArrayList;
import java.util.List;

public class TimeframeDAO extends BaseDAO {
    public TimeframeDAO(Context context) {
        super(context);
    }

    public List<Timeframe> select(){
        List<Timeframe> timeframes=null;
        try{
            timeframes=new ArrayList<>();
            db=helper.getReadableDatabase();
            // An empty table yields an empty list rather than null.
            Cursor cursor=db.rawQuery("select * from tim order by idx",null);
            while (cursor.moveToNext()){
                // Arguments go in the order idx, title, start, end, volume, repeat, initial,
                // state; select(int) and getSelected repeat the same mapping, so a change to the
                // constructor must be made in all three.
                timeframes.add(new Timeframe(cursor.getInt(cursor.getColumnIndex("idx")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("start")),
                        cursor.getString(cursor.getColumnIndex("end")),
                        cursor.getInt(cursor.getColumnIndex("volume")),
                        cursor.getString(cursor.getColumnIndex("repeat")),
                        cursor.getInt(cursor.getColumnIndex("initial")),
                        cursor.getInt(cursor.getColumnIndex("state"))));
            }
            cursor.close();
        }finally {
            db.close();
        }
        return timeframes;
    }

    public Timeframe select(int idx){
        try{
            db=helper.getReadableDatabase();
            Cursor cursor=db.rawQuery("select * from tim where idx = ?",new String[]{String.valueOf(idx)});
            // Only the first matching row is read; when nothing matches, the method returns null.
            while (cursor.moveToNext()){
                Timeframe timeframe=new Timeframe(cursor.getInt(cursor.getColumnIndex("idx")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("start")),
                        cursor.getString(cursor.getColumnIndex("end")),
                        cursor.getInt(cursor.getColumnIndex("volume")),
                        cursor.getString(cursor.getColumnIndex("repeat")),
                        cursor.getInt(cursor.getColumnIndex("initial")),
                        cursor.getInt(cursor.getColumnIndex("state")));
                cursor.close();
                return timeframe;
            }
            cursor.close();
        }finally {
            db.close();
        }
        return null;
    }

    public List<Timeframe> getSelected(){
        List<Timeframe> timeframes=null;
        try{
            timeframes=new ArrayList<>();
            db=helper.getReadableDatabase();
            // Like select(), but only rows with state 1 are returned, still in idx order.
            Cursor cursor=db.rawQuery("select * from tim where state = 1 order by idx",null);
            while (cursor.moveToNext()){
                timeframes.add(new Timeframe(cursor.getInt(cursor.getColumnIndex("idx")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("start")),
                        cursor.getString(cursor.getColumnIndex("end")),
                        cursor.getInt(cursor.getColumnIndex("volume")),
                        cursor.getString(cursor.getColumnIndex("repeat")),
                        cursor.getInt(cursor.getColumnIndex("initial")),
                        cursor.getInt(cursor.getColumnIndex("state"))));
            }
            cursor.close();
        }finally {
            db.close();
        }
        return timeframes;
    }

    public boolean hasSelectedTim(){
        try{
            db=helper.getReadableDatabase();
            // Returns true on the first row with state 1, without reading further.
            Cursor cursor=db.rawQuery("select * from tim where state = 1",null);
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
     * Stores v as a new volume row and then tim pointing at it, inside one transaction, and writes
     * both generated ids back onto v and tim.
     */
    public void insert(Timeframe tim, Volume v) {
        try{
            db=helper.getWritableDatabase();
            db.beginTransaction();

            db.execSQL("insert into volume (system, voice_call, media, alarm, ring, notification, dtmf, mute, vibrate) values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{v.getSystem(),v.getVoiceCall(),v.getMedia(),v.getAlarm(),v.getRing(),v.getNotification(),v.getDtmf(),v.isMute()?1:0,v.isVibrate()?1:0});
            // Read on this same connection before the tim insert, which would replace
            // last_insert_rowid.
            int rid=super.getLastInsertRowid(db);
            v.setIdx(rid);
            tim.setVolume(rid);

            db.execSQL("insert into tim (title, start, end, volume, repeat, state, volume) values (?,?,?,?,?,?,?)",
                    new Object[]{tim.getTitle(), tim.getStart(), tim.getEnd(), tim.getVolume(), tim.getRepeat(), tim.getState(),rid});
            // This is now the rowid of the tim row just inserted.
            int timRId=super.getLastInsertRowid(db);
            tim.setIdx(timRId);
            db.setTransactionSuccessful();
        }catch (Exception e){
            // An exception skips setTransactionSuccessful, so endTransaction rolls back both
            // inserts and the method returns without rethrowing.
            return;
        }finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * volume is not among the updated columns, so a timeframe keeps its volume row; its levels
     * change through VolumeDAO.update.
     */
    public void update(Timeframe tim) {
        try{
            db=helper.getWritableDatabase();
            db.execSQL("update tim set title = ?, start = ?, end = ?, repeat = ?, initial = ?, state = ? where idx = ?",
                    new Object[]{tim.getTitle(), tim.getStart(), tim.getEnd(), tim.getRepeat(), tim.getInitial(), tim.getState(), tim.getIdx()});
        }finally {
            db.close();
        }
    }

    public void delete(Integer idx) {
        try{
            db=helper.getWritableDatabase();
            db.beginTransaction();
            // The linked volume row is deleted first, while the subquery can still read tim.volume
            // for this idx.
            db.execSQL("delete from volume where idx = (select volume from tim where idx = ?)",new Object[]{idx});
            db.execSQL("delete from tim where idx = ?",new Object[]{idx});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Batch form of delete(Integer); idxs is placed into both statements as-is and must be a
     * comma-separated id list such as "2,4".
     */
    public void delete(String idxs) {
        try{
            db=helper.getWritableDatabase();
            db.beginTransaction();
            // Volume rows go first so the nested select still finds their ids; both deletes commit
            // or roll back together.
            db.execSQL(String.format("delete from volume where idx in (select volume from tim where idx in (%s))", idxs));
            db.execSQL(String.format("delete from tim where idx in (%s)", idxs));
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            db.close();
        }
    }
}
