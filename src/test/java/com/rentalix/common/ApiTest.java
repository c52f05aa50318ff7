/*
 * Runs Api.pushRegister against a local HTTP server and checks the form post and its answer. The
 * server is reached by setting the JVM's http proxy properties to it. The server records the
 * request and replies with a JSON body whose result field is 200. The test then polls the
 * Robolectric main looper until the callback fires. It checks that the callback ran on the main
 * looper thread, that the result field came back as the request code, and what the posted form
 * held.
 */
package com.rentalix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Test
    public void formPostThroughProxyAnswersOnMainLooperWithResultAsRequestCode() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request sent through a proxy carries the absolute URL, so the URI here includes
            // scheme and host; the body follows after one space, which is the "URI body" string
            // the last two assertions read.
            seen.set(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"result\":200,\"resultMsg\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
        });
        server.start();
        // These properties only steer plain http connections and must be set before the request is
        // made.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // One-element arrays are holders that the anonymous callback can write; -1 means the
            // callback has not run yet.
            final int[] code = {-1};
            final Thread[] thread = {null};
            final JSONObject[] root = {null};
            Api.pushRegister("key-1", "device-1", new MyResponse() {
                @Override
                public void onResponse(int requestCode, JSONObject json) {
                    code[0] = requestCode;
                    root[0] = json;
                    thread[0] = Thread.currentThread();
                }
            });
            // Polls for up to 5 s. The sleep gives the network thread time, and idling the main
            // looper runs the callback posted to it, because Robolectric's main looper runs posted
            // tasks only when the test idles it.
            for (long end = System.currentTimeMillis() + 5000; code[0] == -1 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(200, code[0]);
            assertEquals("SUCCESS", root[0].optString("resultMsg"));
            // Only passes if the answer was posted to the main thread rather than delivered on the
            // network thread.
            assertEquals(Looper.getMainLooper().getThread(), thread[0]);
            assertTrue(seen.get(), seen.get().startsWith("http://service.example/api/request.php "));
            assertTrue(seen.get(), seen.get().contains("pushKey=key-1") && seen.get().contains("apiType=push_register"));
        } finally {
            // Stops the server and clears the proxy properties even when an assertion fails, so
            // later tests in the same JVM are not routed here.
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
