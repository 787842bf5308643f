/*
 * Serves media requests arriving at the local HTTP proxy. It reads the file_path query parameter,
 * decrypts it into the source URL, and then does one of two things: it streams a cached file from
 * disk, honouring the start of a byte range, or it opens an upstream connection and relays the
 * request. For each upstream request, ConnectListener links the client and server sessions in both
 * directions through the otherSessionKey attribute. It also starts a disk-cache write keyed by the
 * server session id and resumes the server session that ProxyToServerHandler suspended when it was
 * created. messageReceived waits on a CountDownLatch until that listener has run, so the request
 * is forwarded only after the pair is linked. When either side closes, the link is cleared and the
 * partner session is closed.
 */
package app.playback.cache;

import app.data2.ShareHelper2;
import app.music.util.AesUtils;
import app.music.util.Logger;
import app.music.MusicConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.file.FilenameFileRegion;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.http.HttpClientCodec;
import org.apache.mina.http.api.DefaultHttpResponse;
import org.apache.mina.http.api.HttpEndOfContent;
import org.apache.mina.http.api.HttpRequest;
import org.apache.mina.http.api.HttpStatus;
import org.apache.mina.http.api.HttpVersion;
import org.apache.mina.proxy.handlers.http.HttpProxyRequest;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ClientToProxyHandler extends IoHandlerAdapter {
    /**
     * ISO-8859-1 maps every byte value to exactly one char, so raw header and body bytes turn into
     * strings and back without coding errors.
     */
    public static final Charset latin1Charset = Charset.forName("iso8859-1");
    /**
     * Session attribute under which each side of a proxied pair stores its partner session;
     * ProxyToServerHandler reads and clears the same key.
     */
    public static final String otherSessionKey = ClientToProxyHandler.class.getName() + ".OtherIoSession";
    /**
     * Marks a client session that has already been sent its response header, so writeResponse
     * emits at most one header per session.
     */
    public static final String responseFlagKey = ClientToProxyHandler.class.getName() + ".responseFlag";
    /**
     * Connector of the latest upstream request. ProxyServer installs a single handler instance for
     * all client sessions, so this field is shared across them and guarded by the handler's lock.
     */
    public NioSocketConnector serverConnector;

    /**
     * Finishes an upstream connect attempt. On success it pairs the sessions and starts the cache
     * write; on failure it closes the client. In every case it releases the latch that
     * messageReceived is waiting on.
     */
    public static final class ConnectListener implements IoFutureListener<ConnectFuture> {
        public IoSession clientSession;
        public final String filePath;
        public final NioSocketConnector connector;
        public final CountDownLatch latch;

        public ConnectListener(NioSocketConnector connector, IoSession clientSession, String filePath, CountDownLatch latch) {
            this.clientSession = clientSession;
            this.filePath = filePath;
            this.connector = connector;
            this.latch = latch;
        }

        @Override
        public void operationComplete(ConnectFuture future) {
            try {
                if (future.isConnected()) {
                    IoSession ioSession = future.getSession();
                    // The link is set on both sessions so that either handler can find its partner
                    // and close it when its own side closes.
                    ioSession.setAttribute(otherSessionKey, clientSession);
                    clientSession.setAttribute(otherSessionKey, ioSession);
                    // The result, keyed by the server session id that appendChunk and endWrite use
                    // later, tells ProxyToServerHandler whether to store the incoming body chunks
                    // in the cache.
                    boolean beginWrite = ProxyDiskCache.getInstance(). beginWrite(ioSession.getId(), filePath);
                    ioSession.setAttribute(ProxyToServerHandler.IS_WRITEABLE_KEY, beginWrite);
                    // Read and write were suspended in ProxyToServerHandler.sessionCreated;
                    // resuming only here keeps the server's response from being handled before the
                    // partner and writeable attributes exist.
                    ioSession.resumeRead();
                    ioSession.resumeWrite();
                    // Each request gets its own connector, so it is disposed once its single
                    // session closes.
                    ioSession.getCloseFuture().addListener(new IoFutureListener() {
                        @Override
                        public void operationComplete(IoFuture future) {
                            if (connector != null) connector.dispose();
                        }
                    });
                } else {
                    Throwable t = future.getException();
                    if (t != null) t.printStackTrace();
                    // Closing the client at once ends the player's request, because there is no
                    // upstream to relay from.
                    if (clientSession != null) clientSession.close(true);
                    Logger.log("ProxyPlayer", "ClientToProxyIoHandler ... can not create the connection  >> " + clientSession);
                    clientSession = null;
                }
            } catch (RuntimeIoException ignored) {
                ignored.printStackTrace();
                if (clientSession != null) clientSession.close(true);
                clientSession = null;
            } finally {
                // Counting down in finally wakes messageReceived whether the connect succeeded,
                // failed or threw RuntimeIoException.
                if (null != latch) latch.countDown();
            }
        }
    }

    /**
     * Returns the first capture of key=value found anywhere in content, or null when there is
     * none. The value runs to the end of content or to the first '*', so "file_path=abc&x=1"
     * yields "abc&x=1".
     */
    public static String extractParam(String key, String content) {
        Matcher matcher = paramMatcher(key, content);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The key is placed into the pattern as raw regex text, and the pattern is compiled again on
     * every call.
     */
    public static Matcher paramMatcher(String key, String content) {
        return Pattern.compile(key + "=([^*]*)").matcher(content);
    }

    @Override public void sessionCreated(IoSession session) throws IOException {
        Logger.log("ProxyPlayer", "ClientToProxyIoHandler ... sessionCreated  >> " + session);
    }

    @Override public void sessionOpened(IoSession session) throws Exception {
        Logger.log("ProxyPlayer", "ClientToProxyIoHandler ... sessionOpened  >> " + session);
    }

    @Override public void sessionClosed(IoSession session) throws Exception {
        Logger.log("ProxyPlayer", "ClientToProxyIoHandler ... sessionClosed  >> " + session);
        // Clearing the partner's link before closing it stops ProxyToServerHandler.sessionClosed
        // from trying to close this session again; close(false) lets the partner's queued writes
        // flush first.
        if (session.getAttribute(otherSessionKey) != null) {
            IoSession otherSession = (IoSession) session.getAttribute(otherSessionKey);
            if (otherSession != null) {
                otherSession.setAttribute(otherSessionKey, null);
                otherSession.close(false);
            }
            session.setAttribute(otherSessionKey, null);
        }
    }

    @Override public void exceptionCaught(IoSession session, Throwable cause) {
    }

    @Override public void messageReceived(IoSession session, Object message) throws Exception {
        Logger.log("ProxyPlayer", "ClientToProxyIoHandler ... messageReceived  >>  " + session + " \n :   " + message);
        if (message instanceof HttpRequest) {
            HttpRequest request = (HttpRequest)message;
            String path = extractParam("file_path", request.getQueryString());
            // A missing or empty file_path ends the request by throwing out of messageReceived.
            if (android.text.TextUtils.isEmpty(path)) throw new FileNotFoundException();
            // The value is percent-decoded first because Uri.Builder.appendQueryParameter encoded
            // it in ProxyMediaPlayer.
            String fileEncoderPath = URLDecoder.decode(path, "UTF-8");
            Logger.log("ProxyPlayer", "file Path : " +fileEncoderPath);
            // file_path carries the encrypted source URL that ProxyMediaPlayer produced; the cache
            // keeps each stream under the decrypted URL.
            String srcPath = AesUtils.decryptString(fileEncoderPath, MusicConstants.RANDOM_TOKEN);
            File file = ProxyDiskCache.getInstance().getCacheFile(srcPath);
            Logger.log("ProxyPlayer", "ClientToProxyIoHandler ... has cache file : " + (file != null));
            if (file != null) {
                long fileOffset = 0;
                String headerValue = request.getHeader("range");
                // Only the start of the first range is used; without a range header the whole file
                // is sent from offset 0.
                if (!android.text.TextUtils.isEmpty(headerValue)) fileOffset = parseRangeStart(headerValue);
                writeResponse(session, request, file, fileOffset);
                writeFileBody(session, file, fileOffset);
            } else {
                String destUrl = null;
                // Only URLs that ShareHelper2 recognises get a destination. Any other URL, or an
                // empty destination, gets a 500 response and no upstream connection.
                if (ShareHelper2.isEncodedUrl(srcPath)) destUrl = ShareHelper2.getDestUri(srcPath);
                if (android.text.TextUtils.isEmpty(destUrl)) {
                    session.write(new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SERVER_ERROR_INTERNAL_SERVER_ERROR, new HashMap<String, String>()));
                } else {
                    CountDownLatch latch = new CountDownLatch(1);
                    // Locked because all client sessions share this handler; the previous
                    // request's connector is disposed before it is replaced.
                    synchronized(this) {
                        if (serverConnector!=null) serverConnector.dispose();
                        serverConnector = openServerConnection(session, destUrl, srcPath, latch);
                    }
                    Logger.log("ProxyPlayer", "ClientToProxyIoHandler openServerConnection waiting ....");
                    try {
                        // Blocks this I/O thread until ConnectListener has finished, which the
                        // connector's 30-second connect timeout bounds.
                        latch.await();
                        Logger.log("ProxyPlayer", "ClientToProxyIoHandler openServerConnected");
                        // If the connect failed, the client session has no partner, so
                        // forwardMessage returns without writing.
                        forwardMessage(session, message, destUrl);
                    } catch (InterruptedException ignored) {
                        ignored.printStackTrace();
                        session.write(new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SERVER_ERROR_INTERNAL_SERVER_ERROR, new HashMap<String, String>()));
                    }
                }
            }
        }
    }

    /**
     * Sends the header for a cached file once per session. With a 1000-byte file and an offset of
     * 400, it answers 206 with content-length 600 and content-range "bytes 400-999/1000"; with an
     * offset of 0, it answers 200 with content-length 1000.
     */
    public void writeResponse(IoSession session, HttpRequest request, File file, long fileOffset) throws IOException {
        if (!session.containsAttribute(responseFlagKey)) {
            session.setAttribute(responseFlagKey);
            Map<String, String> headHashMap = new HashMap<>();
            // Every response is the last one on its connection, so the player must open a new
            // connection for each request.
            headHashMap.put("connection", "close");
            headHashMap.put("content-type", "application/octet-stream");
            HttpStatus status;
            if (fileOffset > 0) {
                status = HttpStatus.SUCCESS_PARTIAL_CONTENT;
                headHashMap.put("content-length", Long.toString(file.length() - fileOffset));
                headHashMap.put("content-range", "bytes " + fileOffset + "-" + (file.length() - 1) + "/" + file.length());
            } else {
                status = HttpStatus.SUCCESS_OK;
                headHashMap.put("content-length", Long.toString(file.length()));
            }
            session.write(new DefaultHttpResponse(request.getProtocolVersion(), status, headHashMap));
            Logger.log("ProxyPlayer", "ClientToProxyIoHandler ... writeResponse  >>  " + session);
        }
    }

    /**
     * Returns the first position of a Range header, or 0. "bytes=500-" gives 500 and
     * "bytes=100-200,300-400" gives 100. "bytes=-500" gives 0 because the text before the first
     * '-' is empty. Any header that doesn't fully match the pattern also gives 0. A digit run too
     * long for a long makes parseLong throw NumberFormatException.
     */
    public final long parseRangeStart(String range) {
        String ranges = range.trim();
        Pattern pattern = Pattern.compile("^bytes=\\d*-\\d*(,\\d*-\\d*)*$");
        if (!pattern.matcher(ranges).find()) return 0;
        String[] rangeParts = ranges.substring("bytes=".length()).split("-");
        return rangeParts.length == 0 || rangeParts[0].isEmpty() ? 0 : Long.parseLong(rangeParts[0]);
    }

    public final void writeFileBody(IoSession session, File file, long fileOffset) throws IOException {
        // The channel is closed by whichever fires first, write completion or session close; the
        // isOpen checks make the second close a no-op.
        final FileChannel fileChannel = new FileInputStream(file).getChannel();
        session.getCloseFuture().addListener(new IoFutureListener<IoFuture>() {
            public void operationComplete(IoFuture future) {
                if (fileChannel != null && fileChannel.isOpen()) {
                    try {
                        fileChannel.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        WriteFuture writeFuture = new DefaultWriteFuture( session );
        // The region covers fileOffset through the end of the file and is pushed straight into the
        // filter chain as a write request, so the header written just before it goes out first.
        DefaultWriteRequest writeRequest = new DefaultWriteRequest(
                new FilenameFileRegion( file, fileChannel, fileOffset, fileChannel.size() - fileOffset ),
                writeFuture, null );
        session.getFilterChain().fireFilterWrite( writeRequest );
        writeFuture.addListener(new IoFutureListener<WriteFuture>(){
            public void operationComplete(WriteFuture future) {
                if (fileChannel != null && fileChannel.isOpen()) {
                    try {
                        fileChannel.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } );
        Logger.log("ProxyPlayer", "ClientToProxyIoHandler ... writeResBodyToClient  >>  " + session);
    }

    /**
     * An HttpRequest is rewritten and sent upstream, HttpEndOfContent is dropped, and any other
     * message is cast to IoBuffer and copied. Nothing is sent when the session has no partner.
     */
    public final void forwardMessage(IoSession session, Object message, String destUri) throws CharacterCodingException {
        IoSession otherSession = (IoSession) session.getAttribute(otherSessionKey);
        if (otherSession == null) return;
        if (message instanceof HttpRequest) {
            HttpRequest request = (HttpRequest)message;
            sendProxyRequest(otherSession, request, destUri);
        } else if(!(message instanceof HttpEndOfContent)) {
            IoBuffer ioBuffer = (IoBuffer)message;
            IoBuffer buf = IoBuffer.allocate(ioBuffer.remaining());
            // mark/reset returns the source buffer to its starting position after the copy, so the
            // log line can decode the same bytes.
            ioBuffer.mark();
            buf.put(ioBuffer);
            buf.flip();
            otherSession.write( buf );
            ioBuffer.reset();
            Logger.log("ProxyPlayer", " >>>>> : " + ioBuffer.getString(latin1Charset.newDecoder()));
        }
    }

    public final NioSocketConnector openServerConnection(IoSession session, String destUri, String path, CountDownLatch latch) throws MalformedURLException {
        // A URL without an explicit port has getPort() of -1, so the connection falls back to port
        // 80.
        final URL url = new URL(destUri);
        final String host = url.getHost();
        final int port  = url.getPort() > 0 ? url.getPort() : 80;
        // One I/O processor per upstream connector; a session idle for 15 seconds in both
        // directions leads ProxyToServerHandler to close it.
        NioSocketConnector connector = new NioSocketConnector( 1 );
        connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 15 );
        connector.setDefaultRemoteAddress(new InetSocketAddress(host, port));
        connector.setConnectTimeoutMillis( 30000 );
        // HttpClientCodec decodes the origin's reply into the HttpResponse, IoBuffer and
        // HttpEndOfContent messages that ProxyToServerHandler handles.
        connector.getFilterChain().addLast("http", new HttpClientCodec());
        connector.setHandler(new ProxyToServerHandler());
        // Returns while the connect is still pending; ConnectListener does the pairing later on a
        // connector thread.
        connector.connect().addListener(new ConnectListener(connector, session, path, latch));
        return connector;
    }

    /**
     * Builds the request line for destUri, copies the client's headers after rewriteHeaders, and
     * writes the whole request text to the server session as raw ISO-8859-1 bytes.
     */
    public final void sendProxyRequest(IoSession session, HttpRequest httpRequest, String destUri) throws CharacterCodingException {
        org.apache.mina.proxy.handlers.http.HttpProxyRequest proxyRequest =
                new HttpProxyRequest(destUri, "HTTP/1.1");
        Map<String, List<String>> headers = rewriteHeaders(httpRequest.getHeaders(), proxyRequest.getHost());
        proxyRequest.setHeaders(headers);
        IoBuffer ioBuffer = IoBuffer.wrap( proxyRequest.toHttpString().getBytes(latin1Charset) );
        IoBuffer buf = IoBuffer.allocate(ioBuffer.remaining());
        ioBuffer.mark();
        buf.put(ioBuffer);
        buf.flip();
        session.write(buf);
        ioBuffer.reset();
    }

    public Map<String, List<String>> rewriteHeaders(Map<String, String> headers, String host) {
        Set<String> keys = headers.keySet();
        Map<String, List<String>> headerMap = new HashMap<String, List<String>>(keys.size());
        for (String key : keys) {
            List<String> value = new ArrayList<String>();
            if (key.equalsIgnoreCase("host")) {
                value.add(host);
                headerMap.put(key, value);
            } else if (!key.equalsIgnoreCase("connection")) {
                value.add(headers.get(key));
                headerMap.put(key, value);
            }
        }
        return headerMap;
    }
}
