/*
 * Describes one download and also acts as the gateway to the DownloadDetails table, through a
 * DatabaseHelper passed to each call. The instance methods read only their parameters, never the
 * receiver's fields, so any instance can run them. Readers copy Cursor columns into fresh
 * instances and close the cursor before returning. getAll also asks DownloadHelper for the live
 * progress and status of each DownloadId. getAll, getByDownloadId and getAllExpiredDownloads set
 * isExpired by comparing TransactionEndDate with the current time.
 */
package com.meldero.dao;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meldero.database.DatabaseHelper;
import com.meldero.model.MovieDownloadStaus;
import com.meldero.utils.DownloadHelper;
import com.meldero.utils.EPICUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DownloadDetails {
    long DownloadId;
    int DownloadStatus;
    String MediaURL;
    String DownloadUrl;
    String VideoQuality;
    String Name;
    String PreviewImageUrl;
    int ShowID;
    String userID;
    /**
     * progress, downloadManagerStatus and status are not columns; they default to 0,
     * STATUS_PENDING and "Pending", and within this class only getAll overwrites them.
     */
    public int progress = 0;
    public int downloadManagerStatus = DownloadManager.STATUS_PENDING;
    public String status = "Pending";
    /**
     * Stored as text. hasUserCrossedExpirationDays parses it with EPICUtils.DATE_FORMAT, and
     * getAllExpiredDownloads compares it in SQL.
     */
    String TransactionEndDate;
    /**
     * Derived and never stored; it stays false until a reader computes it and also when the date
     * cannot be parsed.
     */
    public boolean isExpired = false;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMediaURL() {
        return MediaURL;
    }

    public void setMediaURL(String mediaURL) {
        MediaURL = mediaURL;
    }

    public String getPreviewImageUrl() {
        return PreviewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        PreviewImageUrl = previewImageUrl;
    }

    public int getShowID() {
        return ShowID;
    }

    public void setShowID(int showID) {
        ShowID = showID;
    }

    public long getDownloadId() {
        return DownloadId;
    }

    public void setDownloadId(long downloadId) {
        DownloadId = downloadId;
    }

    public int getDownloadStatus() {
        return DownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        DownloadStatus = downloadStatus;
    }

    public String getVideoQuality() {
        return VideoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        VideoQuality = videoQuality;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public String getTransactionEndDate() {
        return TransactionEndDate;
    }

    public void setTransactionEndDate(String transactionEndDate) {
        TransactionEndDate = transactionEndDate;
    }

    /**
     * Upserts the given record keyed by its DownloadId and returns whatever the helper's update or
     * insert call reports.
     */
    public boolean insertOrUpdate(DatabaseHelper dbHelper, DownloadDetails downloadDetails) {
        boolean isSuccess = false;
        ContentValues values = new ContentValues();
        values.put("DownloadStatus", downloadDetails.getDownloadStatus());
        values.put("MediaURL", downloadDetails.getMediaURL());
        values.put("DownloadUrl", downloadDetails.getDownloadUrl());
        values.put("Name", downloadDetails.getName());
        values.put("PreviewImageUrl", downloadDetails.getPreviewImageUrl());
        values.put("ShowID", downloadDetails.getShowID());
        values.put("VideoQuality", downloadDetails.getVideoQuality());
        values.put("UserID", downloadDetails.getUserID());
        values.put("TransactionEndDate", downloadDetails.getTransactionEndDate());
        // The id is checked as a string, so 42 becomes "42". An existing row is updated without a
        // DownloadId in values, so its key stays unchanged; otherwise the key is added and a new
        // row is inserted.
        if (dbHelper.checkIfAlreadyExist("DownloadDetails", "DownloadId", downloadDetails.getDownloadId() + "")) {
            isSuccess = dbHelper.UpdateRecord("DownloadDetails", values, "DownloadId=?",
                    new String[]{downloadDetails.getDownloadId() + ""});
        } else {
            values.put("DownloadId", downloadDetails.getDownloadId());
            isSuccess = dbHelper.InsertRecord("DownloadDetails", values);
        }

        return isSuccess;
    }

    /**
     * Asks the helper whether any row has this ShowID; quality and user play no part, so one
     * downloaded quality counts for the whole show.
     */
    public boolean checkIfAlreadyDownloaded(DatabaseHelper dbHelper, int entityId) {
        return dbHelper.checkIfAlreadyExist("DownloadDetails", "ShowID", entityId + "");
    }

    /**
     * Returns the row with this media URL and video quality, or null when none exists.
     */
    public DownloadDetails getByMediaUrlAndQuality(DatabaseHelper dbHelper, String mediaUrl, String quality) {

        DownloadDetails downloadDetails = null;
        // Both values are bound as selection arguments; if several rows share the pair, only the
        // first is read.
        Cursor cursor = dbHelper.getAllrecords("Select * from DownloadDetails where MediaURL=? and VideoQuality=?",
                mediaUrl, quality);
        // Unlike getObjectFromCursor, this path leaves isExpired false and progress and status at
        // their defaults.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            downloadDetails = new DownloadDetails();
            downloadDetails.setDownloadUrl(cursor.getString(cursor.getColumnIndex("DownloadUrl")));
            downloadDetails.setDownloadId(cursor.getLong(cursor.getColumnIndex("DownloadId")));
            downloadDetails.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DownloadStatus")));
            downloadDetails.setMediaURL(cursor.getString(cursor.getColumnIndex("MediaURL")));
            downloadDetails.setVideoQuality(cursor.getString(cursor.getColumnIndex("VideoQuality")));
            downloadDetails.setPreviewImageUrl(cursor.getString(cursor.getColumnIndex("PreviewImageUrl")));
            downloadDetails.setName(cursor.getString(cursor.getColumnIndex("Name")));
            downloadDetails.setShowID(cursor.getInt(cursor.getColumnIndex("ShowID")));
            downloadDetails.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
            downloadDetails.setTransactionEndDate(cursor.getString(cursor.getColumnIndex("TransactionEndDate")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return downloadDetails;
    }

    /**
     * Returns every row and never null: the list is empty when the table is empty or the cursor is
     * null.
     */
    public ArrayList<DownloadDetails> getAll(DatabaseHelper dbHelper, Context context) {
        ArrayList<DownloadDetails> alDownloadDetails = new ArrayList<>();
        Cursor cursor = dbHelper.getAllrecords("Select * from DownloadDetails");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            DownloadDetails downloadDetails;
            // One DownloadHelper serves the whole loop, but each row still triggers its own
            // checkDownloadStatus call.
            DownloadHelper downloadHelper = new DownloadHelper(context);
            do {
                downloadDetails = new DownloadDetails();

                downloadDetails.setDownloadUrl(cursor.getString(cursor.getColumnIndex("DownloadUrl")));
                downloadDetails.setDownloadId(cursor.getLong(cursor.getColumnIndex("DownloadId")));
                downloadDetails.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DownloadStatus")));
                downloadDetails.setMediaURL(cursor.getString(cursor.getColumnIndex("MediaURL")));
                downloadDetails.setVideoQuality(cursor.getString(cursor.getColumnIndex("VideoQuality")));
                downloadDetails.setPreviewImageUrl(cursor.getString(cursor.getColumnIndex("PreviewImageUrl")));
                downloadDetails.setName(cursor.getString(cursor.getColumnIndex("Name")));
                downloadDetails.setShowID(cursor.getInt(cursor.getColumnIndex("ShowID")));
                downloadDetails.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
                // Live values from DownloadHelper replace the defaults for progress, status and
                // downloadManagerStatus.
                MovieDownloadStaus movieDownloadStaus = downloadHelper.checkDownloadStatus(downloadDetails.getDownloadId());
                downloadDetails.progress = movieDownloadStaus.getProgress();
                downloadDetails.status = movieDownloadStaus.getDownloadStatus();
                downloadDetails.downloadManagerStatus = movieDownloadStaus.getDownloadManagerStatus();
                // This must run before the next line, which reads the TransactionEndDate field
                // directly to compute isExpired.
                downloadDetails.setTransactionEndDate(cursor.getString(cursor.getColumnIndex("TransactionEndDate")));
                downloadDetails.isExpired = hasUserCrossedExpirationDays(downloadDetails.TransactionEndDate);
                alDownloadDetails.add(downloadDetails);
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return alDownloadDetails;
    }

    /**
     * Parses the text with EPICUtils.DATE_FORMAT in the default locale and reports whether now is
     * strictly after it. Any failure, including null input, is caught and yields false, so an
     * unreadable date counts as not expired.
     */
    private boolean hasUserCrossedExpirationDays(String data) {

        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat(EPICUtils.DATE_FORMAT, Locale.getDefault());
        boolean hasCrossed = false;
        try {
            Date expirationDate = sdf.parse(data);
            // after is strict: a date equal to the current instant has not been crossed.
            hasCrossed = currentDate.after(expirationDate);
        } catch (Exception e) {

        }
        return hasCrossed;
    }

    /**
     * Looks up one row by DownloadId, which is joined into the SQL as a number; returns null when
     * no row matches.
     */
    public DownloadDetails getByDownloadId(DatabaseHelper dbHelper, long downloadId) {

        DownloadDetails downloadDetails = null;
        Cursor cursor = dbHelper.getAllrecords("Select * from DownloadDetails where downloadid=" + downloadId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            downloadDetails = getObjectFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return downloadDetails;
    }

    /**
     * Copies the cursor's current row into a new instance, so the caller must position the cursor
     * first. The live download fields keep their defaults, while isExpired is computed from
     * TransactionEndDate.
     */
    @NonNull
    private DownloadDetails getObjectFromCursor(Cursor cursor) {
        DownloadDetails downloadDetails = new DownloadDetails();
        downloadDetails.setDownloadUrl(cursor.getString(cursor.getColumnIndex("DownloadUrl")));
        downloadDetails.setDownloadId(cursor.getLong(cursor.getColumnIndex("DownloadId")));
        downloadDetails.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DownloadStatus")));
        downloadDetails.setMediaURL(cursor.getString(cursor.getColumnIndex("MediaURL")));
        downloadDetails.setVideoQuality(cursor.getString(cursor.getColumnIndex("VideoQuality")));
        downloadDetails.setPreviewImageUrl(cursor.getString(cursor.getColumnIndex("PreviewImageUrl")));
        downloadDetails.setName(cursor.getString(cursor.getColumnIndex("Name")));
        downloadDetails.setShowID(cursor.getInt(cursor.getColumnIndex("ShowID")));
        downloadDetails.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
        downloadDetails.setTransactionEndDate(cursor.getString(cursor.getColumnIndex("TransactionEndDate")));
        downloadDetails.isExpired = hasUserCrossedExpirationDays(downloadDetails.TransactionEndDate);
        return downloadDetails;
    }

    /**
     * Deletes the rows whose DownloadId equals the id as text and returns the helper's result.
     */
    public boolean deleteByDownloadId(DatabaseHelper dbHelper, long downloadId) {
        return dbHelper.deleteRecord("DownloadDetails", "DownloadId=?", new String[]{downloadId + ""});
    }

    /**
     * Lets SQLite select rows whose TransactionEndDate is at or before Datetime(currentDateTime),
     * which yields text such as "YYYY-MM-DD HH:MM:SS". The comparison is textual, so it orders
     * correctly only when stored dates use that same layout.
     */
    public ArrayList<DownloadDetails> getAllExpiredDownloads(DatabaseHelper dbHelper, String currentDateTime) {
        ArrayList<DownloadDetails> downloadDetailsArrayList = new ArrayList<>();
        // The table name comes from the class's simple name, DownloadDetails, so renaming the
        // class changes the queried table.
        String searchQuery = "SELECT * FROM " + DownloadDetails.class.getSimpleName() + " WHERE TransactionEndDate <= Datetime('" + currentDateTime + "')";
        Cursor cursor = dbHelper.getAllrecords(searchQuery);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            DownloadDetails downloadDetails = null;
            do {
                // Each row also goes through getObjectFromCursor, which recomputes isExpired in
                // Java with the device clock.
                downloadDetails = getObjectFromCursor(cursor);
                downloadDetailsArrayList.add(downloadDetails);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return downloadDetailsArrayList;
    }
}
