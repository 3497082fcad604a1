/*
 * Robolectric tests of HttpClientUtils.sendGET. A listener stores in three fields whichever of
 * body, HTTP status or exception it is handed, and each test waits until one is set. A request to
 * getHomeCate must give a body whose code is 1 with no status or error. A request whose
 * API_KEY_ADL header holds an unknown token must give status 403 and no body. TestBackend is
 * started before each test and stopped after it.
 */
package com.jalrevan.app.utils;

import com.google.gson.JsonParser;
import com.jalrevan.app.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** HttpClientUtils against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilsTest {

    /**
     * The three outcomes stay null, 0 and null until the listener sets one, which is what the
     * waits below test for.
     */
    private final AtomicReference<String> body = new AtomicReference<>();
    private final AtomicInteger status = new AtomicInteger();
    private final AtomicReference<Exception> error = new AtomicReference<>();

    private final HttpClientUtils.HttpCallbackListener listener = new HttpClientUtils.HttpCallbackListener() {
        @Override
        public void onFinish(String response) {
            body.set(response);
        }

        @Override
        public void onServerError(int code) {
            status.set(code);
        }

        @Override
        public void onError(Exception e) {
            error.set(e);
        }
    };

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void getAnswersWithTheBody() {
        HttpClientUtils.getInstance().sendGET(
                ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeCate"), null, listener);
        // The wait ends on any of the three outcomes, so an error or a status shows up in the
        // asserts rather than only a body.
        TestBackend.waitFor(() -> body.get() != null || status.get() != 0 || error.get() != null);
        assertNull(error.get());
        // A status of 0 means onServerError was not called.
        assertEquals(0, status.get());
        assertEquals(1, JsonParser.parseString(body.get()).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void refusedTokenGivesTheHttpStatus() {
        Map<String, String> headers = new HashMap<>();
        // The token goes in the API_KEY_ADL header through the four-argument sendGET.
        headers.put("API_KEY_ADL", "no-such-token");
        HttpClientUtils.getInstance().sendGET(
                ApiConfig.url("http://203.0.113.1:8080/project/api/getUserAccount"), null, headers, listener);
        TestBackend.waitFor(() -> body.get() != null || status.get() != 0 || error.get() != null);
        assertNull(body.get());
        assertEquals(403, status.get());
    }
}
