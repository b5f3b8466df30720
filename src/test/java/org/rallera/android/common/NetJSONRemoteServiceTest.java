/*
 * Checks that a NetJSONRemoteService subclass posts its parameters to a local JDK HttpServer and
 * hands the outcome to the main looper's thread. Each test gets a fresh server on a free loopback
 * port, runs an EchoService against one of two contexts, waits until a handler records the thread
 * it ran on, then checks the result or the error. /echo answers with JSON holding the request
 * method and the decoded name; /broken answers 500 with no body.
 */
package org.rallera.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obvonix.wowchat.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rallera.android.common.exception.RemoteServiceException;
import org.rallera.android.common.service.TaskService;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetJSONRemoteServiceTest {
    private HttpServer server;

    /** A remote service the way the app writes them: host + interface, parameters, POST. */
    private class EchoService extends NetJSONRemoteService {
        private final String path;

        EchoService(String path) {
            this.path = path;
        }

        @Override
        protected void willExecute() {
            super.willExecute();
            // The first test expects the echo to report "POST" after this call, so the value 1 is
            // what makes the request a POST here.
            setRequestMethod(1);
        }

        @Override
        protected String getHost() {
            // The port is read from the running server on each call because the server binds to
            // port 0 and gets whatever port is free.
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        @Override
        protected String getInterface() {
            return path;
        }

        @Override
        protected void addParam() {
            // A non-ASCII value tests the encoding round trip: the echo URL-decodes it as UTF-8
            // and the test compares it with the same string.
            mainParam.put("name", "张三");
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free ephemeral port, and a backlog of 0 means the system default is used.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            // Stripping "name=" and decoding the rest works only because the body carries this
            // single parameter.
            String name = URLDecoder.decode(body.toString("UTF-8").replace("name=", ""), "UTF-8");
            byte[] reply = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"name\":\"" + name + "\"}")
                    .getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, so the Chinese name's
            // multi-byte characters are counted correctly.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the 500 status with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void run(TaskService task, AtomicReference<Object> result, AtomicReference<Exception> error,
            AtomicReference<Thread> handlerThread) throws Exception {
        // Each handler sets result or error before it sets the thread, so once the wait sees the
        // thread, the outcome is already stored.
        task.setOnSuccessHandler((t, r) -> { result.set(r); handlerThread.set(Thread.currentThread()); });
        task.setOnFaultHandler((t, e) -> { error.set(e); handlerThread.set(Thread.currentThread()); });
        task.asyncExecute();
        AppHost.waitFor(() -> handlerThread.get() != null, 10000);
    }

    @Test
    public void postsParametersAndHandsTheAnswerToTheMainThread() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        run(new EchoService("/echo"), result, error, thread);

        assertNull(error.get());
        JSONObject answer = new JSONObject((String) result.get());
        assertEquals("POST", answer.getString("method"));
        assertEquals("张三", answer.getString("name"));
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void serverErrorReachesTheFaultHandler() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        run(new EchoService("/broken"), result, error, thread);

        assertNull(result.get());
        assertTrue(error.get() instanceof RemoteServiceException);
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }
}
