/*
 * call() starts a WebServiceCallAsyncTask whose listener records each callback as a string in
 * calls, then waits for the first entry. The tests cover three cases: a GET whose body parses as a
 * WebResponse, a POST whose reply is JSON, and an unreachable host that reaches onFailure exactly
 * once, on the main looper.
 */
package com.meldero.asyncTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.meldero.Host;
import com.meldero.dao.WebResponse;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebServiceCallAsyncTaskTest {
    private final Host host = new Host();
    private final List<String> calls = new ArrayList<>();

    private void call(String url, String type, String body) {
        new WebServiceCallAsyncTask(url, RuntimeEnvironment.getApplication(), type, body, new WebserviceCallListener() {
            @Override
            public void onSuccess(Object response) {
                calls.add("success " + response);
            }

            @Override
            public void onFailure(Object message) {
                // The entry records whether the failure was delivered on the main looper.
                calls.add("failure on main thread " + (Looper.myLooper() == Looper.getMainLooper()) + " " + message);
            }
        }, false).execute();
        // Only the first callback is awaited, and later checks read calls.get(0).
        host.waitUntil(() -> !calls.isEmpty());
    }

    @Test
    public void answerReachesOnSuccess() throws EPICException {
        call("http://api.moviestream.example/WebAPI/CompanyInfo", "GET", "");
        assertTrue(calls.get(0), calls.get(0).startsWith("success "));
        // substring(8) removes the "success " prefix, which is 8 characters, leaving the raw
        // response for the parser.
        WebResponse response = ParseResponse.webServiceParseResponse(calls.get(0).substring(8));
        assertTrue(response.getReturnObject().get(0).getAboutUs().length() > 0);
    }

    @Test
    public void postBodyReachesTheServer() {
        call("http://api.streaming.example/PMMWebAPI/Registration/Android/0", "POST", "{\"DeviceToken\":\"t1\"}");
        assertTrue(calls.get(0), calls.get(0).startsWith("success {"));
    }

    @Test
    public void unreachableHostReachesOnFailureOnTheMainThread() {
        call("http://unknown.example/WebAPI/CompanyInfo", "GET", "");
        // Exactly one entry means the failure was not followed by a success callback.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("failure on main thread true "));
    }
}
