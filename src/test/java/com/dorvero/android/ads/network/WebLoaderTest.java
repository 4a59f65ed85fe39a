/*
 * Tests WebLoader's RequestTask against a JDK HttpServer on a free loopback port, started fresh
 * for each test, and against a hand-written socket server where the exact header bytes matter.
 * Each request reports through the two callbacks, which store the result in volatile fields that
 * the test thread reads after await. The tests cover request headers, gzip and charset decoding,
 * bitmap decoding, POST bodies, redirects, non-200 statuses and a stalled body.
 */
package com.dorvero.android.ads.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import evil.Neighbour.hellonei.Pump;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebLoaderTest {

    private HttpServer server;
    private String base;
    /**
     * The callbacks write these on another thread and the test thread reads them, so volatile
     * makes each result visible.
     */
    private volatile Object success;
    private volatile Map<String, String> successHeaders;
    private volatile Object failure;

    /**
     * A raw lambda, so it can store whatever the loader hands back, a String or a Bitmap, as an
     * Object.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final WebLoader.SuccessCallback onSuccess = (data, headers) -> {
        successHeaders = headers;
        success = data;
    };
    private final WebLoader.FailureCallback onFailure = data -> failure = data;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/picture", exchange ->
                respond(exchange, 200, Files.readAllBytes(Paths.get("res/drawable/vmax_loadingbar_2.png"))));
        // Echoes the method and the UTF-8 body, as in "POST score=12", so a test sees both what
        // was sent and how it was sent.
        server.createContext("/post", exchange -> respond(exchange, 200,
                (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.ISO_8859_1)));
        // Redirects to /post; the followed request reaches /post as a GET with an empty body, so
        // the expected text is "GET ".
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/post");
            respond(exchange, 302, new byte[0]);
        });
        // Promises 10 bytes, sends 3 and holds the connection for 1 s, so a reader with a shorter
        // timeout gives up before the body completes.
        server.createContext("/stalled", exchange -> {
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write("abc".getBytes(StandardCharsets.ISO_8859_1));
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        // For HttpServer a length of -1 means no body, while 0 would mean a chunked body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void await() throws InterruptedException {
        assertTrue("no callback", Pump.until(() -> success != null || failure != null, 5000));
    }

    /** A plain socket: the JDK's server would send the header as "Content-type", which getCharset does not read. */
    @Test
    public void getSendsHeadersAndDecodesGzipInTheCharsetOfContentType() throws Exception {
        // A backlog of 1 on loopback only, since the task is the one expected client.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Stays empty if the header is missing, and the body then ends with "héllo ".
                    String player = "";
                    // Reads the request's header lines up to the blank line that ends them.
                    for (String line = request.readLine(); !line.isEmpty(); line = request.readLine())
                        if (line.startsWith("X-Player: "))
                            player = line.substring(10);
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                        // Java's UTF-16 encoding writes a byte-order mark first, so the expected
                        // text comes back only if the loader decodes with the charset named in
                        // Content-Type.
                        gzip.write(("h\u00e9llo " + player).getBytes(StandardCharsets.UTF_16));
                    }
                    OutputStream out = client.getOutputStream();
                    // Content-Length gives the compressed size, because the body is sent gzipped.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-16\r\nContent-Encoding: gzip\r\n"
                            + "Content-Length: " + zipped.size() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    zipped.writeTo(out);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }).start();
            // RequestTask is an inner class, so it needs a WebLoader instance. The X-Player header
            // with "one" reaches the server, which gives the expected "héllo one".
            new WebLoader().new RequestTask(0, "http://localhost:" + socket.getLocalPort() + "/text", onSuccess, onFailure,
                    Collections.singletonMap("X-Player", "one"), 0).execute();
            await();
        }
        assertEquals("h\u00e9llo one", success);
        assertEquals("gzip", successHeaders.get("Content-Encoding"));
    }

    @Test
    public void bitmapGetDecodesThePicture() throws Exception {
        new WebLoader().new RequestTask(0, base + "/picture", onSuccess, onFailure, true).execute();
        await();
        // The expected width is that of the picture file served at /picture.
        assertEquals(96, ((Bitmap) success).getWidth());
    }

    @Test
    public void postSendsItsBodyAndARedirectIsFollowed() throws Exception {
        new WebLoader().new RequestTask(1, base + "/post", "score=12", onSuccess, onFailure, null, 0).execute();
        await();
        assertEquals("POST score=12", success);

        // Cleared so that await waits for the second result and does not return on the first.
        success = null;
        new WebLoader().new RequestTask(0, base + "/moved", onSuccess, onFailure, null, 0).execute();
        await();
        assertEquals("GET ", success);
    }

    @Test
    public void anythingButA200FailsWithItsStatusAndA200WhoseBodyIsNotReadFailsWithZero() throws Exception {
        // The server has no context for /missing, so HttpServer answers 404.
        new WebLoader().new RequestTask(0, base + "/missing", onSuccess, onFailure, null, 0).execute();
        await();
        assertNull(success);
        assertEquals(404, failure);

        // Cleared for the same reason as success above.
        failure = null;
        // The last argument, 200, is shorter than the server's 1 s stall, and the test expects the
        // failure code 0, not the 200 status.
        new WebLoader().new RequestTask(0, base + "/stalled", onSuccess, onFailure, null, 200).execute();
        await();
        assertNull(success);
        assertEquals(0, failure);
    }
}
