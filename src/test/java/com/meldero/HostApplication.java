package com.meldero;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the test device runs it (robolectric.properties): a device without Google Play
 * services, where binding their advertising-id service fails, as it does on such a device. The
 * Facebook SDK asks for that service at every start and would otherwise wait for ever on one of
 * the shared AsyncTask threads that the app's web calls need.
 */
public class HostApplication extends EPICApplication {
    @Override
    public void onCreate() {
        // Must come before super.onCreate(), which starts the Facebook SDK; declared afterwards,
        // its first bind could already be waiting.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
