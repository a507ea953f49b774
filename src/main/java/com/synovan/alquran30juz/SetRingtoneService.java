package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound. The track is registered with
 * MediaStore as a file of the public Ringtones, Notifications or Alarms folder, copied there and
 * set through RingtoneManager; the result is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        String result = "com.synovan.alquran30juz.SetRingtoneService.ERROR";
        try {
            String folderName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            String name = Uri.parse(item.getUri()).getLastPathSegment();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // Up to Android 9 the row names the file in the public folder; from Android 10 on
            // MediaStore places it in that folder itself. Either way it is written through the row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(folderName);
                dir.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
            }
            Uri ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (ringtoneUri != null) {
                // An asset from the playlist's folder; a remote track from its downloaded copy
                // when there is one, else from the network
                File cached = item.isAsset() ? null : new File(new AudioCacheMap().createPath(item.getUri()));
                InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                        : cached.exists() ? new FileInputStream(cached) : new URL(item.getUri()).openStream();
                OutputStream out = getContentResolver().openOutputStream(ringtoneUri);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
                RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
                result = "com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET";
            }
        } catch (IOException e) {
            // reported as ERROR
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }
}
