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
    public void addSubscriber(DownloadSubscriber overviewPlannerFragment) {
        if (!listOfSubscriber.contains(overviewPlannerFragment))
            listOfSubscriber.add(overviewPlannerFragment);
    }

    @Override
    public void removeSubscriber(DownloadSubscriber overviewPlannerFragment) {
        listOfSubscriber.remove(overviewPlannerFragment);
    }

    @Override
    public void notifySubscriber(int progressvalue) {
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
        return listOfSubscriber;
    }
}
