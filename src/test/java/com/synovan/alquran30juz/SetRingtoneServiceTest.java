/*
 * Runs SetRingtoneService on the first Audio56072 track with the notification type and checks the
 * result through the platform. The default notification sound must read back byte for byte as the
 * track's asset. Its media row must be flagged as a notification and lie under the notifications
 * directory. The last broadcast must be RINGTONE_SET.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    @Test
    public void anAssetBecomesTheDefaultSoundOfItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Playlist playlist = new PlaylistBuilder(app).setId("Audio56072/playlist_435917_471643_56072")
                .setTracks(app, R.array.Audio56072_track_files, R.array.Audio56072_track_titles,
                        R.array.Audio56072_track_descriptions, R.array.Audio56072_track_types).build();
        AudioItem item = playlist.getItem(0);
        // The service takes the item, the playlist's audio folder and the ringtone type as three
        // extras named under the service's own name.
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder())
                .putExtra("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // handleIntent runs the work on the test thread, so its results can be read right after it
        // returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();

        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        // the default sound of the type reads back as the asset's bytes
        InputStream asset = app.getAssets().open("Audio56072/" + item.getUri());
        InputStream set = app.getContentResolver().openInputStream(sound);
        assertArrayEquals(asset.readAllBytes(), set.readAllBytes());
        asset.close();
        set.close();
        // Two columns are requested, and they are read back as indexes 0 and 1.
        Cursor row = app.getContentResolver().query(sound,
                new String[] {MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        assertTrue(row.getString(1).startsWith(android.os.Environment.DIRECTORY_NOTIFICATIONS));
        row.close();
        // Broadcasts are not cleared before the run, so only the last one is checked.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET",
                broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
