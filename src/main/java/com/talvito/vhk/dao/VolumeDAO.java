/*
 * Handles plain reads and writes on the volume table, whose rows hold the integer columns system,
 * voice_call, media, alarm, ring, notification and dtmf, plus mute and vibrate stored as 1 or 0.
 * Writes turn the two booleans into 1 or 0, and reads turn them back into booleans. Each method
 * takes a connection from the inherited helper into the shared db field and closes it in finally.
 * Unlike the inserts in ModeDAO and TimeframeDAO, insert here runs outside a transaction and does
 * not read back the new id.
 */
package com.talvito.vhk.dao;

import android.content.Context;
import android.database.Cursor;

import com.talvito.vhk.vo.Volume;

import java.util.ArrayList;
import java.util.List;

public class VolumeDAO extends BaseDAO {
    public VolumeDAO(Context context) {
        super(context);
    }

    public List<Volume> select(){
        List<Volume> volumes=null;
        try{
            volumes=new ArrayList<>();
            db=helper.getReadableDatabase();
            // Rows come back in idx order; an empty table gives an empty list rather than null.
            Cursor cursor=db.rawQuery("select * from volume order by idx",null);
            while (cursor.moveToNext()){
                // mute and vibrate become true only when the stored value is exactly 1; any other
                // value, including 0, reads as false.
                volumes.add(new Volume(cursor.getInt(cursor.getColumnIndex("idx")),
                        cursor.getInt(cursor.getColumnIndex("system")),
                        cursor.getInt(cursor.getColumnIndex("voice_call")),
                        cursor.getInt(cursor.getColumnIndex("media")),
                        cursor.getInt(cursor.getColumnIndex("alarm")),
                        cursor.getInt(cursor.getColumnIndex("ring")),
                        cursor.getInt(cursor.getColumnIndex("notification")),
                        cursor.getInt(cursor.getColumnIndex("dtmf")),
                        cursor.getInt(cursor.getColumnIndex("mute"))==1,
                        cursor.getInt(cursor.getColumnIndex("vibrate"))==1));
            }
            cursor.close();
        }finally {
            db.close();
        }
        return volumes;
    }


    public Volume select(int idx){
        try{
            db=helper.getReadableDatabase();
            Cursor cursor=db.rawQuery("select * from volume where idx = ?",new String[]{String.valueOf(idx)});
            // Only the first row with this idx is read; when nothing matches, the method returns
            // null.
            while (cursor.moveToNext()){
                Volume volume=new Volume(cursor.getInt(cursor.getColumnIndex("idx")),
                        cursor.getInt(cursor.getColumnIndex("system")),
                        cursor.getInt(cursor.getColumnIndex("voice_call")),
                        cursor.getInt(cursor.getColumnIndex("media")),
                        cursor.getInt(cursor.getColumnIndex("alarm")),
                        cursor.getInt(cursor.getColumnIndex("ring")),
                        cursor.getInt(cursor.getColumnIndex("notification")),
                        cursor.getInt(cursor.getColumnIndex("dtmf")),
                        cursor.getInt(cursor.getColumnIndex("mute"))==1,
                        cursor.getInt(cursor.getColumnIndex("vibrate"))==1);
                cursor.close();
                return volume;
            }
            cursor.close();
        }finally {
            db.close();
        }
        return null;
    }


    /**
     * The new row's generated idx is not read back, so volume.getIdx() keeps whatever value it
     * had.
     */
    public void insert(Volume volume) {
        try{
            db=helper.getWritableDatabase();
            db.execSQL("insert into volume (system, voice_call, media, alarm, ring, notification, dtmf, mute, vibrate) values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{volume.getSystem(),volume.getVoiceCall(),volume.getMedia(),volume.getAlarm(),volume.getRing(),volume.getNotification(),volume.getDtmf(),volume.isMute()?1:0,volume.isVibrate()?1:0});
        }finally {
            db.close();
        }
    }

    /**
     * Overwrites every level and both switches on the row whose idx equals volume.getIdx(); an idx
     * with no row changes nothing.
     */
    public void update(Volume volume) {
        try{
            db=helper.getWritableDatabase();
            db.execSQL("update volume set system = ?, voice_call = ?, media = ?, alarm = ?, ring = ?, notification = ?, dtmf = ?, mute = ?, vibrate = ? where idx = ?",
                    new Object[]{volume.getSystem(),volume.getVoiceCall(),volume.getMedia(),volume.getAlarm(),
                            volume.getRing(),volume.getNotification(),volume.getDtmf(),volume.isMute()?1:0,volume.isVibrate()?1:0,volume.getIdx()});
        }finally {
            db.close();
        }

    }

    public void delete(Integer idx) {
        try{
            db=helper.getWritableDatabase();
            // Only the volume row is removed; a mode or tim row that refers to it keeps its volume
            // value.
            db.execSQL("delete from volume where idx = ?",new Object[]{idx});
        }finally {
            db.close();
        }
    }

    public void delete(String idxs) {
        try{
            db=helper.getWritableDatabase();
            // idxs is placed into the SQL text as-is, so it must be a comma-separated id list such
            // as "1,2".
            db.execSQL(String.format("delete from volume where idx in (%s)",idxs));
        }finally {
            db.close();
        }
    }
}
