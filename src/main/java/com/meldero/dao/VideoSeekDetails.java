/*
 * Stores and restores a playback position per show and user in the local VideoSeekDetails table,
 * using a check-then-update-or-insert step keyed on ShowID and UserID. Unset values use
 * ExoPlayer's C.TIME_UNSET and C.INDEX_UNSET markers. Loading falls back to these markers when a
 * stored column is null or not numeric, and a lookup hands back an object rather than null.
 */
package com.meldero.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.meldero.database.DatabaseHelper;

public class VideoSeekDetails {

    // db table ==> VideoSeekDetails

    public int showId=0;
    public int userId=0;
    /**
     * C.TIME_UNSET and C.INDEX_UNSET are ExoPlayer's markers for no time and no index, so a new
     * object means no saved position.
     */
    public long seekValue = C.TIME_UNSET;
    public int seekWindow = C.INDEX_UNSET;
    public long duration = C.TIME_UNSET;

    public VideoSeekDetails(){}

    public VideoSeekDetails(int showId,int userId,long seekValue,int seekWindow,long duration){
        this.showId = showId;
        this.userId = userId;
        this.seekValue = seekValue;
        this.seekWindow = seekWindow;
        this.duration = duration;
    }

    /**
     * On update, only the seek columns are written, matched by the ShowID/UserID pair. Those two
     * key columns are added only for an insert.
     */
    public boolean insertOrUpdate(DatabaseHelper databaseHelper, VideoSeekDetails videoSeekDetails){
        ContentValues contentValues = new ContentValues();
        contentValues.put("SeekValue",videoSeekDetails.seekValue);
        contentValues.put("SeekWindow",videoSeekDetails.seekWindow);
        contentValues.put("Duration",videoSeekDetails.duration);

        boolean isSuccess = false;

        if(databaseHelper.checkIfAlreadyExist("VideoSeekDetails",new String[]{"ShowID","UserID"},new String[]{""+videoSeekDetails.showId,""+videoSeekDetails.userId})){
            isSuccess = databaseHelper.UpdateRecord("VideoSeekDetails",contentValues,"ShowID=? AND UserID=?",new String[]{""+videoSeekDetails.showId,""+videoSeekDetails.userId});
        }else {
            contentValues.put("ShowID",videoSeekDetails.showId);
            contentValues.put("UserID",videoSeekDetails.userId);
            isSuccess = databaseHelper.InsertRecord("VideoSeekDetails",contentValues);
        }

        return isSuccess;
    }

    /**
     * Returns a default object with the unset markers when no row exists or the cursor is null, so
     * a missing position shows as seekValue equal to C.TIME_UNSET. Both IDs are ints, so they go
     * into the SQL without quoting.
     */
    public VideoSeekDetails getByShowIDUserID(DatabaseHelper objDBHelper, int showID, int userID) {
        VideoSeekDetails videoSeekDetails = new VideoSeekDetails();
        String strQuery = "SELECT * FROM " + getClass().getSimpleName() + " WHERE ShowID = " + showID + " AND  UserID = " + userID;
        Log.i("Query getByID", strQuery);
        Cursor cursor = objDBHelper.getAllrecords(strQuery);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                videoSeekDetails = getObjectFromCursor(cursor);
            }
            cursor.close();
        }
        return videoSeekDetails;
    }

    private VideoSeekDetails getObjectFromCursor(Cursor cursor){
        VideoSeekDetails videoSeekDetails = new VideoSeekDetails();

        videoSeekDetails.userId = cursor.getInt(cursor.getColumnIndex("UserID"));
        videoSeekDetails.showId = cursor.getInt(cursor.getColumnIndex("ShowID"));

        // The numbers are read as text and then parsed, so a null or non-numeric column lands in
        // the catch blocks below instead of being read as a number directly.
        String strSeekValue = cursor.getString(cursor.getColumnIndex("SeekValue"));
        String strSeekWindow = cursor.getString(cursor.getColumnIndex("SeekWindow"));
        String strDuration = cursor.getString(cursor.getColumnIndex("Duration"));

        try {
            videoSeekDetails.seekValue = Long.parseLong(strSeekValue);
        } catch (Exception e) {
            e.printStackTrace();
            videoSeekDetails.seekValue = C.TIME_UNSET;
        }

        try {
            videoSeekDetails.seekWindow = Integer.parseInt(strSeekWindow);
        } catch (Exception e) {
            e.printStackTrace();
            videoSeekDetails.seekWindow = C.INDEX_UNSET;
        }

        // A failed duration parse yields 0, while an object built with no row keeps C.TIME_UNSET
        // for duration.
        try {
            videoSeekDetails.duration = Long.parseLong(strDuration);
        } catch (Exception e) {
            e.printStackTrace();
            videoSeekDetails.duration = 0;
        }

        return videoSeekDetails;
    }
}
