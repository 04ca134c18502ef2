/*
 * Mutable holder for one download's state: a status string, a reason, an int progress, and a
 * separate int status code. The getters and setters read and write these fields directly.
 */
package com.meldero.model;

public class MovieDownloadStaus {
    /**
     * Package-private with no initializers, so the Strings start as null and the ints as 0.
     */
    String DownloadStatus;
    String Reason;
    int Progress;

   public int getDownloadManagerStatus() {
        return DownloadManagerStatus;
    }

    public void setDownloadManagerStatus(int downloadManagerStatus) {
        this.DownloadManagerStatus = downloadManagerStatus;
    }

    /**
     * Kept as an int, separate from the String DownloadStatus; the two are not synchronized by
     * this class.
     */
    int DownloadManagerStatus;



    public String getDownloadStatus() {
        return DownloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        DownloadStatus = downloadStatus;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }
}
