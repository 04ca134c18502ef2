package com.meldero.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.meldero.dao.DownloadDetails;
import com.meldero.dao.ReturnObject;
import com.meldero.database.DatabaseHelper;
import com.meldero.model.MovieDetails;
import com.meldero.model.MovieDownloadStaus;
import com.meldero.services.DownloadNotificationService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Downloads movies with the system DownloadManager; the DownloadDetails row of a download is
 * keyed by its DownloadManager id.
 */
public class DownloadHelper {

    /**
     * Forms the movie's expiry date may come in, tried in this order.
     */
    private static final String[] EXPIRY_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", EPICUtils.DATE_FORMAT, "yyyy-MM-dd"};

    private Context context;
    private DownloadManager downloadManager;

    public DownloadHelper(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Enqueues the movie's asset file, stores its row and starts the progress notification. wifiOnly limits the download to Wi-Fi.
     */
    public void downloadFile(ReturnObject showDetail, String assetFileName, boolean wifiOnly) {
        MovieDetails movieDetails = showDetail.getMovieDetails();
        // The asset file sits beside the movie's _manifest.xml.
        String manifestUrl = movieDetails.getMediaURL().replace(".ism/manifest(format=m3u8-aapl)", "_manifest.xml");
        // The replace also removes the slash inside ".ism/", so
        // a/b/Film.ism/manifest(format=m3u8-aapl) gives a/b/Film_manifest.xml and then a/b/ plus
        // the asset name. A URL without that text keeps a/b/Film.ism/ as its folder.
        String downloadUrl = manifestUrl.substring(0, manifestUrl.lastIndexOf('/') + 1) + assetFileName;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(movieDetails.getName());
        // Movies share asset file names, so the show's id keeps their files apart.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MOVIES, movieDetails.getShowID() + "_" + assetFileName);
        if (wifiOnly) {
            // Without this any network may be used.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        // The DownloadManager id becomes the key of the row stored below.
        long downloadId = downloadManager.enqueue(request);

        DownloadDetails downloadDetails = new DownloadDetails();
        downloadDetails.setDownloadId(downloadId);
        downloadDetails.setName(movieDetails.getName());
        downloadDetails.setMediaURL(movieDetails.getMediaURL());
        downloadDetails.setPreviewImageUrl(movieDetails.getPreviewImageUrl());
        downloadDetails.setShowID(movieDetails.getShowID());
        // The asset file name is what is stored as the quality.
        downloadDetails.setVideoQuality(assetFileName);
        downloadDetails.setDownloadUrl(downloadUrl);
        downloadDetails.setUserID(new EPICPreferences(context).getString("USER_ID"));
        // Starts as pending; the notification service marks it successful when it completes.
        downloadDetails.setDownloadStatus(DownloadManager.STATUS_PENDING);
        downloadDetails.setTransactionEndDate(getTransactionEndDate(movieDetails.getTransactionExpiryDate()));
        downloadDetails.insertOrUpdate(DatabaseHelper.getInstance(context), downloadDetails);
        // The notification service stops when nothing is downloading, so each new download starts it.
        context.startService(new Intent(context, DownloadNotificationService.class));
    }

    /**
     * The expiry date in EPICUtils.DATE_FORMAT, or null when the movie has none: a null end date
     * never counts as expired, while an empty one would be deleted as expired.
     */
    private String getTransactionEndDate(String expiryDate) {
        if (TextUtils.isEmpty(expiryDate)) {
            return null;
        }
        for (String format : EXPIRY_DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.getDefault());
                // A date none of the forms can read is returned as null, like a missing one, so it
                // never expires.
                return new SimpleDateFormat(EPICUtils.DATE_FORMAT, Locale.getDefault()).format(parser.parse(expiryDate));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * Live state of a download; one the DownloadManager no longer knows counts as failed.
     */
    public MovieDownloadStaus checkDownloadStatus(long downloadId) {
        MovieDownloadStaus movieDownloadStaus = new MovieDownloadStaus();
        // Stays failed, with progress left unset, when the DownloadManager has no such id.
        int status = DownloadManager.STATUS_FAILED;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // The total is -1 until the server has told it.
            movieDownloadStaus.setProgress(total > 0 ? (int) (soFar * 100 / total) : 0);
            // The reason code is kept as text; its meaning depends on the status.
            movieDownloadStaus.setReason(String.valueOf(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))));
        }
        cursor.close();
        movieDownloadStaus.setDownloadManagerStatus(status);
        movieDownloadStaus.setDownloadStatus(getStatusText(status));
        return movieDownloadStaus;
    }

    private String getStatusText(int status) {
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                return "Pending";
            case DownloadManager.STATUS_RUNNING:
                return "Downloading";
            case DownloadManager.STATUS_PAUSED:
                return "Paused";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "Downloaded";
            default:
                return "Failed";
        }
    }

    /**
     * Removes the download (and its file) and its row; true if either was there.
     */
    public boolean cancelDownload(long downloadId) {
        int removed = downloadManager.remove(downloadId);
        boolean deleted = new DownloadDetails().deleteByDownloadId(DatabaseHelper.getInstance(context), downloadId);
        // Both removals run before the check, so a row stays deleted even when the download was
        // already gone.
        return removed > 0 || deleted;
    }

    /**
     * The downloaded file, or null when the download is unknown or has no file yet.
     */
    public Uri getFilePathByDownloadId(long downloadId) {
        Uri uri = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor.moveToFirst()) {
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            // The local URI stays null until the DownloadManager has created the file.
            if (localUri != null) {
                uri = Uri.parse(localUri);
            }
        }
        cursor.close();
        return uri;
    }
}
