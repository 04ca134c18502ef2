/*
 * Keeps a list of download subscribers without duplicates, plus one separately set current
 * subscriber that need not be in the list.
 */
package com.meldero.helper.download_monitor;

import com.meldero.listeners.download_progress.DownloadPublisher;
import com.meldero.listeners.download_progress.DownloadSubscriber;

import java.util.ArrayList;
import java.util.List;

public class DownloadProgressPublisher implements DownloadPublisher {

    private DownloadSubscriber subscriber;

    private List<DownloadSubscriber> listOfSubscriber;

    public DownloadProgressPublisher() {
        listOfSubscriber = new ArrayList<>();
    }

    @SuppressWarnings("Unchecked")
    @Override
    public void addSubscriber(DownloadSubscriber downloadSubscriber) {
        // contains compares with equals, so a subscriber equal to one already present is not added
        // a second time.
        if (!listOfSubscriber.contains(downloadSubscriber))
            listOfSubscriber.add(downloadSubscriber);
    }

    @Override
    public void removeSubscriber(DownloadSubscriber downloadSubscriber) {
        listOfSubscriber.remove(downloadSubscriber);
    }

    @Override
    public void notifySubscriber(int progress) {
    }

    @Override
    public DownloadSubscriber getCurrentSubscriber() {
        return subscriber;
    }

    @Override
    public void setCurrentSubscriber(DownloadSubscriber currentSubscriber) {
        this.subscriber = currentSubscriber;
    }

    @Override
    public List<DownloadSubscriber> getListOfSubscribers() {
        // Returns the live list, so changes made by callers alter the publisher's own subscribers.
        return listOfSubscriber;
    }
}
