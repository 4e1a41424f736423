/*
 * Exercises RequestManager against a local StubServer on port 8765. Its "echo" endpoint answers
 * with the form fields it received, plus any uploaded file's bytes as the field "file". send()
 * builds the request map the manager reads, sends it either plainly or with a file, and records
 * the listener callbacks in status, body and failed, which the tests assert on. The answer arrives
 * asynchronously, so send() keeps running the main looper until a status or an error has been
 * recorded.
 */
package com.beldetec.smart.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import server.Endpoint;
import server.Reply;
import server.Request;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private StubServer server;
    private JSONObject body;
    /**
     * 0 means onResponse has not run yet. send() resets status and failed before each request, so
     * a value left from an earlier request cannot end the wait early.
     */
    private int status;
    private boolean failed;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.on("echo", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                // The received parameters become the reply's JSON, so each field comes back under
                // its own name; the tests read it under "data".
                JSONObject fields = new JSONObject(req.params());
                if (req.file() != null) {
                    // The bytes are decoded as UTF-8 so the test can compare them with the text
                    // written to the file.
                    fields.put("file", new String(req.file().bytes, "UTF-8"));
                }
                return Reply.ok(fields);
            }
        });
    }

    /** Stops the server; the next test's app sets Picasso anew. */
    @After
    public void stopServer() {
        server.stop();
        // Picasso refuses to install a second singleton while one is set, so the static is cleared
        // for the next test's new application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    private void send(String url, Map<String, String> params, String file) throws Exception {
        status = 0;
        failed = false;
        // The manager reads its inputs from this map: the target URL, a context, a tag, the form
        // parameters and the listener.
        HashMap<RequestManager.RequestKeys, Object> request = new HashMap<>();
        request.put(RequestManager.RequestKeys.URL, url);
        request.put(RequestManager.RequestKeys.CONTEXT, RuntimeEnvironment.getApplication());
        request.put(RequestManager.RequestKeys.TAG, "test");
        request.put(RequestManager.RequestKeys.PARAMS, params);
        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int statusCode) {
                body = response;
                status = statusCode;
            }

            @Override
            public void onError() {
                failed = true;
            }
        });
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        // A null file sends a plain form request; otherwise sendRequestWithFile uploads the file
        // at the given path along with the parameters.
        if (file == null) {
            manager.sendRequest(request, true);
        } else {
            manager.sendRequestWithFile(request, file, false);
        }
        // At most 400 rounds of idle plus a 10 ms sleep, about 4 seconds. Each round runs what has
        // been posted to the main looper, and the loop ends as soon as status is non-zero or
        // failed is set.
        for (int i = 0; i < 400 && status == 0 && !failed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void formFieldsArriveAndEveryStatusReachesOnResponse() throws Exception {
        Map<String, String> params = new HashMap<>();
        // Arabic text and an ampersand check that non-ASCII characters and a form separator arrive
        // unchanged.
        params.put("name", "نور & co");
        send("http://127.0.0.1:8765/api/echo", params, null);
        assertEquals(200, status);
        assertEquals("نور & co", body.getJSONObject("data").getString("name"));

        // An unknown endpoint answers 404. That reply must still reach onResponse with the
        // server's message and must not reach onError.
        send("http://127.0.0.1:8765/api/no_such_endpoint", params, null);
        assertEquals(404, status);
        assertEquals("unknown endpoint", body.getString("message"));
        assertFalse(failed);
    }

    @Test
    public void uploadSendsFieldsAndFile() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("schedule".getBytes("UTF-8"));
        out.close();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "5");

        send("http://127.0.0.1:8765/api/echo", params, file.getPath());

        assertEquals(200, status);
        assertEquals("5", body.getJSONObject("data").getString("user_id"));
        assertEquals("schedule", body.getJSONObject("data").getString("file"));
    }

    @Test
    public void unreachableServerReachesOnError() throws Exception {
        // With the server stopped, nothing listens on the port, so the connection fails and must
        // reach onError. A new server is started afterwards so that the @After stop acts on a
        // running server.
        server.stop();
        send("http://127.0.0.1:8765/api/echo", new HashMap<String, String>(), null);
        assertTrue(failed);
        server = StubServer.start();
    }
}
