/*
 * Tests My Tracks, which lists audio rows from the media store that lie inside the music folder,
 * and tests the deleting and downloading of its files. Rows go in through add, which writes path,
 * artist, title, date and the music flag, and mediaRows counts the rows left. Each test starts
 * from a fresh temporary folder and Host, and any served song site is stopped afterwards.
 */
package com.drabera.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyTracksTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  Host host = new Host();
  File music;

  @Before public void start() throws Exception {
    music = tmp.newFolder();
  }

  @After public void stop() {
    host.close();
  }

  static void add(File file, String artist, long dateAdded) {
    ContentValues row = new ContentValues();
    row.put(MediaStore.Audio.Media.DATA, file.getPath());
    row.put(MediaStore.Audio.Media.ARTIST, artist);
    // The title is the file name, which is why the tests look songs up as old.mp3 or first.mp3.
    row.put(MediaStore.Audio.Media.TITLE, file.getName());
    row.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
    row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
    Host.app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
  }

  static int mediaRows() {
    Cursor rows = Host.app().getContentResolver().query(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    return rows.getCount();
  }

  @Test public void myTracksListsTheMusicFolderNewestFirst() throws Exception {
    host.app.getSharedPreferences("preferences", 0).edit()
        .putString("musicFolder", music.getPath()).commit();
    add(new File(music, "old.mp3"), "Ann", 100);
    add(new File(music, "new.mp3"), "Bob", 300);
    add(new File(music, "mid.mp3"), "Cid", 200);
    // This file lies outside the music folder, so it must be left out: 3 songs, not 4.
    add(new File(tmp.getRoot(), "elsewhere.mp3"), "Dan", 400);
    MainActivity activity = host.launch();
    ContentValues favourite = new ContentValues();
    favourite.put("path", new File(music, "mid.mp3").getPath());
    favourite.put("favourite", 1);
    // A favourite row in the app's songs table, keyed by path; mid.mp3 must then come back marked
    // as a favourite.
    activity.dbHelper.getWritableDatabase().insert("songs", null, favourite);

    host.myTracks();
    // The order is date descending: new (300), mid (200), old (100).
    assertEquals(3, activity.songs.size());
    assertEquals("new.mp3", activity.songs.get(0).title);
    assertEquals("Bob", activity.songs.get(0).artist);
    assertEquals("mid.mp3", activity.songs.get(1).title);
    assertTrue(activity.songs.get(1).favourite);
    assertEquals("old.mp3", activity.songs.get(2).title);
    assertEquals("My Tracks", activity.g().a().toString());
    assertEquals(activity.getColor(R.color.colorTracks),
        ((ColorDrawable) activity.backLayout.getBackground()).getColor());
  }

  @Test public void manyTracksWithRepeatedDatesSortNewestFirst() {
    for (int i = 0; i < 300; i++) {
      // i % 5 gives five dates, 0 to 4, each shared by 60 rows, so the check allows ties with >=.
      add(new File(music, i + ".mp3"), "A", i % 5);
    }
    ArrayList<Song> songs = host.launch().loadLocalSongs();
    assertEquals(300, songs.size());
    for (int i = 1; i < 300; i++) {
      assertTrue(songs.get(i - 1).dateAdded >= songs.get(i).dateAdded);
    }
  }

  @Test public void deletingATrackMovesPlaybackOnOrClosesIt() throws Exception {
    File first = Host.file(music, "first.mp3", 32000);
    File second = Host.file(music, "second.mp3", 32000);
    // Dates 2 and 1 put first.mp3 in row 0 and second.mp3 in row 1.
    add(first, "A", 2);
    add(second, "B", 1);
    MainActivity activity = host.launch();
    host.myTracks();
    host.row(0, R.id.row_play).performClick();
    host.playing("first.mp3");

    // Deleting the playing track must move playback to the next one and remove the file, its media
    // row, its list entry and its playlist entry.
    host.row(0, R.id.row_action).performClick();
    host.playing("second.mp3");
    assertFalse(first.exists());
    assertEquals(1, mediaRows());
    assertEquals(1, activity.songs.size());
    assertEquals(1, activity.musicService.playlist.size());
    assertEquals("1", activity.badgeView.getText().toString());

    host.row(0, R.id.row_action).performClick();
    host.pump();
    // Deleting the last track must stop the service; Host.pump then destroys it and sets service
    // to null.
    assertNull(host.service);
    assertFalse(second.exists());
    assertEquals(0, activity.songs.size());
    assertEquals("0", activity.badgeView.getText().toString());
  }

  @Test public void downloadSavesIntoTheMusicFolderAndPlaysTheFile() throws Exception {
    File site = tmp.newFolder();
    Host.file(site, "Ann - Big.mp3", 20000);
    Host.file(site, "Ann - Tiny.mp3", 1024);
    host.serve(site);
    MainActivity activity = host.launch();
    host.search("ann", 2);

    host.row(0, R.id.row_action).performClick();
    File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
        "Ann%20-%20Big.mp3");
    host.await(() -> saved.getPath().equals(activity.songs.get(0).path));
    assertEquals(20000, saved.length());
    assertEquals(100, ((ProgressBar) host.row(0, R.id.row_progress)).getProgress());
    host.await(() -> {
      // Each round advances the main looper by one second before the badge is checked.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      return "1".equals(activity.badgeView.getText().toString());
    });

    // With the site copy gone, playback can only come from the saved file.
    new File(site, "Ann - Big.mp3").delete();
    host.row(0, R.id.row_play).performClick();
    host.playing("Big");
    assertEquals(saved.getPath(), activity.musicService.getCurrentSong().path);

    host.row(1, R.id.row_action).performClick();
    // The 1024-byte file must fail with a toast while the site is still up; once the site is
    // stopped, a second attempt must raise a second toast.
    host.await(() -> "Error downloading file".equals(ShadowToast.getTextOfLatestToast()));
    host.site.stop();
    host.row(1, R.id.row_action).performClick();
    host.await(() -> ShadowToast.shownToastCount() == 2);
    // Only the completed download added a media row.
    assertEquals(1, mediaRows());
  }
}
