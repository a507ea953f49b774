/*
 * Drives each playlist manager IntentService directly under Robolectric and checks which
 * broadcasts it sends. The first test puts an empty shell playlist in the manager's static slot
 * and expands it from the screen's resource arrays with saving on. It then clears the slot, loads
 * the saved file back, and loads again, first with a 1 ms age limit and then with a missing file
 * name. The second test covers a truncated JSON file, an EXPAND without its files array, and a
 * CANCEL delivered ahead of an EXPAND. Action and extra names are built from each manager's two
 * prefixes.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

/**
 * The nine managers as the screens drive them: EXPAND of a shell with the screen's four array ids
 * and SAVE_AFTER_EXPANDING, a LOAD of the saved file, then a stale and a missing file; and how
 * a broken file, a missing array id and an early cancel end.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * This is the package prefix shared by eight of the nine managers' action and extra names.
     */
    private static final String SYNOVAN = "com.synovan.alquran30juz.";
    // manager, prefix of its actions and broadcasts, prefix of its extras, screen whose arrays it expands
    private static final Object[][] MANAGERS = {
            {Audio56070_PlaylistManager.class, SYNOVAN + "Audio56070", SYNOVAN, "Audio56070"},
            {Audio56072_PlaylistManager.class, SYNOVAN + "Audio56072", SYNOVAN, "Audio56072"},
            // no screen of its own, and its strings were left as they are
            {Audio56073_PlaylistManager.class, "com.example.alquran30juz.Audio56073", "com.example.alquran30juz.", "Audio54963"},
            {Audio56074_PlaylistManager.class, SYNOVAN + "Audio56074", SYNOVAN, "Audio56074"},
            {Audio56075_PlaylistManager.class, SYNOVAN + "Audio56075", SYNOVAN, "Audio56075"},
            {Audio56076_PlaylistManager.class, SYNOVAN + "Audio56076", SYNOVAN, "Audio56076"},
            {Audio56077_PlaylistManager.class, SYNOVAN + "Audio56077", SYNOVAN, "Audio56077"},
            {Audio56649_PlaylistManager.class, SYNOVAN + "Audio56649", SYNOVAN, "Audio56649"},
            {Audio56698_PlaylistManager.class, SYNOVAN + "Audio56698", SYNOVAN, "Audio56698"},
    };

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void expandSaveLoadStaleAndMissing() throws Exception {
        for (Object[] manager : MANAGERS) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> service = (Class<? extends IntentService>) manager[0];
            // For Audio56070 this gives com.synovan.alquran30juz.Audio56070.PlaylistManager., so
            // the expand action is that prefix followed by action.EXPAND.
            String prefix = manager[1] + ".PlaylistManager.";
            // Extra names carry no screen part, e.g.
            // com.synovan.alquran30juz.PlaylistManager.extra.FILENAME is the same for all eight
            // managers under that package.
            String extra = manager[2] + "PlaylistManager.extra.";
            String screen = (String) manager[3];
            // Each manager saves to a file named after itself, e.g.
            // Audio56070_PlaylistManager.json.
            String file = service.getSimpleName() + ".json";
            String[] titles = app.getResources().getStringArray(array(screen + "_track_titles"));

            // EXPAND fills the playlist already sitting in the manager's static slot, so the shell
            // must be set first; the id check below confirms that the same playlist came back
            // filled.
            Playlist shell = shell(screen);
            shared(service, "set", shell);
            Intent expand = new Intent(prefix + "action.EXPAND")
                    .putExtra(extra + "FILES_RES_ID", array(screen + "_track_files"))
                    .putExtra(extra + "TITLES_RES_ID", array(screen + "_track_titles"))
                    .putExtra(extra + "DESCRIPTIONS_RES_ID", array(screen + "_track_descriptions"))
                    .putExtra(extra + "TRACK_TYPES_RES_ID", array(screen + "_track_types"))
                    .putExtra(extra + "FILENAME", file)
                    .putExtra(extra + "SAVE_AFTER_EXPANDING", true);
            // There must be exactly two broadcasts, with expanded coming before saved.
            assertEquals(service.getName(), Arrays.asList(prefix + "broadcast.PLAYLIST_EXPANDED",
                    prefix + "broadcast.PLAYLIST_SAVED"), handle(service, expand));
            Playlist expanded = shared(service, "get", null);
            assertEquals(shell.getId(), expanded.getId());
            // The size must equal the number of titles, and the last item's title must match the
            // last array entry, which catches a track lost at the end.
            assertEquals(titles.length, expanded.size());
            assertEquals(titles[titles.length - 1], expanded.getItem(titles.length - 1).getTitle());

            // Clearing the slot means only the LOAD below can put a playlist back.
            shared(service, "set", null);
            Intent load = new Intent(prefix + "action.LOAD").putExtra(extra + "FILENAME", file);
            assertEquals(Arrays.asList(prefix + "broadcast.PLAYLIST_LOADED"), handle(service, load));
            assertTrue(service.getName(), expanded.sameContent(shared(service, "get", null)));

            // Sleeping 5 ms makes the saved file older than the 1 ms age limit set next, so the
            // same load must now report STALE.
            Thread.sleep(5);
            load.putExtra(extra + "MAX_AGE_MILLISECS", 1L);
            assertNotLoaded(service, load, prefix, extra, "STALE");
            // The age limit stays set, so a missing file must report NOT_FOUND rather than STALE.
            load.putExtra(extra + "FILENAME", "missing.json");
            assertNotLoaded(service, load, prefix, extra, "NOT_FOUND");
        }
    }

    @Test
    public void unreadableFileCancelBeforeExpandAndMissingArraysEachEndOnce() throws Exception {
        for (Object[] manager : MANAGERS) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> service = (Class<? extends IntentService>) manager[0];
            String prefix = manager[1] + ".PlaylistManager.";
            String extra = manager[2] + "PlaylistManager.extra.";
            String screen = (String) manager[3];

            // A JSON object cut off after its first key cannot be parsed, so LOAD must end in
            // ERROR_LOADING.
            Writer writer = new OutputStreamWriter(app.openFileOutput("broken.json", Context.MODE_PRIVATE), "UTF-8");
            writer.write("{\"id\": ");
            writer.close();
            Intent load = new Intent(prefix + "action.LOAD").putExtra(extra + "FILENAME", "broken.json");
            assertNotLoaded(service, load, prefix, extra, "ERROR_LOADING");

            shared(service, "set", shell(screen));
            // the screens send all four array ids; this one lacks its files
            Intent expand = new Intent(prefix + "action.EXPAND")
                    .putExtra(extra + "TITLES_RES_ID", array(screen + "_track_titles"))
                    .putExtra(extra + "DESCRIPTIONS_RES_ID", array(screen + "_track_descriptions"))
                    .putExtra(extra + "TRACK_TYPES_RES_ID", array(screen + "_track_types"));
            // Without a files array id, the expand must end with a single ERROR_EXPANDING
            // broadcast.
            assertError(service, Robolectric.buildIntentService(service, expand).create(), extra, "ERROR_EXPANDING");

            // a cancel handled before the expansion it stops
            IntentServiceController<? extends IntentService> cancelled = Robolectric.buildIntentService(service, expand).create();
            // The cancel is sent to the same instance that holds the expand intent; a second
            // buildIntentService call would create a separate instance.
            cancelled.get().onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
            assertError(service, cancelled, extra, "CANCELLED_EXPANDING");
        }
    }

    /**
     * Clears the recorded broadcasts, runs the controller's own intent, and requires exactly one
     * broadcast whose STATUS extra equals the given status, so ending twice would fail.
     */
    private void assertError(Class<? extends IntentService> service, IntentServiceController<? extends IntentService> controller,
            String extra, String status) {
        shadowOf(app).clearBroadcastIntents();
        controller.handleIntent();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(service.getName(), 1, broadcasts.size());
        assertEquals(service.getName(), status, broadcasts.get(0).getStringExtra(extra + "STATUS"));
    }

    /**
     * Requires the load to broadcast only PLAYLIST_NOT_LOADED. Because handle cleared the record
     * first, broadcast 0 is that one, and its STATUS extra is what gets compared.
     */
    private void assertNotLoaded(Class<? extends IntentService> service, Intent load, String prefix,
            String extra, String status) {
        assertEquals(Arrays.asList(prefix + "broadcast.PLAYLIST_NOT_LOADED"), handle(service, load));
        assertEquals(service.getName(), status,
                shadowOf(app).getBroadcastIntents().get(0).getStringExtra(extra + "STATUS"));
    }

    // Runs the intent on a new instance of the manager and returns the actions it broadcast
    private List<String> handle(Class<? extends IntentService> service, Intent intent) {
        // Without clearing, broadcasts from earlier iterations of the loop would be counted too.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        List<String> actions = new ArrayList<String>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            actions.add(broadcast.getAction());
        }
        return actions;
    }

    // The playlist a screen hands its manager before EXPAND: its id, no tracks yet
    private Playlist shell(String screen) {
        // The id carries the screen name in front, e.g. Audio56070/playlist_435917_471643_1; the
        // expand test requires it back unchanged.
        return new PlaylistBuilder(app).setId(screen + "/playlist_435917_471643_1")
                .setSortMode(PlaylistSortMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("test").build();
    }

    /**
     * Arrays are looked up by name at run time because the screen comes from the table; a name
     * that matches no array resource gives 0.
     */
    private int array(String name) {
        return app.getResources().getIdentifier(name, "array", app.getPackageName());
    }

    // The manager's static playlist, through setCurrentPlaylist/getCurrentPlaylist or setPlaylist/getPlaylist
    private static Playlist shared(Class<?> service, String verb, Playlist playlist) throws Exception {
        // Takes the first declared method with either name; setAccessible lets a private accessor
        // be called.
        for (Method method : service.getDeclaredMethods()) {
            if (method.getName().equals(verb + "CurrentPlaylist") || method.getName().equals(verb + "Playlist")) {
                method.setAccessible(true);
                // The method is invoked with a null receiver, so the accessor must be static; a
                // void setter returns null, which the cast lets through.
                return (Playlist) (verb.equals("set") ? method.invoke(null, playlist) : method.invoke(null));
            }
        }
        // The verb plus ter names the missing accessor, e.g. get gives getter.
        throw new AssertionError(service.getName() + " has no " + verb + "ter");
    }
}
