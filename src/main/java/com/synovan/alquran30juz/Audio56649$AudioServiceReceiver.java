/*
 * Turns the playback service's broadcasts into updates of the activity's controls. A state change
 * sets the play and pause buttons, the blinking, the seek bar and the title, then redraws the
 * list. A position change moves the seek bar and the time label. New now-playing text or an error
 * message becomes the title. Every broadcast is dropped unless the activity shows the playlist the
 * service plays, and the receiver works on the activity's fields directly through the reference
 * its constructor keeps.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio56649$AudioServiceReceiver extends BroadcastReceiver
{

    final Audio56649 audio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // This check runs before the action is looked at. So every action, errors included, is
        // ignored while no service is bound or the service is on another playlist.
        if (!audio.isPlayingCurrentPlaylist())
        {
            return;
        }
        if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(action))
        {
            String state = intent.getStringExtra("com.synovan.alquran30juz.extra.STATE");
            intent.getIntExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
            // PlaybackState.valueOf throws IllegalArgumentException for an unknown state name, and
            // NullPointerException when the STATE extra is missing.
            switch (PlaybackState.valueOf(state))
            {
            case Preparing:
                if (audio.audioService != null)
                {
                    audio.setTrackTitle(audio.audioService.getNowPlayingText());
                }
                audio.updatePlayPauseButtons(true);
                audio.stopTimeBlinking();
                if (audio.seekBar != null)
                {
                    audio.seekBar.setProgress(0);
                }
                audio.setCurrentTimeText("0:00");
                break;

            case Stopped:
                audio.resetProgress();
                audio.updatePlayPauseButtons(false);
                audio.stopTimeBlinking();
                // On stop the title is blanked unless it already reads no_track, so that label is
                // kept.
                if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
                {
                    audio.setTrackTitle("");
                }
                break;

            case Playing:
                audio.refreshSeekBar();
                audio.updatePlayPauseButtons(true);
                audio.stopTimeBlinking();
                break;

            case Paused:
                audio.updatePlayPauseButtons(false);
                audio.startTimeBlinking();
                break;

            default:
                break;
            }
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        } else
        if ("com.synovan.alquran30juz.broadcast.POSITION_CHANGED".equals(action))
        {
            if (audio.seekBar != null)
            {
                // The position goes raw to the seek bar and formatted to the label. Without a seek
                // bar, the label is not updated either.
                int position = intent.getIntExtra("com.synovan.alquran30juz.extra.SEEK_POSITION", 0);
                audio.seekBar.setProgress(position);
                audio.setCurrentTimeText(TimeFormatter.formatTime(position));
            }
        } else
        if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String nowPlayingText = intent.getStringExtra("com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT");
            String title;
            // Null or empty text shows no_track. A stopped service blanks the title unless it
            // already reads no_track, matching the Stopped case. Otherwise the text is shown as
            // sent.
            if (nowPlayingText == null || nowPlayingText.length() == 0)
            {
                title = audio.getString(R.string.no_track);
            } else
            if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
            {
                title = "";
            } else
            {
                title = nowPlayingText;
            }
            audio.setTrackTitle(title);
        } else
        if (!"com.synovan.alquran30juz.broadcast.TRACK_CHANGED".equals(action) && "com.synovan.alquran30juz.broadcast.ERROR".equals(action))
        {
            // A missing message leaves the title as it was. TRACK_CHANGED falls through every
            // branch and changes nothing.
            String message = intent.getStringExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE");
            if (message != null)
            {
                audio.setTrackTitle(message);
            }
        }
    }

    public Audio56649$AudioServiceReceiver(Audio56649 audio56649)
    {
        super();
        audio = audio56649;
    }
}
