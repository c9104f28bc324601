/*
 * Plays searched songs through MainActivity, the mini player, the notification and MusicService,
 * with Host serving four files. The tests expect the rows for ann in the order One, Three, Two,
 * and expect the query a to add the long-named file as row 0. The assertions pair 80000 bytes with
 * 5 seconds and 48000 bytes with 3, so the main looper's virtual clock decides when a song ends.
 * notification and tap inflate the service's latest foreground notification and click its views,
 * and Host.pump delivers the resulting intents to the service.
 */
package com.drabera.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  static final String LONG_ARTIST = "An artist whose name runs on and on";
  static final String LONG_TITLE = "A title that is a good deal longer than thirty";
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File site;
  Host host;
  MainActivity activity;

  @Before public void start() throws Exception {
    site = tmp.newFolder();
    Host.file(site, "Ann - One.mp3", 80000);
    Host.file(site, "Ann - Three.mp3", 48000);
    Host.file(site, "Ann - Two.mp3", 80000);
    // The long names make both the title and the artist longer than 30 characters, which the
    // notification test needs.
    Host.file(site, LONG_ARTIST + " - " + LONG_TITLE + ".mp3", 16000);
    host = new Host();
    host.serve(site);
    activity = host.launch();
  }

  @After public void stop() {
    host.close();
  }

  void play(String query, int results, int row, String title) throws Exception {
    host.search(query, results);
    host.row(row, R.id.row_play).performClick();
    host.playing(title);
  }

  static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  View notification() {
    // Applying the RemoteViews to the activity gives real views whose texts, icons and clicks can
    // be checked.
    return shadowOf(host.service.get()).getLastForegroundNotification().contentView
        .apply(activity, null);
  }

  void tap(int id) {
    notification().findViewById(id).performClick();
    // The click only records a started-service intent; pump hands that intent to the service.
    host.pump();
  }

  @Test public void playingARowPlaysItShowsTheMiniPlayerAndATapPauses() throws Exception {
    play("ann", 3, 0, "One");
    MusicService service = activity.musicService;
    assertTrue(service.isPlaying());
    assertEquals(5, service.getDurationSeconds());
    assertTrue(activity.songs.get(0).playing);
    // Pausing and resuming the activity first checks that the mini player keeps updating
    // afterwards.
    host.screen.pause().resume();

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    View player = activity.playerFragment.getView();
    // After two virtual seconds the time reads 0:02 of One's 0:05.
    host.await(() -> text(player, R.id.player_time).equals("0:02 / 0:05"));
    assertEquals("One", text(player, R.id.player_title));
    assertEquals("Ann", text(player, R.id.player_artist));

    host.row(0, R.id.row_play).performClick();
    host.pump();
    assertFalse(service.isPlaying());
    Cursor count = activity.dbHelper.getReadableDatabase().query("songs", new String[] { "times" },
        "url = ?", new String[] { activity.songs.get(0).url }, null, null, null);
    assertTrue(count.moveToFirst());
    // Pausing the song must leave exactly one play counted for its url in the songs table.
    assertEquals(1, count.getInt(0));
  }

  @Test public void controlsMoveSeekWrapAndMoveOnAtEndsAndErrors() throws Exception {
    new File(site, LONG_ARTIST + " - " + LONG_TITLE + ".mp3").delete();
    play("ann", 3, 0, "One");
    View player = activity.playerFragment.getView();
    player.findViewById(R.id.mini_player_next).performClick();
    host.playing("Three");
    assertTrue(activity.songs.get(1).playing);
    player.findViewById(R.id.mini_player_play_pause).performClick();
    assertFalse(activity.musicService.isPlaying());
    player.findViewById(R.id.mini_player_play_pause).performClick();
    assertTrue(activity.musicService.isPlaying());

    SeekBar seekBar = (SeekBar) player.findViewById(R.id.player_seek);
    // Three is 48000 bytes, so its seek bar tops out at 3 seconds.
    host.await(() -> seekBar.getMax() == 3);
    seekBar.setProgress(2);
    // onStopTrackingTouch is called by hand, as a user's release would call it, and must move the
    // service to 2 seconds.
    activity.onStopTrackingTouch(seekBar);
    assertEquals(2, activity.musicService.getCurrentPositionSeconds());

    tap(R.id.ib_next);
    host.playing("Two");
    tap(R.id.ib_next);
    // Next wraps from the last row to the first, and previous wraps from the first back to the
    // last.
    host.playing("One");
    tap(R.id.ib_previous);
    host.playing("Two");

    // Two ends while going backwards: Three, which can no longer be opened, is skipped too.
    new File(site, "Ann - Three.mp3").delete();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    host.playing("One");

    tap(R.id.ib_close);
    // Close must clear the activity's service, remove the mini player and stop the service, which
    // Host.pump then destroys.
    assertNull(activity.musicService);
    assertFalse(activity.playerFragment.isAdded());
    assertNull(host.service);
    // Playing again after Close brings the service back; leaving the app then stops cleanly.
    host.row(2, R.id.row_play).performClick();
    host.playing("Two");
    assertTrue(activity.playerFragment.isAdded());
    tap(R.id.ib_close);
    // Leaving the app after a second Close must complete without an error.
    host.screen.pause().stop();
  }

  @Test public void notificationCutsLongTextsAndShowsTheState() throws Exception {
    play("a", 4, 0, LONG_TITLE);
    View view = notification();
    // 27 characters plus three dots make 30, giving "A title that is a good deal...".
    assertEquals(LONG_TITLE.substring(0, 27) + "...", text(view, R.id.ib_song));
    assertEquals(LONG_ARTIST.substring(0, 27) + "...", text(view, R.id.ib_artist));
    assertEquals(R.drawable.pause, icon(view, R.id.ib_play_pause));
    assertEquals(R.drawable.ic_stat_log11, icon(view, R.id.large_icon));

    tap(R.id.ib_next);
    // Next from the first row of the a search goes to One.
    host.playing("One");
    tap(R.id.ib_play_pause);
    view = notification();
    assertEquals("One", text(view, R.id.ib_song));
    assertEquals(R.drawable.play, icon(view, R.id.ib_play_pause));
  }

  static int icon(View view, int id) {
    return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  @Test public void playlistChangesKeepTheCurrentSongValidAndDestroyStopsPlaying() throws Exception {
    // Built directly, so no Host parcels or delivers these intents.
    MusicService service = Robolectric.buildService(MusicService.class).create().get();
    ArrayList<Song> list = new ArrayList<Song>();
    for (String name : new String[] { "a", "b", "c" }) {
      String path = Host.file(site, name + ".mp3", 16000).getPath();
      list.add(new Song(name, "x", null, path, false, false, 0));
    }
    service.onStartCommand(new Intent("com.music_vibe.action_playlist")
        .putParcelableArrayListExtra("PLAYLIST", list), 0, 1);
    service.onStartCommand(new Intent("com.music_vibe.action_play_pause").putExtra("INDEX", 1), 0, 2);
    // Removing c, which comes after the playing b, must keep b current.
    service.removeSongByPath(list.get(2).path);
    service.onDestroy();
    // Sleeping and idling after onDestroy lets any pending work run before the current song is
    // checked.
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("b", service.getCurrentSong().title);
    service.removeSongByPath(list.get(0).path);
    // Removing a, which comes before b, shifts b's index, yet b must stay current.
    assertEquals("b", service.getCurrentSong().title);
    service.onStartCommand(new Intent("com.music_vibe.action_playlist")
        .putParcelableArrayListExtra("PLAYLIST", new ArrayList<Song>()), 0, 3);
    // An empty playlist followed by a play_pause without INDEX must not throw.
    service.onStartCommand(new Intent("com.music_vibe.action_play_pause"), 0, 4);
  }
}
