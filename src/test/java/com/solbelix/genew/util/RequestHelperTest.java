/*
 * Runs RequestHelper against local sockets under Robolectric. The first test sends to a port with
 * nothing listening and expects only an error callback. The second test lets an embedded HTTP
 * server hold a tagged request until its tag is cancelled. It then checks that only the untagged
 * request's callback runs. That request also carries the session id as a Session-Id header and a
 * body of {}.
 */
package com.solbelix.genew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.solbelix.genew.model.Session;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric runs posted main-looper work only when told to, so callbacks delivered there
     * need this idle loop. On timeout it returns without failing and leaves the verdict to the
     * caller's assertions.
     */
    private static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void unreachableServerCallsBackWithError() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system. Closing the socket before use leaves
        // nothing listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final AtomicReference<VolleyError> error = new AtomicReference<>();
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        RequestHelper.request(context, "http://127.0.0.1:" + port + "/app_server/login/check", null,
                new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject json, VolleyError e) {
                        response.set(json);
                        error.set(e);
                    }
                });
        // Waits up to 10 seconds for the error to reach the main thread.
        idleUntil(() -> error.get() != null, 10000);
        assertNotNull(error.get());
        assertNull(response.get());
    }

    @Test
    public void cancelledTagGetsNoCallback() throws Exception {
        final CountDownLatch taggedArrived = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger answered = new AtomicInteger();
        final AtomicReference<String> sessionHeader = new AtomicReference<>();
        final AtomicReference<String> body = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool lets the plain request be handled while the tagged one is still blocked on the
        // latch. A single handler thread would queue it behind the held exchange.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        // Every request waits on release, so the tagged one is still open on the server when its
        // tag is cancelled.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/plain")) {
                sessionHeader.set(exchange.getRequestHeaders().getFirst("Session-Id"));
                // The \A delimiter makes the whole body a single token.
                body.set(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            } else {
                taggedArrived.countDown();
            }
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Every exchange gets the same JSON answer, and answered counts the finished ones.
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            answered.incrementAndGet();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sets a session id so the request header can be checked. The finally block resets it so
        // later tests start without one.
        Session.getInstance().setSessionId("token-1");
        try {
            final AtomicInteger tagged = new AtomicInteger();
            final AtomicReference<JSONObject> plain = new AtomicReference<>();
            RequestHelper.request(context, base + "/tagged", new JSONObject(), "tag-a",
                    (json, e) -> tagged.incrementAndGet());
            // Cancelled while the server holds it, then answered.
            assertTrue(taggedArrived.await(10, TimeUnit.SECONDS));
            // The server already has this request, so it still gets an answer. Only the
            // client-side callback is meant to be dropped.
            RequestHelper.cancelRequest(context, "tag-a");
            RequestHelper.request(context, base + "/plain", null, (json, e) -> plain.set(json));
            release.countDown();

            // Waits until both exchanges have been answered and the plain callback has run.
            idleUntil(() -> plain.get() != null && answered.get() == 2, 10000);
            // Idles 300 ms more, so a late callback for the cancelled request would have had time
            // to arrive before the count is checked.
            idleUntil(() -> false, 300);
            assertEquals(0, plain.get().getInt("code"));
            assertEquals(0, tagged.get());
            assertEquals("token-1", sessionHeader.get());
            // The plain request passed null as its JSON, yet {} was sent as the body.
            assertEquals("{}", body.get());
        } finally {
            Session.getInstance().setSessionId(null);
            server.stop(0);
        }
    }
}
