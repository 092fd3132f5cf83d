package com.ht.commons.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * A fluid interface for making HTTP requests using an underlying
 * {@link HttpURLConnection} (or sub-class).
 */
public class HttpRequest {

    /**
     * 'gzip' encoding header value
     */
    public static final String ENCODING_GZIP = "gzip";

    /**
     * 'Content-Encoding' header name
     */
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    /**
     * 'Content-Length' header name
     */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";

    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Shared by every request, so replacing it changes how all later connections are opened.
     */
    private static ConnectionFactory CONNECTION_FACTORY = ConnectionFactory.DEFAULT;

    private final URL url;

    private final String method;

    /**
     * Created on first use by getConnection and reused afterwards.
     */
    private HttpURLConnection connection = null;

    private boolean ignoreCloseExceptions = true;

    private boolean uncompress = false;

    private int bufferSize = 8192;

    /**
     * Passed to the progress listener as the total; -1 means the size is unknown.
     */
    private long totalSize = -1;

    /**
     * Never reset, so the count keeps growing across several copies made by the same request.
     */
    private long totalWritten = 0;

    private ProgressListener progress = ProgressListener.NO_OP;

    /**
     * Create HTTP connection wrapper
     *
     * @param url
     * @param method
     */
    public HttpRequest(final CharSequence url, final String method) {
        // Wrapped so a bad URL surfaces as the same unchecked exception as every other I/O failure
        // here.
        try {
            this.url = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new HttpRequestException(e);
        }
        this.method = method;
    }

    /**
     * Start a 'GET' request to the given URL
     *
     * @param url
     * @return request
     */
    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, "GET");
    }

    private Proxy createProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    }

    private HttpURLConnection createConnection() {
        try {
            final HttpURLConnection connection;
            // A null host means a direct connection; the port is only read when a host is set.
            if (proxyHost != null)
                connection = CONNECTION_FACTORY.openConnection(url, createProxy());
            else
                connection = CONNECTION_FACTORY.openConnection(url);
            // An unsupported method name fails here with a ProtocolException, which is an
            // IOException.
            connection.setRequestMethod(method);
            return connection;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Get the status code of the response
     *
     * @return number
     */
    public int code() {
        try {
            // The request body has to be finished before the status can be read.
            closeOutput();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Get an integer header field value
     *
     * @param name
     * @return number
     */
    public int intHeader(final String name) {
        return getIntHeader(name, -1);
    }

    /**
     * Get an integer header field value
     *
     * @param name
     * @param defaultValue
     * @return number
     */
    public int getIntHeader(final String name, final int defaultValue) {
        closeOutputUnchecked();
        return getConnection().getHeaderFieldInt(name, defaultValue);
    }

    /**
     * Get stream to response body
     *
     * @return stream
     * @throws HttpRequestException
     */
    public InputStream openStream() {
        InputStream input;
        // For status 400 and above the body is read from the error stream instead.
        if (code() < HttpURLConnection.HTTP_BAD_REQUEST) {
            try {
                input = getConnection().getInputStream();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        } else {
            // The error stream can be null. The input stream then usually throws for an error
            // status, and an empty body is used unless Content-Length says one exists.
            input = getConnection().getErrorStream();
            if (input == null)
                try {
                    input = getConnection().getInputStream();
                } catch (IOException e) {
                    if (contentLength() > 0)
                        throw new HttpRequestException(e);
                    else
                        input = new ByteArrayInputStream(new byte[0]);
                }
        }
        // Decompresses only when asked to and when the server declared gzip; any other encoding is
        // returned raw.
        if (!uncompress || !ENCODING_GZIP.equals(contentEncoding()))
            return input;
        try {
            // GZIPInputStream reads the gzip header in its constructor, so a missing or bad header
            // fails here.
            return new GZIPInputStream(input);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Buffered stream of request response
     *
     * @return stream
     * @throws HttpRequestException
     */
    public BufferedInputStream openBufferedStream() {

        return new BufferedInputStream(openStream(), bufferSize);
    }

    /**
     * Get the value of the given header from the response
     *
     * @param name
     * @return value or null if missing
     */
    public String getHeader(final String name) {
        closeOutputUnchecked();
        return getConnection().getHeaderField(name);
    }

    /**
     * Get the 'Content-Encoding' header from the response
     *
     * @return response header value
     */
    public String contentEncoding() {
        return getHeader(HEADER_CONTENT_ENCODING);
    }

    /**
     * Get the content length as an integer from the 'Content-Length' response
     * header
     *
     * @return Content-Length or -1 if missing or unparseable
     */
    public int contentLength() {
        return intHeader(HEADER_CONTENT_LENGTH);
    }


    /**
     * Call {@link #closeOutput()} and re-throw an {@link IOException} as an
     * {@link HttpRequestException}
     *
     * @return this request
     */
    protected HttpRequest closeOutputUnchecked() {
        try {
            return closeOutput();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Close output stream
     *
     * @return this request
     * @throws HttpRequestException
     * @throws IOException
     */
    protected HttpRequest closeOutput() throws IOException {
        // Resets the listener to NO_OP on every call, including calls made by the response
        // accessors.
        progress(null);
        if (writer == null)
            return this;
        // The closing multipart boundary has to be written before the stream is closed.
        if (multipart)
            writer.writeString("\r\n--00content0boundary00--\r\n");
        if (ignoreCloseExceptions)
            try {
                writer.close();
            } catch (IOException ignored) {
                // Ignored
            }
        else
            writer.close();
        // Clearing the writer makes later calls return early, so closing more than once has no
        // effect.
        writer = null;
        return this;
    }

    /**
     * Get the underlying connection for this request
     *
     * @return connection
     */
    public HttpURLConnection getConnection() {
        if (connection == null)
            connection = createConnection();
        return connection;
    }

    /**
     * Interface to implement custom connection creation logic
     */
    public interface ConnectionFactory {

        /**
         * The casts fail with ClassCastException for URLs whose connection is not HTTP, such as
         * file URLs.
         */
        public static final ConnectionFactory DEFAULT = new ConnectionFactory() {
            @Override
            public HttpURLConnection openConnection(final URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }

            @Override
            public HttpURLConnection openConnection(final URL url, final Proxy proxy) throws IOException {
                return (HttpURLConnection) url.openConnection(proxy);
            }
        };

        /**
         * Open a non-proxied HTTP connection
         *
         * @param url
         * @return non-proxied connection
         * @throws IOException
         */
        HttpURLConnection openConnection(URL url) throws IOException;

        /**
         * Open a proxied HTTP connection
         *
         * @param url
         * @param proxy
         * @return proxied connection
         * @throws IOException
         */
        HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException;
    }

    /**
     * Failure while reading HTTP response
     */
    public static class HttpRequestException extends RuntimeException {

        /**
         * Create a new HttpRequestException with the given cause
         *
         * @param cause
         */
        public HttpRequestException(final IOException cause) {
            super(cause);
        }

        /**
         * Get the {@link IOException} that triggered this request exception
         *
         * @return
         */
        public IOException getIOException() {
            // The constructor accepts only an IOException, so this cast always holds.
            return (IOException) super.getCause();
        }

        @Override
        public Throwable getCause() {
            return getIOException();
        }

    }

    /**
     * Operation that handles executing a callback once complete and handling
     * nested exceptions
     *
     * @param <V>
     */
    protected static abstract class Operation<V> implements Callable<V> {

        /**
         * The flag keeps an exception from done() from hiding the one thrown by execute(). Other
         * runtime exceptions leave it unset, so a failing done() replaces them.
         */
        @Override
        public V call() {
            boolean thrown = false;
            try {
                return execute();
            } catch (HttpRequestException e) {
                thrown = true;
                throw e;
            } catch (IOException e) {
                thrown = true;
                throw new HttpRequestException(e);
            } finally {
                try {
                    done();
                } catch (IOException e) {
                    if (!thrown)
                        throw new HttpRequestException(e);
                }
            }
        }

        /**
         * Run operation
         *
         * @return result
         * @throws HttpRequestException
         * @throws IOException
         */
        protected abstract V execute() throws HttpRequestException, IOException;

        /**
         * Run after the operation, whether or not it succeeded
         *
         * @throws IOException
         */
        protected abstract void done() throws IOException;
    }

    /**
     * Operation that closes a resource once the operation executes
     *
     * @param <V> The type of value this operation returns
     */
    protected static abstract class CloseOperation<V> extends Operation<V> {

        private final Closeable closeable;

        private final boolean ignoreCloseExceptions;

        /**
         * Create closer for operation
         *
         * @param closeable
         * @param ignoreCloseExceptions
         */
        protected CloseOperation(final Closeable closeable, final boolean ignoreCloseExceptions) {
            this.closeable = closeable;
            this.ignoreCloseExceptions = ignoreCloseExceptions;
        }

        @Override
        protected void done() throws IOException {
            // Flush comes before close so buffered bytes reach the target. A flush failure is
            // still thrown even when close exceptions are ignored.
            if (closeable instanceof Flushable)
                ((Flushable) closeable).flush();
            if (ignoreCloseExceptions)
                try {
                    closeable.close();
                } catch (IOException ignored) {
                    // Ignored
                }
            else
                closeable.close();
        }
    }

    private int proxyPort;

    private String proxyHost;

    private BodyWriter writer;

    public static class BodyWriter extends BufferedOutputStream {

        private CharsetEncoder encoder;

        protected BodyWriter() {
            super(null);
        }

        public BodyWriter writeString(String output) throws IOException {
            // The backing array can be longer than the encoded text, so only bytes up to the limit
            // are written.
            ByteBuffer bytes = encoder.encode(CharBuffer.wrap(output));
            super.write(bytes.array(), 0, bytes.limit());
            return this;
        }
    }

    public interface ProgressListener {

        final static public ProgressListener NO_OP = new ProgressListener() {

            @Override
            public void onProgress(final long uploaded, final long total) {
            }
        };

        void onProgress(long uploaded, long total);
    }

    /**
     * Copy from input stream to output stream
     *
     * @param input
     * @param output
     * @return this request
     */
    protected HttpRequest copy(final InputStream input,
                               final OutputStream output) {
        // Only the input is closed afterwards; the caller still owns the output.
        return new CloseOperation<HttpRequest>(input, ignoreCloseExceptions) {

            public HttpRequest transfer() throws IOException {
                final byte[] buffer = new byte[bufferSize];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    totalWritten += read;
                    // Reports a running total. The second value stays -1 while the size is
                    // unknown.
                    progress.onProgress(totalWritten, totalSize);
                }
                return HttpRequest.this;
            }

            @Override
            protected HttpRequest execute() throws IOException {
                return transfer();
            }
        }.call();
    }

    /**
     * Stream response body to file
     *
     * @param file
     * @return this request
     */
    public HttpRequest receive(final File file) {

        final OutputStream output;
        try {
            // The file stream is flushed and closed by the operation below once the response has
            // been copied.
            output = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
        } catch (FileNotFoundException e) {
            throw new HttpRequestException(e);
        }
        return new CloseOperation<HttpRequest>(output, ignoreCloseExceptions) {

            protected HttpRequest receiveTo() {
                return receive(output);
            }

            @Override
            protected HttpRequest execute() {
                return receiveTo();
            }
        }.call();
    }

    /**
     * Does not close the given output.
     */
    public HttpRequest receive(final OutputStream output) {
        return copy(openBufferedStream(), output);
    }

    private boolean multipart;

    public HttpRequest progress(final ProgressListener listener) {
        // Null maps to NO_OP, so the copy loop never needs a null check.
        if (listener == null)
            progress = ProgressListener.NO_OP;
        else
            progress = listener;
        return this;
    }

    /**
     * Get the URL of this request's connection
     *
     * @return url
     */
    public URL getUrl() {
        // Creates the connection if none exists yet.
        return getConnection().getURL();
    }

    /**
     * Get the HTTP method of this request
     *
     * @return method
     */
    public String getMethod() {
        return getConnection().getRequestMethod();
    }

    @Override
    public String toString() {
        // Has the same side effect of creating the connection.
        return getMethod() + ' ' + getUrl();
    }
}
