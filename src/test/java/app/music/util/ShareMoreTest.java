/*
 * Robolectric tests that drive the app's own screens against a local catalogue server, started
 * once for the class and stopped after it. The first test opens an online artist page and a
 * collection page, presses their share buttons and reads the chooser text. It then queues the
 * collection's songs through the page's more menu. The second test plays the share sheet's
 * callback for a custom target and expects an install prompt while the share package is absent,
 * and the share intent once it is installed.
 */
package app.music.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import app.data2.Navigator;
import app.data2.ShareHelper2;

import com.mitara.music.R;
import com.mitara.music.activities.BaseActivity;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.fragments.ArtistDetailFragment;
import com.mitara.music.fragments.FragmentController;

import java.util.ArrayList;

import mitara.app.MenuDialog;
import mitara.app.share.ShareItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.CatalogueServer;
import server.StandInServer;

/** The artist and collection pages' share buttons, the collection page's more menu, and the messenger targets of the song share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareMoreTest {
    static CatalogueServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Every expected share link below begins with this server's url; freshServices runs once
        // right after the start, before any test.
        server = StandInServer.start();
        StandInServer.freshServices();
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server once, after all tests of the class.
        StandInServer.stop(server);
    }

    /**
     * Polls up to 200 rounds, each running main-looper tasks and then sleeping 50 ms, so about 10
     * s of sleep at most. On timeout it returns silently, and the assertion that follows fails
     * instead.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Takes the next activity the screen started, checks that it is a chooser, and returns the
     * text of the send intent in its EXTRA_INTENT; each call uses up one started activity.
     */
    private static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void artistAndCollectionPagesShareTheirLinks() throws Exception {
        // Storage read permission is granted before any MusicMain is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain from = Robolectric.buildActivity(MusicMain.class).setup().get();
        // openNetArtist only starts an intent from the first activity; a second MusicMain is built
        // from that intent to show the artist page.
        Navigator.openNetArtist(from, 1);
        MusicMain main = Robolectric.buildActivity(MusicMain.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The artist page is the first child fragment of the FragmentController for the current
        // tab.
        FragmentController tab = (FragmentController) main.getFragmentManager().findFragmentByTag(main.mTabHelper.getCurrentTag());
        ArtistDetailFragment artist = (ArtistDetailFragment) tab.getChildFragmentManager().getFragments().get(0);
        // artistName is set once the artist data has loaded, so the share text can include the
        // artist's name.
        await(() -> artist.artistName != null);
        // Drops the activities started while the page loaded, so sharedText reads the chooser from
        // the share button.
        shadowOf(main).clearNextStartedActivities();
        artist.shareButton.performClick();
        assertEquals("Artist Lin Qing " + server.url() + "/share/artist/1", sharedText(main));

        // The collection page opens in the same tab; idling the looper runs the fragment
        // transaction so the page can be found by its tag.
        Navigator.openCollectionDetail(tab, 303);
        ShadowLooper.idleMainLooper();
        Fragment collection = tab.getChildFragmentManager().findFragmentByTag("CollectionDetailFragment");
        TextView name = collection.getView().findViewById(R.id.collect_title);
        // Waits for the collection title to load before pressing share.
        await(() -> name.getText().length() > 0);
        collection.getView().findViewById(R.id.online_share_btn).performClick();
        assertEquals("Playlist Folk Corner by Voices and guitars. " + server.url() + "/share/collect/303", sharedText(main));

        // the collection's more menu: its rows say what they do, and Add to queue queues the songs (less the paid one)
        collection.getView().findViewById(R.id.collect_details).performClick();
        ShadowLooper.idleMainLooper();
        // The more menu is the latest dialog shown; its first two adapter items are its row
        // labels.
        ListView menu = ((MenuDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Add to playlist, Add to queue", menu.getAdapter().getItem(0) + ", " + menu.getAdapter().getItem(1));
        shadowOf(menu).performItemClick(1);
        // Each wait is on an empty task submitted to MusicUtils2.executor after the click; then
        // the looper is idled so the resulting toast is shown before it is read.
        MusicUtils2.executor.submit(() -> { }).get(); // the songs are read, then queued
        MusicUtils2.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        // Compared with the app's string resource, not a literal.
        assertEquals(main.getString(R.string.add_filterd_songs_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messengerTargetOfTheShareSheetStartsTheMessengerShare() throws Exception {
        // Registers an activity that resolves a text/plain ACTION_SEND before the share sheet
        // intent is built.
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The sheet intent carries the ShareItem list and an IntentSender that is fired with the
        // user's pick.
        Intent sheet = ShareHelper2.getInstance().getShareIntent(activity, "Paper Sky", "Mara Stone", "http://127.0.0.1:9/share/106", null, "http://127.0.0.1:9/song/106");
        ArrayList<ShareItem> items = sheet.getParcelableArrayListExtra("EXTRA_SHARE_ITEM_DATAS");
        IntentSender chosen = sheet.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        // the share sheet reports the picked custom target (moments) back
        Intent pick = new Intent().putExtra("EXTRA_SHARE_ITEM_RETURN_TYPE", 2).putExtra("EXTRA_SHARE_ITEM_RETURN_TARGET", items.get(1).action);

        // The pick has return type 2 and the action of items.get(1) as its target; with no share
        // package installed, sending it shows the install instructions dialog.
        chosen.sendIntent(activity, 0, pick, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.music_share_component_install_instr),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once a package named com.mitara.music.share is installed, the same pick starts its
        // SHARE_MUSIC action instead of the dialog.
        PackageInfo share = new PackageInfo();
        share.packageName = "com.mitara.music.share";
        shadowOf(app.getPackageManager()).installPackage(share);
        chosen.sendIntent(activity, 0, pick, null, null);
        ShadowLooper.idleMainLooper();
        Intent music = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mitara.music.share.SHARE_MUSIC", music.getAction());
        // The extras put the artist in the title and the song name in the description, and pass
        // both URLs unchanged.
        assertEquals(1, music.getIntExtra("extra_share_share_type", -1));
        assertEquals("Mara Stone", music.getStringExtra("extra_share_title"));
        assertEquals("Paper Sky", music.getStringExtra("extra_share_description"));
        assertEquals("http://127.0.0.1:9/share/106", music.getStringExtra("extra_share_url"));
        assertEquals("http://127.0.0.1:9/song/106", music.getStringExtra("extra_share_data_url"));
    }
}
