package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.cloud.bean.SongPlayInfo;

import com.mitara.music.mvp.views.BottomPanelsIView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.CatalogueServer;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SongRecognitionTest {
    static CatalogueServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @Test
    public void aRecognisedSongIdComesBackAsThatSongsDetails() throws Exception {
        BottomPanelPresenter presenter = new BottomPanelPresenter();
        final List<SongPlayInfo> shown = new ArrayList<>();
        presenter.attachView(new BottomPanelsIView() {
            @Override
            public void showRecognizeResult(SongPlayInfo result) {
                shown.add(result);
            }
        });
        presenter.loadRecognizedSong(106);
        // Runs tasks due on the main looper and sleeps 50 ms, for up to 200 rounds. On time-out
        // shown stays empty and get(0) throws.
        for (int i = 0; i < 200 && shown.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Paper Sky", shown.get(0).getSongName());
        // assertSame rather than assertEquals: the presenter must hold the very instance it passed
        // to the view.
        assertSame(shown.get(0), presenter.getRecognized());
    }
}
