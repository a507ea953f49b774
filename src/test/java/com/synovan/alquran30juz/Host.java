package com.synovan.alquran30juz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import audiohost.AudioHost;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part, for the tests and the start: Robolectric records startService and bindService
 * but runs no service. This starts the app's services when an intent or a bind needs them, hands
 * them the intents the app started, answers the screens' binds with the service's own binder, and
 * is the media decoder (every source plays for a minute; asset tags are what tags() said). Its
 * external storage is mounted. Background tasks run at execute and their results reach the main
 * thread at the next deliver(); an IntentService handles each intent at once and ends.
 */
final class Host {

    /** Length of every piece of media the player opens. */
    static final int DURATION_MILLIS = 60000;

    // The intents the screens bind with, and the service that answers each (WIRING.md): the START
    // actions only bind; a play before the first bind binds with the PLAY intent it also starts.
    // AudioService binds the cache itself when it is created, so the cache is answered first.
    private static final Object[][] BINDS = {
            {"com.synovan.alquran30juz.AudioCache.action.START", AudioCacheService.class},
            {"com.synovan.alquran30juz.audio.action.START", AudioService.class},
            {"com.synovan.alquran30juz.audio.action.PLAY", AudioService.class},
    };

    final Application app = RuntimeEnvironment.getApplication();
    /** What the player was given to play, in order. */
    final List<DataSource> played = new ArrayList<DataSource>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private int startId;

    Host() {
        // On a device unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(DURATION_MILLIS, 0);
        });
        // An asset's descriptor is known by the file it opens and its offset there.
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd) + "@" + offset);
    }

    /** The running service of that class, created the first time it is needed. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            services.put(serviceClass.getName(), controller);
        }
        return (T) controller.get();
    }

    /** Starts the screen as the launcher does, with its binds answered, and delivers what it started. */
    <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        for (Object[] bind : BINDS) {
            Class<? extends Service> serviceClass = ((Class<?>) bind[1]).asSubclass(Service.class);
            Intent intent = new Intent((String) bind[0], null, app, serviceClass);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, serviceClass), service(serviceClass).onBind(intent));
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        deliver();
        return controller;
    }

    /** Turns the device: the screen is made again in landscape from its saved state. */
    <T extends Activity> T rotate(ActivityController<T> controller) {
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        deliver();
        return controller.get();
    }

    /**
     * Turns the device while the track info of that row is still being read. The device shows the
     * screens' "getting track info" dialog (3) again before anything else runs; Robolectric keeps no
     * managed dialogs across re-creation, so that is done here.
     */
    <T extends ListActivity> T rotateWhileTrackInfoLoads(ActivityController<T> controller, int position) {
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        longPressRow(controller.get(), position, 6);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        controller.get().showDialog(3);
        deliver();
        return controller.get();
    }

    /** Leaves the screen and comes back; meanwhile the system clears that track's file from the cache folder. */
    void comeBackWithoutFile(ActivityController<? extends Activity> controller, String uri) {
        controller.pause().stop();
        new File(service(AudioCacheService.class).getPath(uri)).delete();
        controller.restart().resume();
        deliver();
    }

    /** Runs the main thread and hands each intent the app started to its service, until all is done. */
    void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent;
        while ((sent = shadowOf(app).getNextStartedService()) != null) {
            if (!isBind(sent)) {
                start(sent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean isBind(Intent intent) {
        return intent.getAction() != null && intent.getAction().endsWith(".action.START");
    }

    // Across the process boundary an intent travels as a parcel; an IntentService runs it and ends
    private void start(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            intent.setExtrasClassLoader(serviceClass.getClassLoader());
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else {
                service(serviceClass);
                services.get(serviceClass.getName()).withIntent(intent).startCommand(0, ++startId);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of a list row as shown; the list is scrolled to it first when it is off the screen. */
    static View row(ListActivity screen, int position) {
        ListView list = screen.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text of a view of a row as shown, or null when it is hidden. */
    static String rowText(ListActivity screen, int position, int viewId) {
        View view = row(screen, position).findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /** The text of a view of the screen. */
    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** The text of a view of a dialog. */
    static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** The drawable an image of the screen was made from. */
    static int icon(Activity screen, int viewId) {
        return shadowOf(((ImageView) screen.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** A tap on a row. */
    void tapRow(ListActivity screen, int position) {
        ListView list = screen.getListView();
        list.performItemClick(row(screen, position), position, list.getItemIdAtPosition(position));
        deliver();
    }

    /** A tap on a view of the screen, e.g. a music control. */
    void click(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        deliver();
    }

    /** Picks an options-menu item (a submenu's item too). */
    void option(Activity screen, int itemId) {
        screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
        deliver();
    }

    /** Long-presses a row and picks the context-menu item of that group. */
    void longPressRow(ListActivity screen, int position, int groupId) {
        screen.getListView().showContextMenuForChild(row(screen, position));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getGroupId() == groupId) {
                shadowOf(menu).clickOnItem(i);
                deliver();
                return;
            }
        }
        throw new AssertionError("no context-menu item of group " + groupId);
    }

    /** Opens a row's action menu and picks the item of that group. */
    void rowMenu(ListActivity screen, int position, int groupId) {
        row(screen, position).findViewById(R.id.row_actions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                deliver();
                return;
            }
        }
        throw new AssertionError("no row-menu item of group " + groupId);
    }

    /** Lets that much time pass on the main thread. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the screen's elapsed time is shown and hidden in turn, every half second. */
    static boolean timeBlinks(Activity screen) {
        View time = screen.findViewById(R.id.time_current);
        int before = time.getVisibility();
        idleFor(500);
        int after = time.getVisibility();
        idleFor(500);
        return after != before && time.getVisibility() == before;
    }

    /** The actions broadcast so far that begin with prefix, without it. */
    List<String> broadcasts(String prefix) {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(prefix)) {
                actions.add(intent.getAction().substring(prefix.length()));
            }
        }
        return actions;
    }

    /** Writes count audio files 001.mp3, 002.mp3... into the folder and serves them (and lists of them) at that port. */
    static AudioHost serve(File folder, int count, int port) throws IOException {
        for (int i = 1; i <= count; i++) {
            addAudioFile(folder, String.format("%03d.mp3", i));
        }
        return new AudioHost(folder).start(port);
    }

    /** Writes an audio file of 3000 bytes into the folder. */
    static void addAudioFile(File folder, String name) throws IOException {
        Files.write(new File(folder, name).toPath(), new byte[3000]);
    }

    /** The tags the decoder finds in a bundled track, e.g. tags("Audio56072/078.wav", ...). */
    void tags(String assetPath, String artist, String album, String year) throws IOException {
        AssetFileDescriptor fd = app.getAssets().openFd(assetPath);
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        fd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    private static String pathOf(FileDescriptor fd) {
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
        } catch (Exception e) {
            return fd.toString();
        }
    }
}
