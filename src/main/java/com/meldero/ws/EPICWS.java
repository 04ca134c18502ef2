/*
 * Sends an HTTP request with the given method to a URL and returns the whole response body as
 * UTF-8 text. The three public calls share one private routine and differ only in whether a JSON
 * body is written. Connecting and reading each have a 30-second timeout, any exception is rethrown
 * as an EPICException, and the connection is disconnected in a finally block.
 */
package com.meldero.ws;

import com.meldero.exception.EPICException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls of the web services. Every call returns the response body as text, also for an
 * error status (the server explains errors in its JSON); a failed call throws EPICException.
 */
public class EPICWS {

    /**
     * In milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    public String callWebService(String url, String method) throws EPICException {
        return call(url, method, null);
    }

    public String callPostWebService(String url, String method, String body) throws EPICException {
        return call(url, method, body);
    }

    public String callWebServiceForSRT(String url, String method) throws EPICException {
        return call(url, method, null);
    }

    private String call(String url, String method, String body) throws EPICException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            // A null body sends no request body and no Content-Type header.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                try {
                    // The body is written and closed before getResponseCode, which sends the
                    // request and waits for the status.
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            // A status below 400 reads the normal stream, while 400 and above read the error
            // stream, so a 404 with JSON comes back as text.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The error stream can be null when no body was sent, and that case gives "".
            if (in == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                char[] buffer = new char[4096];
                // Reads up to 4096 characters at a time until -1 marks the end of the stream.
                for (int n; (n = reader.read(buffer)) != -1; ) {
                    text.append(buffer, 0, n);
                }
            } finally {
                reader.close();
            }
            return text.toString();
        } catch (Exception e) {
            // The message is the original exception's class name and message, as given by
            // toString.
            throw new EPICException(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
