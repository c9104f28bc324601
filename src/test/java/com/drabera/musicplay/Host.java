package com.drabera.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MediaScanner;
import standin.MediaStoreProvider;
import standin.SongSite;

/**
 * Does the Android host's part that Robolectric leaves to the caller: the MediaStore and its
 * scanner, mounted storage, the song site, and MusicService, which it creates when the app first
 * starts it, hands each start intent to (parcelled, as the system does) and connects the app's
 * waiting flag-0 binds to.
 */
public class Host {
  public final Application app = app();
  public final ComponentName musicService = new ComponentName(app, MusicService.class);
  public ServiceController<MusicService> service;
  public SongSite site;
  private final List<ServiceConnection> connected = new ArrayList<ServiceConnection>();
  private int startId;

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  public Host() {
    // Serves MediaStore queries and inserts under the "media" authority.
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    // Scan broadcasts for file: uris reach MediaScanner.
    IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    scan.addDataScheme("file");
    app.registerReceiver(new MediaScanner(), scan);
    // Storage is reported as mounted, so the app can use external storage.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Robolectric then does not connect binds to MusicService itself. pump connects them to the
    // created service's binder.
    shadowOf(app).declareComponentUnbindable(musicService);
    // A deliberate unbind gets no onServiceDisconnected, as on a device.
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
  }

  /** Serves the catalogue folder as the song site, and sends the app's http there. */
  public void serve(File catalogue) throws IOException {
    site = new SongSite(catalogue);
    // All of the app's plain http goes through the proxy to the local site, whatever host it
    // names.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", Integer.toString(site.start()));
  }

  public void close() {
    if (site != null) {
      site.stop();
    }
  }

  /** Writes a file of size bytes. */
  public static File file(File folder, String name, int size) throws IOException {
    folder.mkdirs();
    File file = new File(folder, name);
    FileOutputStream out = new FileOutputStream(file);
    // The file holds size zero bytes.
    out.write(new byte[size]);
    out.close();
    return file;
  }

  public MainActivity activity;
  public ActivityController<MainActivity> screen;

  public MainActivity launch() {
    screen = Robolectric.buildActivity(MainActivity.class).setup();
    activity = screen.get();
    pump();
    return activity;
  }

  /** Submits the query in the search box and waits for its first page. */
  public void search(String query, int results) throws InterruptedException {
    activity.searchView.setQuery(query, true);
    // The search is done once the list has results items and the last requested index is results -
    // 1. For example, 3 results need index 2.
    await(() -> activity.songs.size() == results && activity.lastRequestedIndex == results - 1);
  }

  /** A view of the song list's row. */
  public View row(int position, int id) {
    // getChildAt counts visible rows, so position is relative to the first visible row.
    return activity.songListFragment.getListView().getChildAt(position).findViewById(id);
  }

  /** Waits until the service plays the song. */
  public void playing(String title) throws InterruptedException {
    // A duration above 0 shows that the song has been opened, not only selected.
    await(() -> activity.musicService != null
        && title.equals(activity.musicService.getCurrentSong().title)
        && activity.musicService.getDurationSeconds() > 0);
  }

  /** Taps the drawer's item. */
  public void drawer(int item) {
    ((ViewGroup) activity.findViewById(R.id.nav_view)).getChildAt(item).performClick();
    pump();
  }

  /** Opens My Tracks, granting the storage permission that it asks for. */
  public void myTracks() {
    drawer(1);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // Storage permission requests from My Tracks use request code 2.
    assertEquals(2, request.requestCode);
    shadowOf(app).grantPermissions(request.requestedPermissions);
    activity.onRequestPermissionsResult(2, request.requestedPermissions,
        new int[] { PackageManager.PERMISSION_GRANTED });
    pump();
  }

  /** Delivers what the app asked of the host so far, then runs the main looper. */
  public void pump() {
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      // Binds appear here too, with no action. They are connected below rather than started.
      if (intent.getAction() == null) {
        continue; // a bind
      }
      if (service == null) {
        // The service is created only by the first start, not by a bind.
        service = Robolectric.buildService(MusicService.class).create();
      }
      // A parcel round trip, so the service receives a copy and Song extras go through their
      // Parcelable code. The class loader set below lets those extras be read back.
      Parcel parcel = Parcel.obtain();
      intent.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      Intent copy = Intent.CREATOR.createFromParcel(parcel);
      parcel.recycle();
      copy.setExtrasClassLoader(MusicService.class.getClassLoader());
      // Start ids count up from 1 across the Host's life.
      service.get().onStartCommand(copy, 0, ++startId);
      // A service that stopped itself is destroyed. Its connections are forgotten, so a new
      // service connects them again.
      if (shadowOf(service.get()).isStoppedBySelf()) {
        service.destroy();
        service = null;
        connected.clear();
      }
    }
    List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
    // Connections that the app has since unbound are dropped.
    connected.retainAll(bound);
    if (service != null) {
      IBinder binder = service.get().onBind(intent);
      for (ServiceConnection connection : bound) {
        // Each connection is connected once per service.
        if (!connected.contains(connection)) {
          connected.add(connection);
          connection.onServiceConnected(musicService, binder);
        }
      }
    }
    // Runs the main-thread work that the steps above posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The system keeps a copy of a PendingIntent's intent, so that the app may change its own
   * afterwards; Robolectric keeps the app's object. Registered in robolectric.properties.
   */
  @Implements(PendingIntent.class)
  public static class CopiedPendingIntent extends ShadowPendingIntent {
    @Implementation protected static PendingIntent getService(Context context, int requestCode,
        Intent intent, int flags) {
      // The intent is copied, so later changes to the app's own intent leave the pending one
      // unchanged.
      return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
    }
  }

  /** Pumps until the condition holds, for ten seconds at most. */
  public void await(BooleanSupplier condition) throws InterruptedException {
    // 1000 rounds of 10 ms is about ten seconds, plus the time each pump takes.
    for (int i = 0; i < 1000; i++) {
      pump();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(10);
    }
    fail("timed out");
  }
}
