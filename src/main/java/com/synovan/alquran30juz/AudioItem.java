package com.synovan.alquran30juz;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. It is Parcelable and not Serializable, so putExtra(String, item) and
 * putParcelable pick the Parcelable overloads. The uri is a path inside the playlist's audio
 * folder for an asset, and a URL otherwise; it is also the track's key in the audio cache.
 */
public class AudioItem implements Parcelable {

    // The item compared against when the service is on another playlist.
    private static final AudioItem EMPTY = new AudioItem("", "", "", StreamType.ASSET);

    final String uri;
    final String title;
    final String description;
    final StreamType streamType;

    AudioItem(String uri, String title, String description, StreamType streamType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.streamType = streamType;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two nulls are the same, a null and an item are not. Items are the same when uri,
     * title, description and kind all match.
     */
    public static boolean areSame(AudioItem item1, AudioItem item2) {
        if (item1 == item2) {
            return true;
        }
        return item1 != null && item2 != null && TextUtils.equals(item1.uri, item2.uri)
                && TextUtils.equals(item1.title, item2.title)
                && TextUtils.equals(item1.description, item2.description)
                && item1.streamType == item2.streamType;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The track arrays carry no language, track type or comment, so the three optional parts of
     * the share text are always absent.
     */
    public String getLanguage() {
        return null;
    }

    public String getTrackType() {
        return null;
    }

    public String getComment() {
        return null;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public boolean isAsset() {
        return streamType == StreamType.ASSET;
    }

    /**
     * Only a remote audio file can go into the cache; assets are local and live streams never end.
     */
    public boolean isDownloadable() {
        return streamType == StreamType.URL;
    }

    /**
     * A remote URL is worth appending to the share text; an asset path is not.
     */
    public boolean hasPublicUri() {
        return ! streamType.isLocal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uri);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(streamType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel parcel) {
            return new AudioItem(parcel.readString(), parcel.readString(), parcel.readString(),
                    StreamType.valueOf(parcel.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
