/*
 * Robolectric tests of settings. The first sets the music folder through the drawer's Settings
 * screen and checks that both downloads and My Tracks use that folder. The second opens each
 * header of SettingsActivity1 and checks the summaries bound to stored preferences, and that Up
 * restarts the activity.
 */
package com.drabera.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void theMusicFolderSetInTheDrawerIsWhereDownloadsGoAndMyTracksLooks() throws Exception {
    File site = tmp.newFolder();
    Host.file(site, "Ann - Big.mp3", 20000);
    Host host = new Host();
    // This track lies in the temporary root, outside the folder chosen below, so My Tracks showing
    // a single song proves that it reads only the chosen folder.
    MyTracksTest.add(new File(tmp.getRoot(), "elsewhere.mp3"), "B", 1);
    host.serve(site);
    MainActivity activity = host.launch();
    // Drawer row 2 is Settings. The first row of its preference list opens the edit dialog for
    // musicFolder.
    host.drawer(2);
    PreferenceFragment settings =
        (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_fragment);
    ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
    list.performItemClick(list.getChildAt(0), 0, 0);
    EditTextPreference folder = (EditTextPreference) settings.findPreference("musicFolder");
    File music = tmp.newFolder();
    folder.getEditText().setText(music.getPath());
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.pump();
    assertEquals(music.getPath(), folder.getSummary());
    // The value is expected in the "preferences" file, not the default shared preferences.
    assertEquals(music.getPath(), host.app.getSharedPreferences("preferences", 0).getString("musicFolder", null));

    host.drawer(0);
    host.search("ann", 1);
    host.row(0, R.id.row_action).performClick();
    host.await(() -> activity.songs.get(0).path != null);
    // The downloaded file's name keeps the URL's %20 encoding. It lands in the new folder, not in
    // the default location.
    assertEquals(new File(music, "Ann%20-%20Big.mp3").getPath(), activity.songs.get(0).path);
    host.myTracks();
    assertEquals(1, activity.songs.size());
    // The title is the file name minus ".mp3", still encoded.
    assertEquals("Ann%20-%20Big", activity.songs.get(0).title);
    host.close();
  }

  @Test public void settingsActivityShowsHeadersAndBoundSummaries() {
    // commit() writes synchronously, so the values are stored before the activity reads them.
    PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("example_text", "Ann")
        .putString("example_list", "0").putString("sync_frequency", "999").commit();
    SettingsActivity1 activity = Robolectric.buildActivity(SettingsActivity1.class).setup().get();
    assertEquals(3, activity.getListAdapter().getCount());
    // The ringtone key is never set yet shows "Silent". A sync_frequency of "999" is expected to
    // give no summary at all.
    String[] summaries = { "Ann", "Silent", null };
    String[] keys = { "example_text", "notifications_new_message_ringtone", "sync_frequency" };
    for (int i = 0; i < 3; i++) {
      activity.onHeaderClick((PreferenceActivity.Header) activity.getListAdapter().getItem(i), i);
      activity.getFragmentManager().executePendingTransactions();
      PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
      Preference preference = fragment.findPreference(keys[i]);
      assertEquals(summaries[i], preference.getSummary() == null ? null : preference.getSummary().toString());
      if (i == 0) {
        Preference choice = fragment.findPreference("example_list");
        assertEquals("When possible", choice.getSummary());
        // Calling the change listener with "-1" turns the example_list summary from "When
        // possible", the label for "0", into "Never".
        choice.getOnPreferenceChangeListener().onPreferenceChange(choice, "-1");
        assertEquals("Never", choice.getSummary());
      }
      // Selecting home from each header's fragment must start SettingsActivity1 again.
      fragment.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      assertEquals(SettingsActivity1.class.getName(),
          shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
  }
}
