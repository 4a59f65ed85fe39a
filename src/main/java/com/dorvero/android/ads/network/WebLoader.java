/*
 * Runs HTTP requests in a background task and reports results through callbacks. A RequestTask
 * stores the url, callbacks, optional headers and timeout. Its doInBackground calls loadPage,
 * which calls requestUrl to connect, send any POST body, follow one 301/302/303 redirect and read
 * either a decoded Bitmap or a String whose charset comes from getCharset. requestUrl leaves
 * responseCode and responseHeaders in fields that onPostExecute then reads to choose the success
 * or failure callback, so those fields and the result must come from the same run.
 */
package com.dorvero.android.ads.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

/**
 * An object wrapping some functionality for basic web calls.
 */
public final class WebLoader {

    /**
     * An interface for handling a success callback with webloader.
     */
    public interface SuccessCallback<T> {

        /**
         * The header map holds only the first value of each response header.
         */
        public void onSuccess(T data, Map<String,String> adResponseHeaders);
    }

    /**
     * An interface for handling a failure callback with webloader
     */
    public interface FailureCallback {

        /**
         * Receives the Integer status from responseCode, for example 404, or 0 when no usable
         * response was read.
         */
        public void onFailure(Object data);
    }

    /**
     * Downloads data from a url in a background thread.
     */
    public final class RequestTask extends com.dorvero.android.ads.util.BackgroundTask<String, Void, Object> {

        private final String url;
        private final SuccessCallback callback;
        private final FailureCallback errorCallback;
        private final int method;
        /**
         * Set by requestUrl once the body stream opens; it stays null if the request failed before
         * that.
         */
        private Map<String, List<String>> responseHeaders;
        /**
         * Stays 0 until a status is read; a status of 400 or above is kept because getInputStream
         * then throws before any body is read.
         */
        private int responseCode;
        private int timeout;
        private Map<String, String> headers;
        private String postBody = null;
        private boolean decodeBitmap = false;

        public RequestTask(int method, String url, SuccessCallback callback, FailureCallback errorCallback, Map<String, String> headers,
                int timeout) {
            this.method = 0;// GET
            this.url = url;
            this.callback = callback;
            this.errorCallback = errorCallback;
            this.headers = headers;
            // A timeout of 0 means the 30000 ms default, which is applied to both the connect and
            // the read timeout.
            if (timeout == 0) {
                this.timeout = (30 * 1000);
            } else {
                this.timeout = timeout;
            }
        }

        public RequestTask(int method, String url, SuccessCallback<Bitmap> callback, FailureCallback errorCallback, boolean decodeBitmap) {
            this.method = 0;// GET
            this.url = url;
            this.callback = callback;
            this.errorCallback = errorCallback;
            this.timeout = (30 * 1000);
            // This constructor sets no request headers and always decodes the body as a Bitmap.
            this.decodeBitmap = true;
        }

        public RequestTask(int method, String url, String postBody, SuccessCallback callback, FailureCallback errorCallback,
                Map<String, String> headers, int timeout) {
            // Requests built with a body are sent as POST.
            this.method = 1;// POST
            this.url = url;
            this.postBody = postBody;
            this.callback = callback;
            this.errorCallback = errorCallback;
            this.headers = headers;
            if (timeout == 0) {
                this.timeout = (30 * 1000);
            } else {
                this.timeout = timeout;
            }
        }

        /**
         * Returns a String, a Bitmap or null. Any exception inside the body is swallowed and
         * leaves null; after a 200 it also resets responseCode to 0, so that onPostExecute reports
         * failure. Only the close calls in finally can throw from here.
         */
        private Object requestUrl(String url) throws IOException {
            Object obj = null;
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setReadTimeout(timeout);
                conn.setConnectTimeout(timeout);
                conn.setInstanceFollowRedirects(true);
                if (headers != null) {
                    for (Entry<String, String> entry : headers.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                String m = "GET";

                // Maps the stored method code to a verb; an unknown code throws
                // IllegalStateException, which the catch below swallows, leaving a null result.
                switch (method) {
                case -1:
                    m = "POST";
                    break;
                case 0:
                    m = "GET";
                    break;
                case 1:
                    m = "POST";
                    break;
                case 2:
                    m = "PUT";
                    break;
                case 3:
                    m = "DELETE";
                    break;
                case 4:
                    m = "HEAD";
                    break;
                case 5:
                    m = "OPTIONS";
                    break;
                case 6:
                    m = "TRACE";
                    break;
                case 7:
                    m = "PATCH";
                    break;
                default:
                    throw new IllegalStateException("Unknown method type.");
                }
                conn.setRequestMethod(m);
                conn.setDoInput(true);

                // setDoOutput must precede getOutputStream; the body is written with the
                // platform's default charset.
                if (postBody != null) {
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(postBody);
                    wr.flush();
                }
                int status = conn.getResponseCode();
                // Only 301, 302 and 303 are handled by hand, which covers redirects
                // HttpURLConnection does not follow itself, such as a switch between http and
                // https.
                boolean redirect = false;
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER) redirect = true;
                }
                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = conn.getHeaderField("Location");
                    Log.d("vmax", "Redirected ... " + newUrl);
                    // open the new connection again
                    conn.disconnect();
                    // The new connection is a plain request to newUrl: the timeouts, headers,
                    // method and body set above are not applied to it.
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                }
                // After getResponseCode the first connection is already open and this does
                // nothing; after a redirect it opens the new one.
                conn.connect();
                // For a status of 400 or above, the getInputStream call below throws, so the
                // result stays null and the failure callback receives this code.
                responseCode = conn.getResponseCode();
                Log.d("vmax", "Requested URL HTTP statusCode = " + responseCode);
                in = conn.getInputStream();
                responseHeaders = conn.getHeaderFields();
                // The stream is wrapped only when the connection still reports gzip content
                // encoding.
                if (conn.getContentEncoding() != null && conn.getContentEncoding().equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                }
                if (decodeBitmap) obj = BitmapFactory.decodeStream(in);
                else {
                    // Only the first value of each header is kept, so a repeated header keeps just
                    // its first value.
                    Map<String, String> headers = new HashMap<String, String>();
                    if (responseHeaders != null) {
                        Iterator<String> headerKeys = responseHeaders.keySet().iterator();
                        while (headerKeys.hasNext()) {
                            String headerKey = headerKeys.next();
                            headers.put(headerKey, responseHeaders.get(headerKey).get(0));
                        }
                    }
                    // getCharset looks up Content-Type with that exact spelling; for example,
                    // text/html; charset=UTF-8 decodes as UTF-8 and anything else falls back to
                    // ISO-8859-1.
                    obj = new String(readBytes(in), getCharset(headers));
                }
            } catch (Exception e) {
                if (responseCode == HttpURLConnection.HTTP_OK) responseCode = 0;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return obj;
        }

        /**
         * Attempts to load a given web page.
         * 
         * @return the loaded page or bitmap, or null if the request failed.
         */
        private Object loadPage() {
            // This message is returned only if requestUrl itself throws, which happens only when
            // the close calls in its finally block fail; it then reaches onPostExecute as the
            // result.
            Object response = "Unable to retrieve web page. URL may be invalid.";
            try {
                response = requestUrl(url);
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // loadPage never throws, so the result is always the page text, a Bitmap, null or the
            // fallback message.
            return loadPage();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Success requires status exactly 200, and the result may still be null, for example
            // when bitmap decoding fails. On failure the Integer responseCode is passed, which is
            // 0 if no response or no body of a 200 was read.
            if ((callback != null) && responseCode == HttpURLConnection.HTTP_OK) {
                // Rebuilt from responseHeaders in the same way as in requestUrl, so the callback
                // gets single-valued headers.
                Map<String, String> headers = new HashMap<String, String>();
                if (responseHeaders != null) {
                    Iterator<String> headerKeys = responseHeaders.keySet().iterator();
                    while (headerKeys.hasNext()) {
                        String headerKey = headerKeys.next();
                        headers.put(headerKey, responseHeaders.get(headerKey).get(0));
                    }
                }
                callback.onSuccess(result, headers);
            } else if (errorCallback != null) {
                errorCallback.onFailure(responseCode);
            }
        }
    }

    /**
     * Scans the Content-Type parameters after the first ';' for one named exactly charset; for
     * example, 'text/html; charset=UTF-8' gives UTF-8. The name check is case-sensitive and quotes
     * around the value are kept; with no header or no match the result is ISO-8859-1, and headers
     * itself must not be null.
     */
    public static String getCharset(Map<String, String> headers) {
        String encoding = "ISO-8859-1";
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] values = contentType.split(";");
            for (int i = 1; i < values.length; i++) {
                String value = values[i].trim();
                // A parameter whose value contains another '=' splits into more than two parts and
                // is skipped.
                String[] temp = value.split("=");
                if (temp.length == 2 && temp[0].equals("charset")) {
                    encoding = temp[1];
                    break;
                }
            }
        }
        return encoding;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and holds all of it in memory; an empty
     * stream gives an empty array, and closing the stream is left to the caller.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

}
