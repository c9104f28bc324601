/*
 * Runs the app's single screen, which has two song lists: remote search results and the device's
 * own music library. A submitted query is saved to a SQLite history table and fetched page by page
 * over HTTP. Each page is parsed from an HTML table into Song objects and appended to the shared
 * songs list, and scrolling near the end asks for the next page. In My Tracks mode the same list
 * is filled from MediaStore instead, and its row buttons delete files rather than download them.
 * Playback goes to MusicService through start intents and a binding, and a one-second Timer
 * refreshes the mini player from the bound service.
 */
package com.drabera.musicplay;

import common.SyncLock;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.q;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.a.f;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for drawer item selection, list scrolling, search text, seek bar drags, and
 * playback and seek callbacks. The public methods that take a View use the tapped view's parent to
 * find its list row, and that position indexes straight into songs.
 */
public class MainActivity extends f implements NavigationView.a_2,
    AbsListView.OnScrollListener,
    SearchView.OnQueryTextListener, SeekBar.OnSeekBarChangeListener,
    MusicService.PlaybackListener, PlayerFragment.PlayerSeekListener {

  /**
   * True while the local library is shown. In that mode onScroll switches swipe-to-refresh on and
   * off, and onFavouriteClick deletes a track instead of downloading it.
   */
  public boolean myTracksMode = false;
  Toolbar toolbar;
  LinearLayout backLayout;
  SwipeRefreshLayout refresher;
  TextView badgeView;

  /**
   * Backs the song list fragment: row positions, download progress and playing flags all index
   * into it. reloadSongs replaces the whole object, so it hands the new list to the fragment
   * itself.
   */
  ArrayList<Song> songs = null;

  MenuItem searchMenuItem;
  SearchView searchView;

  SongListFragment songListFragment = null;
  PlayerFragment playerFragment = null;

  /**
   * Holds the query after non-word runs become underscores, and it is the text sent in page
   * requests. lastQuery keeps the raw text for the toolbar title.
   */
  String currentQuery = "";
  String lastQuery = "";
  /**
   * Paging guard for requestSongPage: a request goes ahead only for start 0 or a start above this
   * value. MAX_VALUE at launch lets only the first page through, and each result sets it to the
   * last loaded index. For example, after 20 songs it is 19, so a request for 20 passes and then
   * sets it to 20. A repeat request for 20 is blocked until that page arrives.
   */
  int lastRequestedIndex = Integer.MAX_VALUE;
  /**
   * Stops onScroll from asking for more pages. It is set when a page comes back empty and when My
   * Tracks opens.
   */
  boolean exhausted = false;

  private boolean serviceBound = false;
  public MusicService musicService = null;
  /**
   * Set once the user taps play in the current list and cleared by a new search or a library
   * reload. While it is false, markPlayingSong does nothing and new result pages are not sent to
   * the service as a playlist.
   */
  private boolean playbackRequested = false;
  private final SyncLock lock = new SyncLock();

  /**
   * A cancelled java.util.Timer cannot schedule again, so startProgressTimer builds a new Timer
   * and task each time rather than reusing these.
   */
  private ProgressTimerTask timerTask;
  private Timer timer;

  private com.applovin.adview.d adController;
  private int adLaunchCount = 0;

  private Handler handler = new Handler();
  private Runnable progressTicker = new Runnable() {
    @Override public void run() {
      Log.d("update", "tick!");

      if (musicService != null) {
        int duration = musicService.getDurationSeconds();
        playerFragment.setPosition(musicService.getCurrentPositionSeconds());
        playerFragment.setDuration(duration);
        Song song = musicService.getCurrentSong();
        playerFragment.setSong(song);

        playerFragment.setPlaying(musicService.isPlaying());
      }

      handler.postDelayed(this, 1000);
    }
  };
  /**
   * Created in onCreate on the main thread, so runnables that ProgressTimerTask posts here run on
   * the UI thread.
   */
  private Handler uiHandler;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    a(toolbar);
    g().d(true);
    g().c(false);
    g().b(true);
    g().a(true);
    g().a(R.drawable.ic_stat_log11);

    backLayout = (LinearLayout) findViewById(R.id.back);

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

    android.support.v7.a.b_2 toggle = new android.support.v7.a.b_2(this, drawer,
        toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

    drawer.setDrawerListener(toggle);
    toggle.a();

    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // The second drawer item gets a custom action view, and its badge TextView shows the local
    // song count. It is updated after downloads, after deletes and when permission request 0 is
    // granted.
    MenuItem tracks = navigationView.getMenu().getItem(1);
    LinearLayout countLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nav_menu_item, null);
    badgeView = (TextView) countLayout.findViewById(R.id.nav_menu_item_badge);

    refresher = (SwipeRefreshLayout) findViewById(R.id.songs_list_refresher);

    tracks.setActionView(countLayout);
    // Swipe-to-refresh only means something for the local library, so it stays off until My Tracks
    // turns it on.
    refresher.setEnabled(false);

    songs = new ArrayList<Song>();
    // The helper must exist before loadSearchHistory, which reads through it on the next line.
    dbHelper = new AppDatabaseHelper(this);
    searchHistory = loadSearchHistory();

    historyFragment = new SearchHistoryFragment();
    songListFragment = new SongListFragment();
    // Gives the fragment an empty list so its adapter exists before the first search.
    songListFragment.setSongs(new ArrayList<Song>());

    SharedPreferences sp = getSharedPreferences("preferences", MODE_PRIVATE);
    timer = new Timer();
    timerTask = new ProgressTimerTask();
    uiHandler = new Handler();

    // Counts launches. Run 11 shows the rate dialog and jumps the count to 150; every other run
    // shows an interstitial. Counts are stored only while below 200, so a stored 199 becomes 200
    // at launch and is never saved. The count then sits at 199 and can never reach 11 again.
    int runCount = sp.getInt("runCount", 0);
    runCount++;

    Log.d("runs", Integer.toString(runCount) + " times");

    if (runCount == 11) {
      runCount = 150;
      showRateDialog();
    } else {
      showInterstitialAd();
    }

    if (runCount < 200) {
      SharedPreferences.Editor ed = sp.edit();
      ed.putInt("runCount", runCount);
      ed.commit();
    }
  }

  /**
   * Expanding the search item shows the history fragment and the extra menu group. Collapsing it
   * hides the group and puts the song list back.
   */
  @Override public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    menu.setGroupVisible(R.id.group1, false);
    searchMenuItem = menu.findItem(R.id.action_search);
    searchView = (SearchView) searchMenuItem.getActionView();

    q.a(searchMenuItem, new q.e() {
      @Override public boolean a(MenuItem item) {
        g().c(false);
        menu.setGroupVisible(R.id.group1, true);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, historyFragment);
        ft.commit();
        historyFragment.setHistory(searchHistory);

        return true;
      }

      @Override public boolean b(MenuItem item) {
        menu.setGroupVisible(R.id.group1, false);
        searchView.clearFocus();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, songListFragment);
        ft.commit();
        return true;
      }
    });

    // change search icon
    searchView.setIconifiedByDefault(false);
    // getIdentifier looks up the framework's own id for the search button so its image can be
    // replaced; this id is not part of the app's R class.
    int searchIconId = getResources().getIdentifier("android:id/search_button", null, null);
    ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
    searchIcon.setImageResource(R.drawable.search);
    setSearchIcon(searchView, R.drawable.ic_stat_log11);

    // Starts with the search item collapsed, so the song list is what shows first.
    searchMenuItem.collapseActionView();
    searchView.setOnQueryTextListener(this);

    return true;
  }

  public void setSearchIcon(SearchView searchView, int resourceId) {
    // change search mag icon
    int searchMagId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
    ImageView magImage = (ImageView) searchView.findViewById(searchMagId);
    magImage.setImageResource(resourceId);
  }

  /**
   * Passing true for submit sends the text through onQueryTextSubmit, so a history pick is saved
   * and searched just like typed text.
   */
  public void submitQuery(String query) {
    searchView.setQuery(query, true);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.action_search_button) {
      // Resubmits whatever is in the search field, which runs onQueryTextSubmit again.
      searchView.setQuery(searchView.getQuery(), true);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Handles the drawer choice by item id, and every branch ends by closing the drawer.
   */
  @Override public boolean a(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.nav_music_vibe) {
      myTracksMode = false;
      searchMenuItem.setVisible(true);
      showVibeMode();

    } else if (id == R.id.nav_my_tracks) {
      myTracksMode = true;
      searchMenuItem.setVisible(false);

      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.replace(R.id.main_fragment, songListFragment);
      ft.commit();
      g().a(R.drawable.my_tracks);
      g().a("My Tracks");
      setSearchIcon(searchView, R.drawable.my_tracks);
      backLayout.setBackgroundColor(getResources().getColor(R.color.colorTracks));
      toolbar.setBackgroundResource(R.color.colorTracksBar);
      if (playerFragment != null) {
        playerFragment.setBarColor(R.color.colorTracksBar);
      }
      exhausted = true;

      // Without storage read permission, it asks with request code 2, and
      // onRequestPermissionsResult reloads the songs if the user grants it. Otherwise it loads
      // them right away.
      if (android.support.v4.b.a_2.a(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        android.support.v4.app.a_2.a(this,
            new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE },
            2);
      } else {
        reloadSongs();
      }

      // onScroll then keeps the refresher enabled only while the list is scrolled to its very top.
      refresher.setEnabled(true);

      if (adLaunchCount < 3) {
        Log.d("ads", "show ad");
      }

    } else if (id == R.id.nav_settings) {
      SettingsFragment sf = new SettingsFragment();
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.replace(R.id.main_fragment, sf);
      ft.commit();

    } else if (id == R.id.nav_about) {

      // Shows a dialog with three buttons; two of them open web pages in a browser and OK just
      // dismisses it.
      new AlertDialog.Builder(this)
          .setTitle("About " + getResources().getString(R.string.app_name))
          .setMessage(getResources().getString(R.string.app_name) + " app 1.0")
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
          })
          .setNeutralButton("Visit Website", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse("http://songsite.example/"));
              startActivity(browserIntent);
            }
          })
          .setNegativeButton("DMCA", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse("http://songsite.example/dmca.html"));
              startActivity(browserIntent);
            }
          })
          .setIcon(R.mipmap.ic_launcher)
          .show();

    } else if (id == R.id.nav_support) {
      sendSupportEmail();

    } else if (id == R.id.nav_rate) {

      Intent browserIntent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://songsite.example/play.php"));

      startActivity(browserIntent);

    } else if (id == R.id.nav_exit) {
      finish();
    }

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.e(Gravity.START);

    return true;
  }

  @Override public void onBackPressed() {
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

    if (drawer.f(Gravity.START)) {
      drawer.e(Gravity.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onStart() {
    super.onStart();
    // Flags of 0 leave out BIND_AUTO_CREATE, so this binding never starts the service. It connects
    // only once the service exists, for example after onPlayClick starts it.
    bindService(new Intent(this, MusicService.class), serviceConnection, 0);
  }

  /**
   * On connect, gives the service a reference back to this activity and shows the mini player. On
   * disconnect, drops the reference and hides the player.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName className,
        IBinder service) {

      MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
      musicService = binder.getService();
      musicService.setActivity(MainActivity.this);
      serviceBound = true;
      setPlayerVisible(true);
    }

    @Override public void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
      musicService = null;
      setPlayerVisible(false);
    }
  };

  /**
   * Clears the service's reference to this activity before unbinding, so the stopped activity gets
   * no further calls. unbindService runs even when serviceBound is false, to match the bind made
   * in onStart.
   */
  @Override protected void onStop() {
    super.onStop();
    if (serviceBound) {
      musicService.setActivity(null);
      serviceBound = false;
      musicService = null;
    }

    unbindService(serviceConnection);
  }

  @Override protected void onRestart() {
    super.onRestart();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override protected void onPause() {
    super.onPause();
    // Stops the progress ticks while the screen is not in front.
    timer.cancel();
  }

  @Override protected void onResume() {
    super.onResume();
    // A pause cancels the timer; with the player still shown it starts again here.
    if (musicService != null) {
      timer.cancel();
      startProgressTimer();
    }
  }

  /**
   * Schedules the first tick at once and then one every 1000 ms. It does not cancel the old timer;
   * onResume and onStopTrackingTouch cancel it before calling here.
   */
  public void startProgressTimer() {
    timer = new Timer();
    timerTask = new ProgressTimerTask();
    timer.schedule(timerTask, 0, 1000);
  }

  /**
   * Runs on the Timer's background thread, so it only posts to uiHandler, and the fragment is
   * touched only on the main thread. Nothing updates while the service's playlist is null or
   * empty.
   */
  public class ProgressTimerTask extends TimerTask {
    @Override public void run() {

      uiHandler.post(new Runnable() {
        public void run() {
          if (musicService != null &&
              musicService.playlist != null &&
              musicService.playlist.size() > 0) {
            int duration = musicService.getDurationSeconds();
            playerFragment.setPosition(musicService.getCurrentPositionSeconds());
            playerFragment.setDuration(duration);
            Song song = musicService.getCurrentSong();
            playerFragment.setSong(song);
            playerFragment.setPlaying(musicService.isPlaying());
          }
        }
      });
    }
  }

  @Override protected void onDestroy() {
    if (!isFinishing()) {
      // a run ended by the system is not counted towards the rating dialog
      SharedPreferences sp = getSharedPreferences("preferences", MODE_PRIVATE);
      int runCount = sp.getInt("runCount", 0);

      // Only counts from 1 to 10 are undone. For example, a stored 5 drops to 4 if the system ends
      // the run, so the next launch counts as run 5 again. Counts of 150 and up are never lowered.
      if (runCount > 0
          && runCount < 11) {
        runCount = runCount - 1;
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("runCount", runCount);
        ed.commit();

        Log.d("runs", "-" + Integer.toString(runCount) + " times");
      }
    }
    super.onDestroy();
  }

  /**
   * Takes a url String and an Integer row position. It publishes progress as percent, position,
   * url and output path, and the ordered values are checked again in onProgressUpdate.
   */
  public class DownloadTask extends AsyncTask<Object, Object, Void> {

    @Override protected Void doInBackground(Object... params) {
      try {
        downloadFile((String) params[0], (Integer) params[1]);
      } catch (IOException e) {
        Log.d("download", "exception: " + e.getMessage());
      }
      return null;
    }

    /**
     * The file name is the last path segment of the url, and the request adds a query parameter. A
     * content length of -1, which means the length is unknown, fails the size check just as a
     * short response does.
     */
    public void downloadFile(String url, int position) throws IOException {

      String state = Environment.getExternalStorageState();
      if (!state.equals(Environment.MEDIA_MOUNTED)) {
        Log.d("VIBEDOWNLOAD", "SD-карта не доступна: " + Environment.getExternalStorageState());
        return;
      }

      InputStream in = null;
      FileOutputStream out = null;
      File outputFile = null;

      try {

        File file = new File(url);
        String name = file.getName();

        URL toDownload = new URL(url + "?dl=1");
        HttpURLConnection conn = (HttpURLConnection) toDownload.openConnection();
        conn.setRequestMethod("GET");
        conn.connect();

        long total = 0;
        int contentLength = conn.getContentLength();

        if (contentLength > 1024) { // responses of 1 KB or less count as failed downloads

          SharedPreferences sp = getSharedPreferences("preferences", MODE_PRIVATE);
          // Uses the saved musicFolder setting, and falls back to the public Music directory when
          // the setting is missing or points to a folder that no longer exists.
          String path = sp.getString("musicFolder",
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                  .getAbsolutePath());

          if (!new File(path).exists()) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                .getAbsolutePath();
          }

          File outputDir = new File(path);

          if (!outputDir.exists()) {
            outputDir.mkdirs();
            Log.d("VIBEDOWNLOAD", "path " + path + "does not exists");
          }

          outputFile = new File(path, name);

          out = new FileOutputStream(outputFile);
          in = conn.getInputStream();

          // Copies 1 KB at a time and reports progress before each write. The math is done in
          // long, so total*100 cannot overflow. For example, 1,000,000 bytes of 4,000,000 gives
          // 25.
          byte[] b = new byte[1024];
          int count;
          while ((count = in.read(b)) > 0) {
            total += count;
            int percentProgress = (int) (total * 100 / contentLength);
            publishProgress(percentProgress, position, url, outputFile.getAbsolutePath());
            out.write(b, 0, count);
          }

          // The stream is closed before the scan broadcast, so the media scanner reads a complete
          // file.
          out.close();

          // let the media scanner index the new file
          sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
              Uri.fromFile(outputFile)));

        } else {
          // doInBackground runs off the main thread, so the toast is posted to the main looper.
          Handler handler = new Handler(MainActivity.this.getMainLooper());

          handler.post(new Runnable() {
            @Override public void run() {
              Toast.makeText(getBaseContext(), "Error downloading file", Toast.LENGTH_SHORT).show();
            }
          });
        }
      } catch (Exception x) {
        Log.d("VIBEDOWNLOAD", "Error downloading file", x);
        // The partial file goes, and the row shows the song as not downloaded again.
        if (outputFile != null) {
          outputFile.delete();
        }
        publishProgress(0, position, url, null);
        new Handler(MainActivity.this.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            Toast.makeText(getBaseContext(), "Error downloading file", Toast.LENGTH_SHORT).show();
          }
        });
      } finally {
        if (in != null) {
          in.close();
        }

        if (out != null) {
          out.close();
        }
      }

      return;
    }

    /**
     * Refreshes the badge one second after the task ends, by counting MediaStore again through
     * loadLocalSongs.
     */
    @Override protected void onPostExecute(Void result) {
      // refresh song count
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        public void run() {
          badgeView.setText(Integer.toString(loadLocalSongs().size()));
        }
      }, 1000);
    }

    @Override protected void onProgressUpdate(Object... values) {
      try {

        if (values.length < 4) {
          return;
        }

        int progress = (Integer) values[0];
        int position = (Integer) values[1];
        String originalUrl = (String) values[2];
        String trackPath = (String) values[3];

        // A new search may have cleared or shortened songs since the download started, so a stale
        // position is dropped.
        if (position >= songs.size()) {
          return;
        }

        Song song = songs.get(position);

        if (!song.url.equals(originalUrl)) {
          return; // a different song is at this position now
        }

        // A path is set from the first chunk onward, so onFavouriteClick will not start a second
        // download of the same row. The failure path publishes a null path, which turns the row
        // back into a download button.
        song.downloadProgress = progress;
        song.path = trackPath;

        ((SongListFragment.SongListAdapter) songListFragment.getListAdapter()).notifyDataSetChanged();
      } catch (Exception e) {
        e.printStackTrace();
      }
      super.onProgressUpdate(values);
    }
  }

  /**
   * Each call makes a new AsyncTask, because a task instance can only be executed once.
   */
  public void downloadSong(String url, int position) {
    DownloadTask downloader = new DownloadTask();
    downloader.execute(url, position);
  }

  /**
   * Goes back to remote search: it restores the search colors and title, empties songs, and asks
   * again for page 0 of the current query. With no query yet, the list stays empty until the user
   * searches.
   */
  public void showVibeMode() {

    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.replace(R.id.main_fragment, songListFragment);
    ft.commit();
    exhausted = false;

    Resources res = getResources();
    g().a(R.drawable.ic_stat_log11);
    g().a(res.getString(R.string.app_name));
    setSearchIcon(searchView, R.drawable.ic_stat_log11);
    backLayout.setBackgroundResource(R.color.colorVibe);
    toolbar.setBackgroundResource(R.color.colorVibeBar);
    if (playerFragment != null) {
      playerFragment.setBarColor(R.color.colorVibeBar);
    }

    songs.clear();

    if (!currentQuery.isEmpty()) {
      requestSongPage(currentQuery, 0);
    }

    if (!lastQuery.isEmpty()) {
      g().a(lastQuery);
    }

    // getListAdapter returns null before the fragment has a list, and the exception that follows
    // is ignored here.
    try {
      songListFragment.setSongs(songs);
      ((SongListFragment.SongListAdapter) songListFragment.getListAdapter()).notifyDataSetChanged();
    } catch (Exception ex) {

    }

    refresher.setEnabled(false);
  }

  /**
   * Showing always builds a new PlayerFragment. Its bar color is picked by matching the same "My
   * Tracks" text the drawer branch passes as the title, so both strings must stay the same. Hiding
   * removes the fragment and stops the ticks.
   */
  public void setPlayerVisible(boolean visible) {

    if (visible) {
      playerFragment = new PlayerFragment();
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.replace(R.id.player_fragment, playerFragment);
      ft.commit();

      if (g().a().toString().equals("My Tracks")) {
        playerFragment.setBarColor(R.color.colorTracksBar);
      }

      if (musicService != null) {
        Song song = musicService.getCurrentSong();
        playerFragment.setSong(song);
        startProgressTimer();
      }
    } else {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.remove(playerFragment);
      ft.commit();
      timer.cancel();
    }
  }

  /**
   * onCreate runs only when the database file does not exist yet and onUpgrade is empty. Table
   * changes here therefore reach only fresh installs unless the version number and upgrade code
   * change too.
   */
  class AppDatabaseHelper extends SQLiteOpenHelper {
    public AppDatabaseHelper(Context context) {
      super(context, "myDB", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
      Log.d("VIBEDB", "--- onCreate database ---");

      // Query text is kept unique by the upsert in onQueryTextSubmit, not by a table constraint.
      // The time column holds milliseconds and sets the history order.
      String sql = "create table searchhistory ("
          + "id integer primary key autoincrement,"
          + "query text,"
          + "time integer"
          + ");";

      db.execSQL(sql);

      // The url column holds the remote url for streamed songs and the file path for local ones,
      // as onPlayClick writes it. times counts plays and favourite is 0 or 1.
      sql = "create table songs ("
          + "id integer primary key autoincrement,"
          + "url text,"
          + "path text,"
          + "artist text,"
          + "song text,"
          + "times integer,"
          + "favourite integer"
          + ");";

      db.execSQL(sql);
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }

  AppDatabaseHelper dbHelper;
  List<String> searchHistory = null;

  SearchHistoryFragment historyFragment = null;

  @Override public boolean onQueryTextSubmit(String query) {

    // Upserts the query: an existing row only gets a new time, so a repeated search moves to the
    // top of the history and is not added twice.
    SQLiteDatabase vibedb = dbHelper.getWritableDatabase();

    ContentValues cv = new ContentValues();
    cv.put("query", query);
    cv.put("time", System.currentTimeMillis());
    Cursor cursor = vibedb.query("searchhistory", null, "query = ?",
        new String[] { query }, null, null, null);

    if (cursor.getCount() > 0) {
      vibedb.update("searchhistory", cv, "query = ?", new String[] { query });
    } else {
      vibedb.insert("searchhistory", null, cv);
    }
    cursor.close();

    // Rebuilds the in-memory history newest first, in the same order loadSearchHistory uses, so
    // list positions match table rows for onHistoryDelete.
    cursor = vibedb.query("searchhistory", null, null, null, null, null,
        "time desc");

    if (cursor.moveToFirst()) {
      int idColIndex = cursor.getColumnIndex("id");
      int nameColIndex = cursor.getColumnIndex("query");
      int timeColIndex = cursor.getColumnIndex("time");

      searchHistory.clear();

      do {
        searchHistory.add(cursor.getString(nameColIndex));
        Log.d(
            "VIBEDB",
            "ID = " + cursor.getInt(idColIndex) +
                ", name = " + cursor.getString(nameColIndex) +
                ", lasttime = " + cursor.getLong(timeColIndex));
      } while (cursor.moveToNext());
    }
    cursor.close();

    historyFragment.setHistory(searchHistory);

    songs.clear();
    songListFragment.setSongs(null);

    lastQuery = query;
    // Java's \W matches anything except ASCII letters, digits and underscore. For example, "daft
    // punk!" becomes "daft_punk_", which is safe to put in the request URL without encoding.
    currentQuery = query.replaceAll("\\W+", "_");

    requestSongPage(currentQuery, 0);

    if (searchMenuItem.isActionViewExpanded()) {
      searchMenuItem.collapseActionView();
    }

    // Result pages for the new query are not pushed to the service as a playlist until a song from
    // them is played.
    playbackRequested = false;

    try {
      songListFragment.getListView().smoothScrollToPosition(0);
    } catch (Exception ex) {

    }

    g().a(query);

    // Returning false lets the SearchView do its own default handling of the submit as well.
    return false;
  }

  public void requestSongPage(String query, int start) {

    // Only page 0 or a start past the last index already requested may go out, which keeps
    // repeated scroll events from sending the same page twice.
    if (start > lastRequestedIndex || start == 0) {

      Log.w("VIBELOG", "Request: " + Integer.toString(start));

      ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

      if (networkInfo != null && networkInfo.isConnected()) {
        new WebSearchTask().execute("http://app.songsite.example/webApi.php?results=1&index="
            + Integer.toString(start) + "&search=" + query);
      } else {
        Toast.makeText(this, "No network", Toast.LENGTH_SHORT).show();
      }

      // Recorded even when offline, so the same start is not retried by scrolling until a later
      // larger start or a fresh page 0.
      lastRequestedIndex = start;
      exhausted = false;
    }
  }

  @Override public boolean onQueryTextChange(String s) {
    return false;
  }

  @Override public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {

    // Asks for more when the last visible row is within three of the end. For example, with 20
    // rows, first visible 10 and 8 visible, 18 > 17, so it requests start 20.
    if (visibleItemCount > 0
        && firstVisibleItem + visibleItemCount > totalItemCount - 3
        && !exhausted) {
      requestSongPage(currentQuery, totalItemCount);
    }

    // swipe refresher
    if (myTracksMode) {
      ListView list = songListFragment.getListView();

      // The top row's offset is 0 or more only when the list is scrolled fully up. Limiting the
      // refresher to that case stops a swipe down from refreshing halfway through the list.
      int topRowVerticalPosition =
          (list == null || list.getChildCount() == 0) ? 0 : list.getChildAt(0).getTop();

      refresher.setEnabled(
          firstVisibleItem == 0 && topRowVerticalPosition >= 0);
    }
  }

  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  /**
   * Reads every stored query, newest first, into a new list.
   */
  public List<String> loadSearchHistory() {
    List<String> history = new ArrayList<String>();

    SQLiteDatabase vibedb = dbHelper.getWritableDatabase();

    Cursor cursor = vibedb.query("searchhistory", null, null, null, null, null, "time desc");

    if (cursor.moveToFirst()) {
      int nameColIndex = cursor.getColumnIndex("query");

      do {
        history.add(cursor.getString(nameColIndex));
      } while (cursor.moveToNext());
    }
    cursor.close();

    return history;
  }

  public void clearSearchHistory() {

    SQLiteDatabase vibedb = dbHelper.getWritableDatabase();

    // Removes every history row from the table and empties the shared in-memory list.
    vibedb.delete("searchhistory", "", null);
    searchHistory.clear();
  }

  /**
   * The row position comes from the tapped view's parent. The history list and the table rows are
   * both ordered newest first, so the position finds the query text, and that text is unique, so
   * it names exactly one row.
   */
  public void onHistoryDelete(View trigger) {
    ListView parent = historyFragment.getListView();
    int position = parent.getPositionForView((View) trigger.getParent());

    Log.d("VIBELOG", "HisoryDeleteClick: position = " + Integer.toString(position));

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    db.delete("searchhistory", "query = ?", new String[] { searchHistory.get(position) });

    searchHistory.remove(position);
    historyFragment.setHistory(searchHistory);
  }

  /**
   * Changes the given tracks in place and returns the same list. Each stored row sets the
   * favourite flag on every track whose url or path matches it, ignoring case. Tracks with no
   * matching row keep the flag they were built with. The cost grows with stored rows times tracks.
   */
  public List<Song> markFavourites(List<Song> tracks) {
    SQLiteDatabase vibedb = dbHelper.getWritableDatabase();
    Cursor cursor = vibedb.query("songs", new String[] { "url", "path", "favourite" }, null, null,
        null, null, null);

    if (cursor.moveToFirst()) {
      int urlIndex = cursor.getColumnIndex("url");
      int pathIndex = cursor.getColumnIndex("path");
      int favouriteIndex = cursor.getColumnIndex("favourite");

      do {
        String url = cursor.getString(urlIndex);
        String path = cursor.getString(pathIndex);
        int favourite = cursor.getInt(favouriteIndex);

        for (Song track : tracks) {
          if ((url != null && url.equalsIgnoreCase(track.url))
              || (path != null && path.equalsIgnoreCase(track.path))) {
            track.favourite = favourite != 0;
          }
        }
      } while (cursor.moveToNext());
    }
    cursor.close();

    return tracks;
  }

  public void onMiniPlayerClick(View trigger) {

    // Play/pause and next go straight to the bound service and are ignored while it is not bound.
    switch (trigger.getId()) {
      case R.id.mini_player:
        Toast.makeText(this, "Player", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MusicPlayer.class);

        break;
      case R.id.mini_player_play_pause:
        if (musicService != null) {
          musicService.togglePlayback();
        }

        break;
      case R.id.mini_player_next:
        if (musicService != null) {
          musicService.playNext();
        }

        break;
      case R.id.mini_player_menu:
        playerFragment.menuButton.showContextMenu();
    }
  }

  // downloads a remote track, or deletes a local one in My Tracks
  public void onFavouriteClick(View trigger) {
    ListView parent = songListFragment.getListView();
    int position = parent.getPositionForView((View) trigger.getParent());
    Log.d("VIBELOG", "DownloadClick: position = " + Integer.toString(position));

    Song track = songs.get(position);

    // A null path means a remote song that is not on the device, either never downloaded or reset
    // by a failed download.
    if (track.path == null) {
      // download track
      downloadSong(track.url, position);
    } else if (myTracksMode){ // delete track

      Song current = null;

      if (musicService != null) {
        current = musicService.getCurrentSong();
      }

      // When the track being deleted is the one playing, the service moves to the next song first,
      // or is told to close if it is the last one. Only after that is the file removed.
      if (current != null
          && current.path != null
          && track.path.equalsIgnoreCase(current.path)) {

        if (musicService.playlist.size() > 1) {
          musicService.playNext();
        } else {
          Intent stopIntent = new Intent(MainActivity.this, MusicService.class);
          stopIntent.setAction("com.music_vibe.action_close");
          startService(stopIntent);
        }

        // Uses the service's Song object so that its path is what gets deleted and matched below.
        track = current;
      }

      String deletedPath = track.path;
      deleteSong(track);
      updateSongCount();

      // Removes only the first matching row, and the break is required because removing inside a
      // for-each and then continuing would throw ConcurrentModificationException.
      for (Song disc : songs) {
        if (disc.path.equalsIgnoreCase(deletedPath)) {
          songs.remove(disc);
          break;
        }
      }

      // The fragment and the service playlist each drop the song by path as well, so all three
      // lists stay in step.
      songListFragment.removeSong(deletedPath);

      if (musicService != null) {
        musicService.removeSongByPath(deletedPath);
      }
    }
  }

  /**
   * Finds the MediaStore row by the file path, then deletes both that row and the file. If no row
   * matches, neither is touched and the file stays on disk.
   */
  public void deleteSong(Song song) {
    ContentResolver contentResolver = MainActivity.this.getContentResolver();
    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    String selection = MediaStore.Audio.Media.DATA + "=?";
    String[] selectionArgs = { String.valueOf(song.path) };

    String[] projection = { MediaStore.Audio.Media._ID };

    Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);

    if (cursor.getCount() == 0) {
      cursor.close();
    } else {
      cursor.moveToFirst();
      int audioId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
      cursor.close();
      Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
          audioId);
      contentResolver.delete(audioUri, null, null);

      File fileToDelete = new File(song.path);
      fileToDelete.delete();
    }
  }

  public void onPlayClick(View trigger) {
    ListView parent = songListFragment.getListView();
    int position = parent.getPositionForView((View) trigger.getParent());
    Log.d("VIBELOG", "PlayClick: position = " + Integer.toString(position));
    Song song = songs.get(position);

    boolean wasPlaying = song.playing;

    String url = null;

    // Local files are played and counted by path, remote songs by url, so one song can have two
    // stats rows after it is downloaded.
    if (song.path == null) {
      url = song.url;
    } else {
      url = song.path;
    }

    long songId = -1;

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    ContentValues cv = new ContentValues();
    cv.put("url", url);
    cv.put("artist", song.artist);
    cv.put("song", song.title);

    // Looks for an existing stats row to add one to its play count and keep its favourite flag; a
    // new row starts at 1 play and not favourite.
    Cursor cursor = db.query("songs", null, "url = ?", new String[] { url }, null, null, null);

    if (cursor.moveToFirst()) {
      int songIdIndex = cursor.getColumnIndex("id");
      int timesIndex = cursor.getColumnIndex("times");
      int favIndex = cursor.getColumnIndex("favourite");

      songId = cursor.getLong(songIdIndex);
      long times = cursor.getLong(timesIndex);
      times++;
      cv.put("times", times);
      cv.put("favourite", cursor.getInt(favIndex));
    } else {
      cv.put("times", 1);
      cv.put("favourite", 0);
    }
    cursor.close();

    // store the play count when the clicked song was already playing
    if (wasPlaying) {
      if (songId >= 0) {
        db.update("songs", cv, "id = ?", new String[] { String.valueOf(songId) });
      } else {
        db.insert("songs", null, cv);
      }
    }

    Intent playIntent = new Intent(MainActivity.this, MusicService.class);

    // unselect all
    for (Song sng : songs) {
      sng.playing = false;
    }

    if (wasPlaying) {
      song.playing = false;
      playIntent.putExtra("ACT", 2);
    } else {
      song.playing = true;
      playIntent.putExtra("ACT", 1);
    }

    // The playlist intent is sent before the play intent, and the service handles start intents in
    // order, so INDEX refers to this list.
    Intent playlistIntent = new Intent(MainActivity.this, MusicService.class);
    playlistIntent.setAction("com.music_vibe.action_playlist");
    playlistIntent.putParcelableArrayListExtra("PLAYLIST", songs);

    startService(playlistIntent);

    playbackRequested = true;

    // This bind also uses flags of 0, so it connects once the startService calls above have
    // created the service.
    if (!serviceBound) {
      Intent bindIntent = new Intent(MainActivity.this, MusicService.class);
      bindService(bindIntent, serviceConnection, 0);
    }

    playIntent.setAction("com.music_vibe.action_play_pause");
    playIntent.putExtra("INDEX", position);

    startService(playIntent);

    songListFragment.setSongs(songs);
  }

  public ArrayList<Song> fetchSongs(String url) throws IOException {
    InputStream stream = null;

    try {
      URL webHost = new URL(url);

      HttpURLConnection conn = (HttpURLConnection) webHost.openConnection();
      // Allows 15 s to connect and 10 s between reads. A timeout throws an IOException, so
      // WebSearchTask gets null back and the page is dropped.
      conn.setReadTimeout(10000);
      conn.setConnectTimeout(15000);
      conn.setRequestMethod("GET");
      conn.setDoInput(true);

      // Starts the query
      conn.connect();
      stream = conn.getInputStream();

      String pageData = readStream(stream);

      // The result page is parsed as an HTML table. The first cell must hold the PlaySong url, the
      // second the linked title, and the third the artist after "&nbsp;". Rows of 10 characters or
      // less, and rows with fewer than three cells, are skipped. A song is added only when all
      // three fields match.
      String rows[] = pageData.split("</tr>");
      ArrayList<Song> list = new ArrayList<Song>();

      // Captures the quoted argument of a PlaySong(...) call. The title pattern needs a space
      // before the closing > of the link, and the greedy artist group takes the rest of the cell
      // after &nbsp;.
      Pattern urlPattern = Pattern.compile("PlaySong\\('(\\S*)',this\\)");
      Pattern songNamePattern = Pattern.compile("<td><a href=\"\\S*\" >(.*)</a>");
      Pattern artistPattern = Pattern.compile("<td>&nbsp;(.*)");

      for (String row : rows) {

        // Splitting on </td> leaves each cell's opening tag in place, which is why both the title
        // and artist patterns start with <td>.
        if (row.length() > 10) {
          String cols[] = row.split("</td>");

          if (cols.length > 2) {
            String songUrl = null;
            String artist = null;
            String songName = null;

            Matcher m;

            m = urlPattern.matcher(cols[0]);
            if (m.find()) {
              songUrl = m.group(1);
            }

            m = songNamePattern.matcher(cols[1]);
            if (m.find()) {
              songName = m.group(1);
            }

            m = artistPattern.matcher(cols[2]);
            if (m.find()) {
              artist = m.group(1);
            }

            if (songUrl != null && artist != null && songName != null) {
              Song song = new Song(songName, artist, songUrl, null, false, false, 0);
              list.add(song);
            }
          }
        }
      }

      return list;
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
  }

  // Reads an InputStream and converts it to a String.
  public String readStream(InputStream stream) throws IOException {
    // Decodes the bytes as UTF-8 and reads until read returns -1. A read of 0 adds nothing, and
    // the loop goes on.
    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

    char[] buffer = new char[2048];
    StringBuilder builder = new StringBuilder();
    int cnt;

    cnt = reader.read(buffer);

    while (cnt >= 0) {
      builder.append(buffer, 0, cnt);
      cnt = reader.read(buffer);
    }

    return builder.toString();
  }

  private class WebSearchTask extends AsyncTask<String, Void, List<Song>> {

    /**
     * An IOException becomes a null result, so onPostExecute leaves everything unchanged. Other
     * exceptions are not caught here.
     */
    @Override protected List<Song> doInBackground(String... urls) {
      List<Song> songs = null;
      try {
        songs = fetchSongs(urls[0]);
      } catch (IOException e) {
      }
      return songs;
    }

    @Override protected void onPostExecute(List<Song> result) {

      if (result == null) {
        return;
      }

      // An empty page means no more results, so onScroll stops asking for pages.
      if (result.size() == 0) {
        exhausted = true;
      }

      songs.addAll(markFavourites(result));

      if (songListFragment != null) {
        songListFragment.setEmptyText("No Results - Please Retry");
        songListFragment.setSongs(songs);
      }

      // Set to the last loaded index so that the next scroll request, whose start equals
      // songs.size(), passes the guard. An empty first page gives -1.
      lastRequestedIndex = songs.size() - 1;

      try {
        songListFragment.setListShown(true);
      } catch (Exception ex) {
      }

      // Once the user is playing from this list, each new page is sent again as the whole
      // playlist, so the service can keep playing into it.
      if (serviceBound && playbackRequested) {
        Intent playlistIntent = new Intent(MainActivity.this, MusicService.class);
        playlistIntent.setAction("com.music_vibe.action_playlist");
        playlistIntent.putParcelableArrayListExtra("PLAYLIST", songs);
        startService(playlistIntent);
      }
    }
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
    // Stops the ticks while the thumb is dragged, so updates from the service don't jump it back.
    timer.cancel();
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    timer.cancel();

    int progress = seekBar.getProgress();

    if (musicService != null) {
      musicService.seekTo(progress);
    }

    // Seeks to where the drag ended, then starts a fresh timer because the old one was cancelled.
    startProgressTimer();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only changes made by the user seek. Changes set from the timer ticks pass false for fromUser
    // and are ignored here.
    if (fromUser && musicService != null) {
      musicService.seekTo(progress);
    }
  }

  public void markPlayingSong(int index) {
    // Marks rows only for a list the user has played from. After a new search, the index would
    // point into a different list, so nothing is marked.
    if (playbackRequested) {
      // unselect all
      for (Song sng : songs) {
        sng.playing = false;
      }

      if (index < songs.size()) {
        songs.get(index).playing = true;
      }

      SongListFragment.SongListAdapter adapter =
          (SongListFragment.SongListAdapter) songListFragment.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Drops the service reference, hides the player, and unmarks every row.
   */
  public void resetPlayer() {
    musicService = null;
    serviceBound = false;

    timer.cancel();

    setPlayerVisible(false);

    // unselect all
    for (Song sng : songs) {
      sng.playing = false;
    }

    ((SongListFragment.SongListAdapter) songListFragment.getListAdapter()).notifyDataSetChanged();
  }

  public void reloadSongs() {
    // Clears the old list before swapping in a new one, and resets playbackRequested so the
    // service index is not applied to the new rows.
    songs.clear();
    songs = loadLocalSongs();
    songListFragment.setSongs(songs);

    playbackRequested = false;
  }

  public ArrayList<Song> loadLocalSongs() {
    SharedPreferences sp = getSharedPreferences("preferences", MODE_PRIVATE);
    String scanFolder = sp.getString("musicFolder", "");

    ArrayList<Song> list = new ArrayList<Song>();

    //get the reference to System Content Provider
    ContentResolver musicResolver = getContentResolver();
    Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    String[] fields = { MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.DATE_ADDED,
    };

    // Keeps only MediaStore entries flagged as music, then skips any whose file path does not
    // start with the musicFolder setting.
    Cursor musicCursor = musicResolver.query(musicUri, fields, MediaStore.Audio.Media.IS_MUSIC
        + " != 0", null, null);

    int dateMediaStore = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
    int artistMediaStore = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
    int titleMediaStore = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
    int dataMediaStore = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);

    while (musicCursor.moveToNext()) {
      String artist = musicCursor.getString(artistMediaStore);
      String title = musicCursor.getString(titleMediaStore);
      String data = musicCursor.getString(dataMediaStore);
      long dateAdded = musicCursor.getLong(dateMediaStore);

      if (!data.startsWith(scanFolder)) {
        continue;
      }

      Song musicTrack = new Song(title, artist, null, data, false, false, dateAdded);
      list.add(musicTrack);
    }
    musicCursor.close();

    // Newest first by date added. For example, dates of 100, 300 and 200 come out as 300, 200,
    // 100.
    Collections.sort(list,
        new Comparator<Song>() {
          public int compare(Song a, Song b) {
            // This sorts newest first; equal dates compare as equal.
            return Long.compare(b.dateAdded, a.dateAdded);
          }
        });

    return (ArrayList<Song>) markFavourites(list);
  }

  public void updateSongCount() {
    // Counts by running the whole MediaStore query and favourite marking again.
    badgeView.setText(Integer.toString(loadLocalSongs().size()));
  }

  /**
   * Needs a bound service with a current song. It advances, or closes the service when only one
   * song is left, before deleting, and then removes the path from the fragment and the service
   * playlist.
   */
  public void removeCurrentSong() {
    Song track = musicService.getCurrentSong();

    if (musicService.playlist.size() > 1) {
      musicService.playNext();
    } else {
      Intent stopIntent = new Intent(MainActivity.this, MusicService.class);
      stopIntent.setAction("com.music_vibe.action_close");
      startService(stopIntent);
    }

    deleteSong(track);
    updateSongCount();
    songListFragment.removeSong(track.path);
    musicService.removeSongByPath(track.path);
  }

  public void sendSupportEmail() {
    // ACTION_SENDTO with a bare mailto: resolves only to email apps. If none is installed,
    // resolveActivity returns null and nothing happens.
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@songsite.example"});
    intent.putExtra(Intent.EXTRA_SUBJECT, "Music play app feedback");

    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    }
  }

  @Override public void onRequestPermissionsResult(
      int requestCode, String permissions[], int[] grantResults) {

    // Code 0 only refreshes the badge count. Codes 1 and 2 reload the library when granted, and
    // the refresh spinner stops either way.
    switch (requestCode) {
      case 0:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          badgeView.setText(Integer.toString(loadLocalSongs().size()));
        }
        break;
      case 1:
      case 2:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          reloadSongs();
        }
        refresher.setRefreshing(false);
    }
  }

  public void showInterstitialAd() {
    // Builds the ad controller and asks for an interstitial on the main thread. The load callback
    // shows the ad when one arrives, and a load error is only logged.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        com.applovin.c.m sdk = com.applovin.c.m.b(getApplicationContext());
        adController = com.applovin.adview.c.a(sdk, MainActivity.this);

        com.applovin.c.m.b(getApplicationContext()).d()
            .a(com.applovin.c.f.c, new com.applovin.c.d() {
              @Override public void a(com.applovin.c.a_2 adAppLovin) {
                Log.d("ads", "AppLovin interstitial received");
                if (adAppLovin != null) {
                  Log.d("ads", "Show AppLovin interstitial");
                  adController.a(adAppLovin);
                }
              }

              // An error was encountered while loading an interstitial
              @Override public void a(int errorCode) {
                Log.d("ads", "AppLovin interstitial load error: " + errorCode);
              }
            });
      }
    });
  }

  public void showRateDialog() {
    // Shown only on the launch where the run count reaches 11. Rate opens a web page, Send
    // Feedback reuses sendSupportEmail, and Close just dismisses the dialog.
    new AlertDialog.Builder(this)
        .setMessage("If you like this MusicPlay please take a moment to rate Us.")
        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://songsite.example/play.php"));

            startActivity(browserIntent);
          }
        })
        .setNeutralButton("Close", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setNegativeButton("Send Feedback", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            sendSupportEmail();
          }
        })
        .show();
  }
}
