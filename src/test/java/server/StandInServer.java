package server;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.SDKInterface;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.mitara.music.cloudservice.Impl.AiTingCloudService;

/** Starts and stops the stand-in catalogue server for the tests, named to the program by the music.server setting. */
public final class StandInServer {
    private StandInServer() {
    }

    /** Starts the server and points the program at it; it runs on for services that later tests still hold. */
    public static CatalogueServer startKept() throws Exception {
        CatalogueServer server = CatalogueServer.start("stubs/server/catalogue.json");
        System.setProperty("music.server", server.url());
        return server;
    }

    /** Starts the server and has the program's service addresses read anew. */
    public static CatalogueServer start() throws Exception {
        CatalogueServer server = startKept();
        ServiceUrls.reset();
        return server;
    }

    public static void stop(CatalogueServer server) {
        server.stop();
        System.clearProperty("music.server");
        ServiceUrls.reset();
    }

    /** Has the service addresses read anew and starts the SDK with a test key. */
    public static void initSdk(Context context) {
        ServiceUrls.reset();
        SDKEngine.getInstance().init(context, "test_key", "secret", null, new SDKInterface() {
            public void onAccountTokenInvalid() {
            }

            public void onOrdinaryInvalid() {
            }
        });
    }

    /** Services built by earlier tests may point at a server that has stopped since, or at their test's files. */
    public static void freshServices() {
        ServiceUrls.reset();
        AiTingCloudService.instance = null;
        com.ixderex.music.download.DownloadManager.instance = null;
    }
}
