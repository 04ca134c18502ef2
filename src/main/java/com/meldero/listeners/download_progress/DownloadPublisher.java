/*
 * Contract for a publisher that keeps a list of DownloadSubscriber objects and marks one of them
 * as current. It pushes int progress values to its subscribers.
 */
package com.meldero.listeners.download_progress;

import java.util.List;

public interface DownloadPublisher {

    void addSubscriber(DownloadSubscriber subscriber);

    void removeSubscriber(DownloadSubscriber subscriber);

    void notifySubscriber(int progress);

    List<DownloadSubscriber> getListOfSubscribers();

    DownloadSubscriber getCurrentSubscriber();

    void setCurrentSubscriber(DownloadSubscriber subscriber);

}
