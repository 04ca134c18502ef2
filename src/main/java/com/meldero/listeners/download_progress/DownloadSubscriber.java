/*
 * Receiver of download progress updates with a message and status, identified by a long download
 * ID.
 */
package com.meldero.listeners.download_progress;

public interface DownloadSubscriber {

    void update(int progress, String message, int status);

    long getDownloadID();

    void unSubscribe();
}
