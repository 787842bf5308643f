package com.mitara.music;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import app.music.util.MusicUtils2;

import com.mitara.music.data.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric the way a user opens it: the real Application class, the
 * launcher activity, then each activity that it hands on to. Prints the view tree of the activity
 * that ends up in front and writes a picture of it to target/screen.png.
 * Run: mvn test -Dtest=StartRunner [-Dactivity=CLASS] [-Daction=ACTION] [-Ddata=URI] [-Dextras=k=v,k=v]
 * The name does not end in Test, so a plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    /** Starts the catalogue's stand-in server and points the program's catalogue calls at it. */
    @org.junit.BeforeClass
    public static void startCatalogue() throws Exception {
        server.StandInServer.startKept();
    }

    @Test
    public void start() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // No voice assistant is installed here: binding its service fails, as on a phone without one.
        shadowOf((android.app.Application) app).declareActionUnbindable("android.intent.action.VoiceAssistantService");
        // The user allows what the manifest asks for, as on a first start.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf((android.app.Application) app).grantPermissions(asked);
        }
        library(app);
        // the host has no audio decoder: its player takes each source as a one-second track, the length of the library's tones
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // the services that the program binds answer its binds, as the system would start them
        for (Class<? extends android.app.Service> cls : java.util.Arrays.asList(
                com.mitara.music.service.SmartisanMusicService.class, com.mitara.music.service.RestoreCollectsService.class)) {
            android.app.Service service = Robolectric.buildService(cls).create().get();
            shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new android.content.ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
        // the phone has been up for a while: SyncService holds its work until a minute of uptime
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        // the media scanner has found the files: SyncReceiver hands that on to SyncService
        new com.mitara.music.data.SyncReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                Uri.fromFile(android.os.Environment.getExternalStorageDirectory())));
        runStartedServices(app);
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            activity = launcher.activityInfo.name;
        }
        intent.setClassName(app, activity);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity front = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("starting " + intent.getComponent().getClassName() + " " + intent);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            for (int i = 0; i < 20; i++) { // a second and more: the lists' loaders deliver from their threads
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
                Thread.sleep(50);
            }
            runStartedServices(app);
            front = controller.get();
            intent = shadowOf(front).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("it started " + intent + " outside the program");
                intent = null;
            }
        }
        System.out.println("in front: " + front.getClass().getName() + (front.isFinishing() ? " (finishing)" : ""));
        View root = front.getWindow().getDecorView();
        print(root, "");
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("buildDir", "target"), "screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png.getAbsolutePath());
        } catch (Throwable t) {
            System.out.println("no picture on this machine: " + t);
        }
    }

    /**
     * Runs the services that the program started, as the system would. SyncService copies the media
     * store into the library on its own thread; the lists then refresh.
     */
    private static void runStartedServices(android.content.Context app) throws Exception {
        for (Intent service; (service = shadowOf((android.app.Application) app).getNextStartedService()) != null; ) {
            System.out.println("service started: " + service);
            if (service.getComponent() != null && service.getComponent().getClassName().equals(SyncService.class.getName())) {
                if (sync == null) {
                    sync = Robolectric.buildService(SyncService.class, service).create();
                }
                sync.withIntent(service).startCommand(0, 1);
                shadowOf(sync.get().mLooper).idleFor(java.time.Duration.ofSeconds(1));
                for (int i = 0; i < 10; i++) { // the lists reload on their threads
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
                    Thread.sleep(50);
                }
            }
        }
    }

    private static org.robolectric.android.controller.ServiceController<SyncService> sync;

    /**
     * The library made for the run: one-second WAV tones in the device's music folder, entered in the
     * media store's stand-in, and a playlist made the way the app makes one.
     */
    private static void library(android.content.Context app) throws Exception {
        File music = new File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_MUSIC);
        String[][] tracks = {{"Road", "Morning Road", "Open Road", "The Drivers", "Rock"},
                {"Road", "Night Drive", "Open Road", "The Drivers", "Rock"},
                {"Lake", "Slow River", "Water", "Mira Lake", "Folk"},
                {"Lake", "Rain Song", "Water", "Mira Lake", "Folk"},
                {"", "晚风", "City Lights", "Mira Lake", "Pop"}};
        Robolectric.setupContentProvider(com.mitara.music.data.MediaStoreStandIn.class, "media");
        for (int i = 0; i < tracks.length; i++) {
            File file = new File(new File(music, tracks[i][0]), tracks[i][1] + ".wav");
            file.getParentFile().mkdirs();
            java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(8044).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(8036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(8000);
            while (wav.hasRemaining()) {
                wav.put((byte) (128 + 60 * Math.sin(Math.PI * (i + 2) * wav.position() / 40)));
            }
            java.nio.file.Files.write(file.toPath(), wav.array());
            android.content.ContentValues media = new android.content.ContentValues();
            media.put("_id", i + 1);
            media.put("_data", file.getPath());
            media.put("title", tracks[i][1]);
            media.put("album", tracks[i][2]);
            media.put("artist", tracks[i][3]);
            media.put("duration", 1000);
            media.put("mime_type", "audio/x-wav");
            media.put("album_id", tracks[i][2].hashCode());
            media.put("artist_id", tracks[i][3].hashCode());
            media.put("genre", tracks[i][4]);
            app.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media);
        }
        MusicUtils2.addToPlaylist(new long[] {3, 4, 1}, MusicUtils2.createPlaylist(app, "Evening", -1));
        System.out.println("library: " + tracks.length + " tracks under " + music);
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
