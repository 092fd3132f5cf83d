/*
 * Tests HttpRequest against a JDK HttpServer that is started on loopback before each test and
 * stopped after it. Every handler sends its body with a known length and an X-Count header of 42.
 * The tests check the status, the body written to a file or a stream, the content length, an
 * integer header and the request's text form. The failure test checks that errors come out as
 * HttpRequestException, with the IOException that caused them as the cause.
 */
package com.ht.commons.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HttpRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    private String base;

    /** A server on loopback, on a port the system picks: each path answers with its status. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The backlog argument of 0 leaves the queue
        // length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        respond("/file", 200, "hello world");
        respond("/missing", 404, "not here");
        server.start();
        // The real port is read back from the bound address because 0 was requested, so every test
        // builds its URLs from this base.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void respond(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Count", "42");
            // Passing the exact byte count makes the server send a Content-Length header. For
            // "hello world" that is 11, which downloadsIntoFile expects from contentLength().
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsIntoFile() throws Exception {
        File file = folder.newFile();
        HttpRequest request = HttpRequest.get(base + "/file").receive(file);

        assertArrayEquals("hello world".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
        assertEquals(200, request.code());
        assertEquals(11, request.contentLength());
        assertEquals(42, request.intHeader("X-Count"));
        assertEquals("GET " + base + "/file", request.toString());
    }

    @Test
    public void errorStatusBodyComesFromErrorStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 404 body must still reach the stream, so receive has to read the body of an error
        // response too rather than drop it.
        HttpRequest request = HttpRequest.get(base + "/missing").receive(out);

        assertEquals(404, request.code());
        assertEquals("not here", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void failuresThrowWithTheirIOException() {
        try {
            HttpRequest.get("not a url");
            fail();
        } catch (HttpRequest.HttpRequestException e) {
            assertTrue(e.getCause() instanceof MalformedURLException);
        }

        // Stopping the server closes its port, so the next connection is refused. The resulting
        // ConnectException must arrive as the cause of the HttpRequestException.
        server.stop(0);
        try {
            HttpRequest.get(base + "/file").code();
            fail();
        } catch (HttpRequest.HttpRequestException e) {
            assertTrue(e.getCause() instanceof ConnectException);
        }
    }
}
