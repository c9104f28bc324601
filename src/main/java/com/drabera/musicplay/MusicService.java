/*
 * Runs playback of an in-memory playlist of Song entries as a bound and started service, keeping
 * the track position in currentIndex and the direction of travel in playingForward. Commands
 * arrive as intent actions in onStartCommand, some from the notification buttons built by
 * buildNotificationViews, and as direct calls through LocalBinder. Track changes converge on
 * playIndex, which hands the song's path or url to playUri and then calls updateNotification. Each
 * track change starts an AlbumArtTask that reads the embedded picture off the main thread and
 * rebuilds the notification with it. onCreate must run before any other method, because it creates
 * playlist and player.
 */
package com.drabera.musicplay;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.a.c.g;
import com.google.android.a.e.i;
import com.google.android.a.e_2;
import com.google.android.a.f_2;
import com.google.android.a.j;
import com.google.android.a.t;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

  // Binder given to clients
  private final IBinder binder = new LocalBinder();
  private final String logTag = "ServerLogs";

  /**
   * Set through setActivity and may stay null, so each use is null-checked before calling
   * markPlayingSong or resetPlayer.
   */
  private MainActivity activity = null;
  private PlaybackListener listener = null;

  ArrayList<Song> playlist;
  /**
   * -1 means no track is chosen: getCurrentSong then returns null, and the notification falls back
   * to currentTitle and currentArtist.
   */
  private int currentIndex = -1;

  f_2 player;
  String sourceUri = null;

  /**
   * Cached title and artist of the last song passed to playIndex; they become the notification
   * text whenever currentIndex is -1, for example after a new playlist no longer holds the playing
   * song.
   */
  private String currentTitle = "";
  private String currentArtist = "";

  /**
   * Direction used when a track ends or fails: playNext, onPrepared and the play/pause action set
   * it true, and playPrevious sets it false, so errors while stepping backward keep stepping
   * backward.
   */
  private boolean playingForward = true;
  /**
   * Counts consecutive player errors; it goes back to 0 when the player reports state 4, or when
   * the count reaches the playlist size.
   */
  int retryCount = 0;

  boolean artLoaded = false;
  /**
   * null shows the small icon in the notification; playIndex clears it so the previous track's art
   * is not kept under the new title.
   */
  Bitmap albumArt = null;

  @Override
  public IBinder onBind(Intent intent) {
    Log.d(logTag, "onBind");
    return binder;
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    Log.d(logTag, "onCompletion");
    // Continues in the direction of the last move; playNext and playPrevious wrap, so the list
    // cycles at either end.
    if(playingForward) playNext();
    else playPrevious();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(logTag, "onCreate");
    playlist = new ArrayList<Song>();

    //    initialize player
    player = f_2.b_2.a(1, 1000, 1000);
    // All three callbacks below run against the shared playingForward and retryCount fields.
    player.a(new f_2.c() {
      @Override
      public void a() {
        Log.d("exoplayer", "onPlayWhenReadyCommitted");
      }

      @Override
      public void a(e_2 error) {
        Log.d("exoplayer", "onPlayerError: " + error.getMessage());
//        move to next file for any playback error, until every track has failed in a row
        if(++retryCount >= playlist.size()) {
          // Example with three songs that all fail: the count becomes 1 and then 2, skipping on
          // each time, and at 3 it is reset here and stepping stops. With an empty playlist, the
          // first error already returns because 1 >= 0.
          retryCount = 0;
          return;
        }
        if(playingForward) playNext();
        else playPrevious();
      }

      @Override
      public void a(boolean playWhenReady, int playbackState) {
        Log.d("exoplayer", "playWhenReady: " + playWhenReady);
        switch (playbackState) {
          case 1:
            Log.d("exoplayer", "onPlayerStateChanged: STATE_IDLE");
            break;
          case 2:
            Log.d("exoplayer", "onPlayerStateChanged: STATE_PREPARING");
            break;
          case 3:
            Log.d("exoplayer", "onPlayerStateChanged: STATE_BUFFERING");
            break;
          case 4:
            Log.d("exoplayer", "onPlayerStateChanged: STATE_READY");
            // Clearing the count here means only failures in an unbroken run count toward the
            // playlist-size limit.
            retryCount = 0;
            break;
          case 5:
            Log.d("exoplayer", "onPlayerStateChanged: STATE_ENDED");
            // On state 5 the service steps on in the current direction, and since both step
            // methods wrap, the playlist repeats indefinitely.
            if(playingForward) playNext();
            else playPrevious();
            break;
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(logTag, "onDestroy");
    // release the player also when the service ends without the close action
    player.b();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.e(logTag, "( " + what + ", " + extra + ")");
    // an unknown system error is reported as unhandled
    if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == Integer.MIN_VALUE) return false;
    // Returning true tells MediaPlayer the error is handled; with false, MediaPlayer goes on to
    // call onCompletion, which here skips to another track.
    return true;
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    Log.d(logTag, "onPrepared");
    mediaPlayer.start();

    // Art is loaded only once the track is prepared, and playingForward is reset so that later
    // end-of-track or error steps go forward.
    new AlbumArtTask().execute();
    playingForward = true;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(logTag, "onStartCommand");
    // A restarted service may be handed a null intent; it carries no action, so the default result
    // is returned without dispatching anything.
    if(intent == null) {
      return super.onStartCommand(intent, flags, startId);
    }
    switch (intent.getAction()) {
      case "com.music_vibe.action_play_pause":
        playingForward = true;
        // -2 is the value when no INDEX extra is present, and it means toggle. Otherwise, an index
        // equal to currentIndex while player.a() (what isPlaying reports) is true goes to
        // togglePlayback, and any other index starts that track. For example, index 2 with
        // currentIndex 2 toggles, while index 3 plays track 3.
        int index = intent.getIntExtra("INDEX", -2);
        if(index == -2)
          togglePlayback();
        else if (playlist != null){
          if (index == currentIndex && player.a()) {
            togglePlayback();
          } else {
            playIndex(index);
          }

        }
        break;
      case "com.music_vibe.action_playlist":
        // Captured before clear(), because getCurrentSong reads the list that is about to be
        // emptied.
        Song current = getCurrentSong();
        playlist.clear();
        ArrayList<Song> newPlaylist = intent.getParcelableArrayListExtra("PLAYLIST");
        // Contents are replaced in place, so the same list object is kept. Example: with C playing
        // at index 2 of [A, B, C], a new list [A, B] gives 2 >= 2 and index -1, while [X, Y, C]
        // keeps index 2 because title plus artist still match. The size test comes first in the
        // ||, so getCurrentSong is not asked for an index past the end.
        playlist.addAll(newPlaylist);
        // The index is kept only while it still holds the same song; in a shorter or another list
        // it points at no track any more.
        if(current != null && (currentIndex >= playlist.size()
            || !(current.title + current.artist).equals(getCurrentSong().title + getCurrentSong().artist)))
          currentIndex = -1;
        break;
      case "com.music_vibe.action_next":
        playNext();
        break;
      case "com.music_vibe.action_previous":
        playPrevious();
        break;
      case "com.music_vibe.action_close":
        // Close tells any attached activity to reset, passes false to player.a, calls player.b()
        // as onDestroy also does, and stops the service; being the last case, it needs no break.
        if(activity != null) {
          activity.resetPlayer();
        }
        player.a(false);
        player.b();
        stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  void setActivity(MainActivity mainActivity) {
    activity = mainActivity;
  }

  public void playPrevious() {
    playingForward = false;
    // Steps back and wraps to the last index: with four songs, index 0 or -1 goes to 3, and with
    // an empty list playIndex(-1) does nothing.
    if(currentIndex - 1 >= 0) {
      playIndex(currentIndex - 1);
    }
    else {
      playIndex(playlist.size() - 1);
    }
    // The activity is told currentIndex as it stands after the attempt, which is unchanged if
    // playIndex rejected the index or playUri threw.
    if(activity != null) activity.markPlayingSong(currentIndex);
  }
  public void playNext() {
    playingForward = true;
    // Steps forward and wraps to 0, so -1 (nothing chosen) and the last index both start the first
    // song.
    if(currentIndex + 1 < playlist.size()) {
      playIndex(currentIndex + 1);
    }
    else {
      playIndex(0);
    }
    if(activity != null) activity.markPlayingSong(currentIndex);
  }

  public void playIndex(int index) {
    // Indexes outside the list are ignored without any error.
    if(index < playlist.size() && index >= 0) {
      Song song = playlist.get(index);
      currentTitle = song.title;
      currentArtist = song.artist;
      // The local file wins when present.
      String path = song.path == null ? song.url : song.path;
      // Title and artist are already cached above, but currentIndex moves only once playUri
      // returns. If it throws, the exception is swallowed, and index, art and notification stay as
      // they were.
      try {
        playUri(path);
        Log.d(logTag, path);
        currentIndex = index;
        albumArt = null;
        // The notification is first shown with the placeholder, since albumArt was just cleared;
        // the task below replaces it once the picture is decoded.
        updateNotification();
        // The player here has no prepared callback, so the new track's art loads now.
        new AlbumArtTask().execute();
      } catch(Exception e) {
      }
    }
  }

  public void playUri(String uri) {
    Log.d("exoplayer", "attempting to play: " + uri);
    // Data source through which media data is loaded.
    i dataSource =
            new i(this, "ExoPlayer");
    Uri parsedUri = Uri.parse(uri);

    g extractorSource = new g(parsedUri, dataSource, new com.google.android.a.e.g(10 * 1024 * 1024), 10 * 1024 * 1024);

    j mediaSource = new j(extractorSource,
            null, true, null, null);
    player.a(0L);
    player.a(new t[]{mediaSource});
    player.a(true);
  }

  public void removeSongByPath(String path) {
    // Songs with a null path are skipped and the match ignores case, so stream-only songs cannot
    // be removed here; only the first match is removed.
    for(Song song : playlist) {
      if(song.path != null && song.path.equalsIgnoreCase(path)) {
        // Only a removal at or before the current track moves it down.
        if(playlist.indexOf(song) <= currentIndex) currentIndex--;
        playlist.remove(song);
        // The break also ends the for-each at once, since iterating on after remove could throw
        // ConcurrentModificationException.
        break;
      }
    }
  }

  public void togglePlayback() {
    // Passes player.a(boolean) the opposite of what player.a() reports, then rebuilds the
    // notification so its play/pause icon is chosen again.
    if(player.a()) {
      player.a(false);
    } else {
      player.a(true);
    }
    updateNotification();
  }

//  if the image isn't ready, the placeholder will be set until it is
  void updateNotification() {
    // With a valid index, the cached title and artist are refreshed from the list; with -1, the
    // last cached values stay.
    if(currentIndex >= 0) {
      Song song = playlist.get(currentIndex);
      currentTitle = song.title;
      currentArtist = song.artist;
    }
    Intent notificationIntent = new Intent(this, MainActivity.class);
    // Tapping the notification body opens MainActivity.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
      notificationIntent, 0);

    NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(this)
              .setContentTitle(currentTitle)
              .setContentText(currentArtist)
              .setSmallIcon(R.drawable.ic_stat_log11)
              .setWhen(System.currentTimeMillis())
        .setContentIntent(contentIntent);

    // The custom layout with buttons is used from API 16 on; older devices show only the standard
    // title and text.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // custom notification layout with playback controls
      notificationBuilder.setContent(buildNotificationViews(isPlaying()));
    }

    Notification notification = notificationBuilder.build();
    // The fixed id 10 means each call replaces the same foreground notification rather than adding
    // another.
    startForeground(10,
      notification);
  }

  private RemoteViews buildNotificationViews(boolean isPlaying) {
    RemoteViews notificationViews = new RemoteViews(getPackageName(),
            R.layout.notification);
    if (albumArt == null) {
      notificationViews.setImageViewResource(R.id.large_icon,
              R.drawable.ic_stat_log11);
    } else {
      notificationViews.setImageViewBitmap(R.id.large_icon,
              albumArt);
    }
    notificationViews.setImageViewResource(R.id.ib_previous, R.drawable.previous);
    if(isPlaying()) {
      notificationViews.setImageViewResource(R.id.ib_play_pause, R.drawable.pause);
    } else {
      notificationViews.setImageViewResource(R.id.ib_play_pause, R.drawable.play);
    }
    notificationViews.setImageViewResource(R.id.ib_next, R.drawable.next);

    String artistText = "";
    String songText = "";
    if(currentIndex > -1) {
      artistText = playlist.get(currentIndex).artist;
      // Text longer than 30 characters is cut to 27 plus "...", so a 35-character artist becomes
      // exactly 30 characters; text of exactly 30 is kept.
      artistText = artistText.length() > 30 ? artistText.substring(0, 27) + "..." : artistText;
      songText = playlist.get(currentIndex).title;
      songText = songText.length() > 30 ? songText.substring(0, 27) + "..." : songText;

      notificationViews.setCharSequence(R.id.ib_artist, "setText", artistText);
      notificationViews.setCharSequence(R.id.ib_song, "setText", songText);
    } else {
      artistText = currentArtist;
      // The fallback texts use a tighter limit: anything over 20 characters becomes 17 plus "...",
      // 20 in all.
      artistText = artistText.length() > 20? artistText.substring(0, 17) + "..." : artistText;
      songText = currentTitle;
      songText = songText.length() > 20 ? songText.substring(0, 17) + "..." : songText;
      notificationViews.setCharSequence(R.id.ib_artist, "setText", artistText);
      notificationViews.setCharSequence(R.id.ib_song, "setText", songText);
    }

    // Notification's play listener
    Intent notificationIntent = new Intent(getApplicationContext(), MusicService.class);
    notificationIntent.setAction("com.music_vibe.action_play_pause");
    PendingIntent pendingIntent =
            PendingIntent.getService(getApplicationContext(),
                    1,
                    notificationIntent,
                    0);
    notificationViews.setOnClickPendingIntent(R.id.ib_play_pause, pendingIntent);
    // Notification's next listener
    notificationIntent.setAction("com.music_vibe.action_next");
    pendingIntent = PendingIntent.getService(
            getApplicationContext(),
            1,
            notificationIntent,
            0);
    notificationViews.setOnClickPendingIntent(R.id.ib_next, pendingIntent);
    // Notification's previous listener
    notificationIntent.setAction("com.music_vibe.action_previous");
    pendingIntent = PendingIntent.getService(
            getApplicationContext(),
            1,
            notificationIntent,
            0);
    notificationViews.setOnClickPendingIntent(R.id.ib_previous, pendingIntent);

    // notification close listener
    notificationIntent.setAction("com.music_vibe.action_close");
    pendingIntent = PendingIntent.getService(
            getApplicationContext(),
            1,
            notificationIntent,
            0);
    notificationViews.setOnClickPendingIntent(R.id.ib_close, pendingIntent);

    return notificationViews;
  }

  Song getCurrentSong() {
    Song song = null;
    // Returns null while no track is chosen, so callers must check.
    if(currentIndex > -1) {
      song = playlist.get(currentIndex);
    }
    return song;
  }
  int getCurrentPositionSeconds() {
    // Integer division truncates, so 61999 gives 61.
    return (int)(player.c() / 1000);
  }
  int getDurationSeconds() {
    return (int)(player.d() / 1000);
  }
  void seekTo(int seconds) {
    Log.d("exoplayer", "seek to: " + seconds);
    // seconds * 1000 is computed in int, so inputs above 2147483 wrap around before the call.
    player.a(seconds * 1000);
  }

  public boolean isPlaying() {
    return player.a();
  }

  public class LocalBinder extends Binder {
    /**
     * Bound clients in the same process reach the service object directly through this.
     */
    MusicService getService() {
      return MusicService.this;
    }
  }

  /**
   * Runs on the AsyncTask worker thread and reads currentIndex at that moment, which may already
   * differ from the track that started the task. A song without a path is opened by url with an
   * empty header map, a local file by path, and with no current track no source is set.
   */
  Bitmap loadAlbumArt() {
    Bitmap bitmap = null;
    byte[] artByte;
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    try {
      if(currentIndex > -1) {
        if(playlist.get(currentIndex).path == null) {
          String filePath = playlist.get(currentIndex).url;
          mmr.setDataSource(filePath, new HashMap());
        } else {
          String path = playlist.get(currentIndex).path;
          mmr.setDataSource(path);
        }
      }
      // Any exception in these steps is swallowed and null is returned, as it is when there is no
      // embedded picture or decodeByteArray cannot decode it.
      artByte = mmr.getEmbeddedPicture();
      if(artByte != null) {
        bitmap = BitmapFactory.decodeByteArray(artByte, 0, artByte.length);
      }
    } catch(Exception e) {
    } finally {
      try {
        // release has its own try, so a failure there cannot replace the result.
        mmr.release();
      } catch(Exception e) {
      }
    }
    return bitmap;
  }
  /**
   * doInBackground runs off the main thread and onPostExecute runs on it, so albumArt and the
   * notification are written from the main thread. When several tasks overlap, the last to finish
   * sets the art.
   */
  private class AlbumArtTask extends AsyncTask<Void, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(Void... voids) {
      return loadAlbumArt();
    }

    @Override
    protected void onPostExecute(Bitmap image) {
      applyAlbumArt(image);
    }

    protected void applyAlbumArt(Bitmap image) {
      albumArt = image;
      updateNotification();
    }
  }

  public static interface PlaybackListener {
  }
}
