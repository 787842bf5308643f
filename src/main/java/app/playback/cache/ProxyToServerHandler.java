/*
 * Handles the upstream side of a proxied stream. Decoded responses from the origin are relayed to
 * the paired client session as raw bytes: first a rebuilt status line and headers, then a copy of
 * each body buffer. Body chunks are also appended to the disk cache while IS_WRITEABLE_KEY is
 * true. endWrite is called on any 206 response, at end of content after a 200, or at close while
 * the session is still writeable. Clearing the flag afterwards stops further appends and repeated
 * ends.
 */
package app.playback.cache;

import app.music.util.Logger;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.http.api.HttpEndOfContent;
import org.apache.mina.http.api.HttpResponse;
import org.apache.mina.http.api.HttpStatus;

public class ProxyToServerHandler extends IoHandlerAdapter {
    public static final Charset responseCharset = Charset.forName("iso8859-1");
    /**
     * Holds the 200 response so its content-length is still available when HttpEndOfContent
     * arrives.
     */
    public static final String responseSessionKey = ClientToProxyHandler.class.getName() + ".response_session";
    /**
     * Boolean set by ConnectListener from beginWrite; null or false means nothing is cached.
     */
    public static final String IS_WRITEABLE_KEY = "writeable_session.OtherIoSession";

    @Override public void sessionCreated(IoSession session) throws Exception {
        Logger.log("ProxyPlayer", "ProxyToServerHandler ... sessionCreated >> " + session);
        // Stays suspended until ConnectListener has linked the client session and resumed this
        // one.
        session.suspendRead();
        session.suspendWrite();
    }

    @Override public void sessionOpened(IoSession session) throws Exception {
        Logger.log("ProxyPlayer", "ProxyToServerHandler ... sessionOpened >> " + session);
    }

    @Override public void sessionClosed(IoSession session) throws Exception {
        Logger.log("ProxyPlayer", "ProxyToServerHandler ... sessionClosed >> " + session);
        releaseIfWriteable(session);
        if (session.getAttribute(ClientToProxyHandler.otherSessionKey)!=null) {
            IoSession otherSession = (IoSession)session.getAttribute(ClientToProxyHandler.otherSessionKey);
            otherSession.setAttribute(ClientToProxyHandler.otherSessionKey, null);
            otherSession.close(false);
            session.setAttribute(ClientToProxyHandler.otherSessionKey, null);
        }
    }

    @Override public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        super.sessionIdle(session, status);
        // An idle upstream is closed at once, and sessionClosed then closes the client as well.
        session.close(true);
    }

    @Override public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        super.exceptionCaught(session, cause);
        session.close(true);
        Logger.log("ProxyPlayer", "ProxyToServerHandler ... exceptionCaught >> " + session);
        cause.printStackTrace();
    }

    @Override public void messageReceived(IoSession session, Object message) throws Exception {
        IoSession otherSession = (IoSession)session.getAttribute(ClientToProxyHandler.otherSessionKey);
        Object writeSession = session.getAttribute(IS_WRITEABLE_KEY);
        boolean isWriteable = writeSession!=null && (boolean)writeSession;
        if (otherSession == null) {
            Logger.log("ProxyPlayer", "ProxyToServerHandler ... messageReceived >> client session is close.");
            return;
        }
        if (message instanceof HttpResponse) {
            HttpResponse response = (HttpResponse)message;
            HttpStatus status = response.getStatus();
            writeResponseHeader(otherSession, response);
            Logger.log("ProxyPlayer", "ProxyToServerHandler ... messageReceived >> " + message + " : status: " + status);
            // A 206 ends the cache write with an unknown size (-1) and clears the flag, so the
            // chunks of a partial response are never appended.
            if (HttpStatus.SUCCESS_PARTIAL_CONTENT == status) releaseChannelSession(session, -1);
            else if (HttpStatus.SUCCESS_OK == status) session.setAttribute(responseSessionKey, response);
        } else if (message instanceof HttpEndOfContent) {
            HttpResponse response = null;
            if (isWriteable) {
                response = (HttpResponse) session.getAttribute(responseSessionKey);
                // With "content-length: 5242880", endWrite receives 5242880; without the header it
                // receives -1. A non-200 response stores nothing here, so its write ends later in
                // sessionClosed.
                if (response !=null) releaseChannelSession(session, response.getHeader("content-length") != null ? Long.parseLong(response.getHeader("content-length")) : -1);
            }
            Logger.log("ProxyPlayer", "ProxyToServerHandler ... messageReceived >> " + message + " : response" + response);
            // Both sides close gracefully after the body, matching the connection: close the
            // client was promised.
            otherSession.close(false);
            session.close(false);
        } else if (message instanceof IoBuffer) {
            IoBuffer rsp = (IoBuffer)message;
            forwardBuffer(otherSession, rsp);
            // forwardBuffer restores the buffer's position, so appendChunk receives the same bytes
            // that were forwarded.
            if (isWriteable) ProxyDiskCache.getInstance().appendChunk(session.getId(), rsp);
        }
    }

    public void releaseIfWriteable(IoSession session) throws IOException {
        Object isWriteable = session.getAttribute(IS_WRITEABLE_KEY);
        // Ends a write still open at close, for example when the connection drops before
        // HttpEndOfContent.
        if (isWriteable !=null && (boolean)isWriteable) {
            releaseChannelSession(session, -1);
        }
    }

    public final void releaseChannelSession(IoSession session, long dataSize) throws IOException {
        Logger.log("ProxyPlayer", "ProxyToServerHandler ... releaseChannelSession >> complate : " + dataSize);
        ProxyDiskCache.getInstance().endWrite(session.getId(), dataSize);
        session.setAttribute(IS_WRITEABLE_KEY, null);
    }

    public final void writeResponseHeader(IoSession session, HttpResponse response) throws CharacterCodingException  {
        StringBuilder headerBuilder = new StringBuilder(response.getStatus().line());
        Map<String, String> headers = response.getHeaders();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            headerBuilder.append(header.getKey());
            headerBuilder.append(": ");
            headerBuilder.append(header.getValue());
            headerBuilder.append("\r\n");
        }
        headerBuilder.append("\r\n");
        // The initial capacity equals the byte count because ISO-8859-1 encodes one byte per char;
        // characters outside that set make the encoder throw CharacterCodingException.
        IoBuffer head = IoBuffer.allocate(headerBuilder.length()).setAutoExpand(true);
        head.putString(headerBuilder.toString(), responseCharset.newEncoder());
        head.flip();
        session.write(head);
    }

    public final void forwardBuffer(IoSession session, IoBuffer ioBuffer) throws IOException {
        // The copy holds exactly the remaining bytes, and reset puts the source buffer back at its
        // position for the caller's cache append.
        IoBuffer buf = IoBuffer.allocate(ioBuffer.remaining());
        ioBuffer.mark();
        buf.put(ioBuffer);
        ioBuffer.reset();
        buf.flip();
        session.write(buf);
    }
}
