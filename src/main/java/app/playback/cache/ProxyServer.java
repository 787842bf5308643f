package app.playback.cache;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.http.HttpServerCodec;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class ProxyServer {
    public static NioSocketAcceptor acceptor;

    public ProxyServer startServer() throws IOException {
        synchronized (ProxyServer.class) {
            if (acceptor == null) {
                // One I/O processor per available CPU core.
                final int processorCount = Runtime.getRuntime().availableProcessors() ;
                final InetSocketAddress socketAddress = new InetSocketAddress("127.0.0.1", 13255);
                acceptor = new NioSocketAcceptor ( processorCount );
                // SO_REUSEADDR lets the port be bound again while old sockets on it linger in
                // TIME_WAIT.
                acceptor.setReuseAddress(true);
                acceptor.getSessionConfig().setTcpNoDelay(true);
                acceptor.getSessionConfig().setKeepAlive(false);
                acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 5 );
                acceptor.setBacklog(10);
                acceptor.getFilterChain().addLast("http", new HttpServerCodec());
                acceptor.setHandler(new ClientToProxyHandler());
                acceptor.bind(socketAddress);
            }
        }
        return this;
    }

    public void stop() {}
}
