/*
 * Tests AudioCacheService through the intents the screens send it and its bound methods, against a
 * real AudioHost serving files from a temporary folder. The service hands work to FileDownloader,
 * AudioCacheLoader and AudioCacheSaver by starting them; deliver takes each such intent from the
 * application's started-service queue and passes it to an instance made here, after a parcel round
 * trip like the one between processes. Work finishes off the main thread, so until polls the main
 * looper before asserting a condition.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import audiohost.AudioHost;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offline cache as the screens drive it: intents to AudioCacheService and its bound API. The
 * intents it starts are handed to FileDownloader, AudioCacheLoader and AudioCacheSaver here, as
 * the device would do.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	/**
	 * The extra under which DOWNLOAD and DELETE intents carry the source URL.
	 */
	private static final String FROM_URI = "com.synovan.alquran30juz.extra.FROM_URI";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private AudioHost host;
	private AudioCacheService service;
	private FileDownloader downloader;
	/**
	 * Each onStartCommand, direct or through deliver, gets the next start id from this counter.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		AppInitializer.onCreate(app);
		host = new AudioHost(folder.getRoot()).start(0);
		Intent bind = new Intent(app, AudioCacheService.class);
		// The service is taken from its own LocalBinder, as a bound screen would get it.
		LocalBinder binder = (LocalBinder) Robolectric.buildService(AudioCacheService.class, bind).create().get().onBind(bind);
		service = (AudioCacheService) binder.getService();
		downloader = Robolectric.buildService(FileDownloader.class).create().get();
	}

	@After
	public void tearDown()
	{
		host.stop();
	}

	private void until(BooleanSupplier done) throws InterruptedException
	{
		// At most 1000 rounds of looper idling and 10 ms sleep, about ten seconds; the assertion
		// after the loop fails the test if the condition is still false.
		for( int i = 0; i < 1000 && !done.getAsBoolean(); i++ )
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Hands the next intent the app started to target, parcelled as on a device. */
	private void deliver(Service target) throws InterruptedException
	{
		until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent sent = shadowOf(app).getNextStartedService();
		// The intent must be addressed to target's class, so a test fails when the service starts
		// some other component.
		assertEquals(target.getClass().getName(), sent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Only what survives parceling reaches the target, as on a device.
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without the target's class loader, app-defined Parcelable extras could not be read back.
		intent.setExtrasClassLoader(target.getClassLoader());
		target.onStartCommand(intent, 0, ++startId);
	}

	private String download(String name, int size) throws Exception
	{
		// A file of that many zero bytes is what the server sends for the name.
		Files.write(new File(folder.getRoot(), name).toPath(), new byte[size]);
		String url = host.url(name);
		// The service answers DOWNLOAD by starting FileDownloader, which deliver then runs.
		service.onStartCommand(new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD").putExtra(FROM_URI, url), 0, ++startId);
		deliver(downloader);
		return url;
	}

	@Test
	public void downloadThenDeleteTheFile() throws Exception
	{
		final String url = download("a.mp3", 20000);
		until(() -> service.getStatus(url) == CacheState.DOWNLOADED);
		final File file = new File(service.getPath(url));
		assertTrue(service.isCached(url));
		// All 20000 bytes must reach the cached file.
		assertEquals(20000, file.length());

		// DELETE returns the entry to READY and removes the file.
		service.onStartCommand(new Intent("com.synovan.alquran30juz.AudioCache.action.DELETE").putExtra(FROM_URI, url), 0, ++startId);
		until(() -> service.getStatus(url) == CacheState.READY);
		assertFalse(file.exists());
		assertFalse(service.isCached(url));
	}

	@Test
	public void unacceptableMimeTypeEndsInError() throws Exception
	{
		// A page with an .html name must end in ERROR with no file left behind.
		final String url = download("page.html", 100);
		until(() -> service.getStatus(url) == CacheState.ERROR);
		assertFalse(new File(service.getPath(url)).exists());
	}

	@Test
	public void cancelDuringDownloadEndsCancelled() throws Exception
	{
		// With 50 ms per chunk a 400000-byte file stays DOWNLOADING long enough to be cancelled.
		host.setChunkDelayMillis(50);
		final String url = download("b.mp3", 400000);
		until(() -> service.getStatus(url) == CacheState.DOWNLOADING);
		service.cancelDownload(url);
		// cancelDownload starts a second intent to the downloader, which must end the state in
		// CANCELLED with no file.
		deliver(downloader);
		until(() -> service.getStatus(url) == CacheState.CANCELLED);
		assertFalse(new File(service.getPath(url)).exists());
	}

	@Test
	public void switchingCacheSavesTheFirstAndLoadsItBack() throws Exception
	{
		AudioCacheLoader loader = Robolectric.buildService(AudioCacheLoader.class).create().get();
		AudioCacheSaver saver = Robolectric.buildService(AudioCacheSaver.class).create().get();
		String url = host.url("c.mp3");

		// The first request only loads; the entry set afterwards lives in A_cache.dat.
		service.requestCache("A_cache.dat");
		deliver(loader);
		until(() -> "A_cache.dat".equals(service.cacheFileName));
		service.setPath(url, "/somewhere/c.mp3");
		service.setCompleted(url, true);
		service.setState(url, CacheState.DOWNLOADED);

		service.requestCache("B_cache.dat");
		// Switching saves the current cache before loading the named one, so the saver is
		// delivered before the loader.
		deliver(saver);
		deliver(loader);
		until(() -> "B_cache.dat".equals(service.cacheFileName));
		assertFalse(service.contains(url));

		service.requestCache("A_cache.dat");
		deliver(saver);
		deliver(loader);
		until(() -> "A_cache.dat".equals(service.cacheFileName));
		// Loading A again brings back the entry with its path and DOWNLOADED state.
		assertTrue(service.isCached(url));
		assertEquals("/somewhere/c.mp3", service.getPath(url));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(url));
	}
}
