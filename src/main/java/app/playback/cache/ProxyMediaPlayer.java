/*
 * Routes http and https data sources through the local caching proxy. setDataSource starts the
 * shared ProxyServer and swaps the URL for a loopback URL on port 13255, whose file_path parameter
 * holds the encrypted original for ClientToProxyHandler to decrypt. URLs with other schemes pass
 * through unchanged. reset and release drop the server after the parent's cleanup.
 */
package app.playback.cache;

import android.net.Uri;
import android.text.TextUtils;

import app.music.util.AesUtils;
import app.music.MusicConstants;
import app.playback.SmartisanMediaPlayer;

import java.io.File;
import java.io.IOException;

public class ProxyMediaPlayer extends SmartisanMediaPlayer {
    public ProxyServer server;

    public final void releaseServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Override
    public void release() {
        super.release();
        releaseServer();
    }

    @Override
    public void reset() {
        super.reset();
        releaseServer();
    }

    @Override
    public void setDataSource(String url) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // startsWith("http") matches both http and https.
        if (scheme != null && scheme.startsWith("http")) {
            ProxyServer proxyServer = new ProxyServer();
            proxyServer.startServer();
            server = proxyServer;

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http");
            builder.encodedAuthority("127.0.0.1:13255");
            builder.appendQueryParameter("file_path", AesUtils.encryptString(url, MusicConstants.RANDOM_TOKEN));
            url =builder.build().toString();
        }
        super.setDataSource(url);
    }

    /**
     * Looks up the plain source URL, the same key ClientToProxyHandler uses after decrypting
     * file_path.
     */
    public boolean isCached(String url){
        if (TextUtils.isEmpty(url)) return false;
        ProxyDiskCache proxyDiskCache = ProxyDiskCache.getInstance();
        File file = proxyDiskCache.getCacheFile(url);
        return null != file && file.exists();
    }
}
