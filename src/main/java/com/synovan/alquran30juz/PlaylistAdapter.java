package com.synovan.alquran30juz;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Rows of a screen's playlist, one per track, in playlist order: title, description, a marker on
 * the current track and the track's download state. Each row's action button opens the row menu
 * (context-menu groups 11 to 19, item id = row position) and hands the chosen item to the
 * activity's onContextItemSelected, where the long-press menu's items go too.
 */
public class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {

    private final Activity activity;
    private final int rowLayoutResId;
    private Playlist playlist;
    private AudioCache cache;

    public PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutResId) {
        this.activity = activity;
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public void setCache(AudioCache cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * The AudioItem at that playlist index, or null outside the playlist.
     */
    @Override
    public Object getItem(int position) {
        return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(rowLayoutResId, parent, false);
        }
        AudioItem item = (AudioItem) getItem(position);
        TextView titleView = row.findViewById(R.id.row_title);
        TextView descriptionView = row.findViewById(R.id.row_description);
        TextView cacheStateView = row.findViewById(R.id.row_cache_state);
        View marker = row.findViewById(R.id.row_current_marker);
        View actions = row.findViewById(R.id.row_actions);
        if (item != null) {
            titleView.setText(item.getTitle());
            descriptionView.setText(item.getDescription());
            int label = cache != null ? getCacheLabel(item.getUri()) : 0;
            if (label != 0) {
                cacheStateView.setText(label);
                cacheStateView.setVisibility(View.VISIBLE);
            } else {
                cacheStateView.setVisibility(View.GONE);
            }
        }
        marker.setVisibility(playlist.isCurrentTrack(position) ? View.VISIBLE : View.INVISIBLE);
        actions.setTag(Integer.valueOf(position));
        actions.setOnClickListener(this);
        return row;
    }

    // A finished download shows as downloaded whatever playback mark the entry carries
    private int getCacheLabel(String uri) {
        if (cache.isCached(uri)) {
            return R.string.cache_state_downloaded;
        }
        switch (cache.getStatus(uri)) {
            case QUEUED:
                return R.string.cache_state_queued;
            case DOWNLOADING:
                return R.string.cache_state_downloading;
            case CANCELLED:
                return R.string.cache_state_cancelled;
            case ERROR:
                return R.string.cache_state_error;
            default:
                return 0;
        }
    }

    /**
     * The row's action button: opens the row menu under it.
     */
    @Override
    public void onClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        PopupMenu popup = new PopupMenu(activity, v);
        Menu menu = popup.getMenu();
        menu.add(14, position, 0, R.string.row_menu_play);
        menu.add(16, position, 0, R.string.row_menu_pause);
        menu.add(17, position, 0, R.string.row_menu_stop);
        menu.add(18, position, 0, R.string.row_menu_reset_position);
        menu.add(11, position, 0, R.string.row_menu_download_and_play);
        menu.add(12, position, 0, R.string.row_menu_download);
        menu.add(13, position, 0, R.string.row_menu_cancel_download);
        menu.add(19, position, 0, R.string.row_menu_delete_download);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return activity.onContextItemSelected(item);
            }
        });
        popup.show();
    }
}
