/*
 * Keeps one mutable CacheItem per source URI in a HashMap. Lookups on an unknown URI answer from
 * CacheItem.empty() without adding it, while every per-URI setter first creates the entry through
 * entry. Only setState calls the listener, and only on a real change. The entries go out in two
 * matching layouts, writeTo/readFrom for files and writeToParcel/CREATOR for intents, each a count
 * followed by key, path, state name, cached flag and progress.
 */
package com.synovan.alquran30juz;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The AudioCache kept in memory. Its methods are synchronized, as the refresh tasks use it from
 * background threads. It travels to AudioCacheSaver and back from AudioCacheLoader as a Parcelable,
 * without its listener; the cache file holds the same entries (writeTo / readFrom).
 */
public class AudioCacheMap implements AudioCache, Parcelable
{
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Neither writeTo nor writeToParcel writes this, so a loaded or unparcelled map starts with no
	 * listener.
	 */
	private CacheListener listener;

	public AudioCacheMap()
	{
		super();
	}

	// Setters add the entry when the key is new.
	private CacheItem entry(String fromUri)
	{
		// Not synchronized itself: its callers are the synchronized setters, or readFrom and
		// CREATOR filling a map that no other thread has yet.
		CacheItem item = items.get(fromUri);
		if( item == null )
		{
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		// Unknown URIs are not inserted, so contains stays false after any getter.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean contains(String fromUri)
	{
		return items.containsKey(fromUri);
	}

	@Override
	public synchronized boolean isCached(String fromUri)
	{
		return getItem(fromUri).cached;
	}

	@Override
	public synchronized CacheState getStatus(String fromUri)
	{
		return getItem(fromUri).state;
	}

	@Override
	public synchronized String getPath(String fromUri)
	{
		return getItem(fromUri).path;
	}

	@Override
	public String getFileName(String fromUri)
	{
		// Only the last name element, so /cache/audio/1f_a.mp3 gives 1f_a.mp3; getPath takes the
		// lock.
		return new File(getPath(fromUri)).getName();
	}

	@Override
	public String getCacheDirectory()
	{
		// The Context is the one AppInitializer keeps: the map is built in a Service constructor.
		return new File(AppInitializer.context.getCacheDir(), "audio").getAbsolutePath();
	}

	@Override
	public synchronized void setState(String fromUri, CacheState state)
	{
		CacheItem item = entry(fromUri);
		// Setting the state the entry already has notifies no one.
		if( item.state != state )
		{
			item.state = state;
			if( listener != null )
				listener.onStateChanged(fromUri, state);
		}
	}

	@Override
	public synchronized void setProgress(String fromUri, int downloaded, CacheState state)
	{
		// Progress is stored before setState, so a listener that reads the item sees the new
		// count.
		entry(fromUri).progress = downloaded;
		setState(fromUri, state);
	}

	@Override
	public synchronized void setProgress(String fromUri, int downloaded)
	{
		entry(fromUri).progress = downloaded;
	}

	@Override
	public synchronized void setCompleted(String fromUri, boolean completed)
	{
		entry(fromUri).cached = completed;
	}

	@Override
	public synchronized void setPath(String fromUri, String path)
	{
		// A null path is stored as "", since writeUTF in writeTo throws NullPointerException on
		// null.
		entry(fromUri).path = path != null ? path : "";
	}

	@Override
	public synchronized void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public String createPath(String fromUri)
	{
		// The hash keeps apart files of the same name from different hosts or folders.
		return new File(getCacheDirectory(),
			Integer.toHexString(fromUri.hashCode()) + "_" + Uri.parse(fromUri).getLastPathSegment()).getAbsolutePath();
	}

	final synchronized void writeTo(DataOutputStream out) throws IOException
	{
		// readFrom reads the fields back in this exact order, so changing one side breaks files
		// already saved.
		out.writeInt(items.size());
		for( Map.Entry<String, CacheItem> entry : items.entrySet() )
		{
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.state.name());
			out.writeBoolean(item.cached);
			out.writeInt(item.progress);
		}
	}

	static AudioCacheMap readFrom(DataInputStream in) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap();
		// A count of 0 or less yields an empty map.
		for( int remaining = in.readInt(); remaining > 0; remaining-- )
		{
			String fromUri = in.readUTF();
			CacheItem item = map.entry(fromUri);
			item.path = in.readUTF();
			item.state = CacheState.valueOf(in.readUTF());
			item.cached = in.readBoolean();
			item.progress = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(items.size());
		for( Map.Entry<String, CacheItem> entry : items.entrySet() )
		{
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			out.writeString(item.state.name());
			// cached goes out as 1 or 0, and createFromParcel reads any non-zero value as true.
			out.writeInt(item.cached ? 1 : 0);
			out.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map = new AudioCacheMap();
			for( int remaining = in.readInt(); remaining > 0; remaining-- )
			{
				CacheItem item = map.entry(in.readString());
				item.path = in.readString();
				item.state = CacheState.valueOf(in.readString());
				item.cached = in.readInt() != 0;
				item.progress = in.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
