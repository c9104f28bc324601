/*
 * Drives the navigation drawer and the start-up rating dialog through Host and checks which
 * activity each choice starts. The helper click presses one button of the latest dialog and
 * compares the data of the next started activity, taking it off the queue. Expectations must
 * therefore follow the order in which activities are started. A run count stored in the
 * preferences file decides which dialog appears at launch.
 */
package com.drabera.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * A new Host per test sets up the media provider and mounted storage before any activity
   * launches.
   */
  Host host = new Host();

  Intent started() {
    return shadowOf(host.app).getNextStartedActivity();
  }

  void click(int button, String expectedUri) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Showing it again is needed because a pressed button dismisses the dialog, and the same
    // dialog is pressed several times in a row.
    dialog.show();
    dialog.getButton(button).performClick();
    host.pump();
    assertFalse(dialog.isShowing());
    Intent intent = started();
    // A null expectation means the button started no activity.
    assertEquals(expectedUri, intent == null ? null : intent.getDataString());
  }

  /**
   * Without an activity that accepts SENDTO with a mailto scheme, the feedback item starts
   * nothing.
   */
  void installMailApp() {
    ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
    shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(mail);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
    filter.addDataScheme("mailto");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(mail, filter);
  }

  @Test public void drawerItemsDoWhatTheySay() throws Exception {
    Host.file(tmp.getRoot(), "Ann - One.mp3", 10);
    host.serve(tmp.getRoot());
    MainActivity activity = host.launch();
    host.search("ann", 1);
    // Leaving for My Tracks and coming back to search must bring back the one search result and
    // the search colors.
    host.drawer(1);
    host.drawer(0);
    host.await(() -> activity.songs.size() == 1);
    assertEquals("ann", activity.g().a().toString());
    assertEquals(activity.getColor(R.color.colorVibe),
        ((ColorDrawable) activity.backLayout.getBackground()).getColor());
    assertEquals(activity.getColor(R.color.colorVibeBar),
        ((ColorDrawable) activity.toolbar.getBackground()).getColor());

    host.drawer(3);
    assertEquals("About MusicPlay", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    assertEquals("MusicPlay app 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    click(AlertDialog.BUTTON_NEUTRAL, "http://songsite.example/");
    click(AlertDialog.BUTTON_NEGATIVE, "http://songsite.example/dmca.html");
    click(AlertDialog.BUTTON_POSITIVE, null);

    // The first tap, with no mail app installed, starts nothing. After installMailApp it opens a
    // mailto compose screen with the support address and subject.
    host.drawer(4);
    assertNull(started());
    installMailApp();
    host.drawer(4);
    Intent mail = started();
    assertEquals("mailto:", mail.getDataString());
    assertEquals("support@songsite.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("Music play app feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

    host.drawer(5);
    assertEquals("http://songsite.example/play.php", started().getDataString());
    host.drawer(6);
    assertTrue(activity.isFinishing());
    host.close();
  }

  @Test public void runCounterAsksForARatingOnTheEleventhStart() {
    SharedPreferences preferences = host.app.getSharedPreferences("preferences", 0);
    preferences.edit().putInt("runCount", 9).commit();
    host.launch();
    assertEquals(10, preferences.getInt("runCount", 0));
    // No dialog appears at the tenth run; instead an interstitial ad load error must appear in the
    // ads log.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    boolean adError = false;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ads")) {
      adError |= item.msg.startsWith("AppLovin interstitial load error");
    }
    assertTrue(adError);

    host.launch();
    // The eleventh launch must set the count to 150 and show a dialog. Its positive button opens
    // the site's play page, its negative button composes mail, and its neutral button starts
    // nothing.
    assertEquals(150, preferences.getInt("runCount", 0));
    installMailApp();
    click(AlertDialog.BUTTON_POSITIVE, "http://songsite.example/play.php");
    click(AlertDialog.BUTTON_NEGATIVE, "mailto:");
    click(AlertDialog.BUTTON_NEUTRAL, null);

    preferences.edit().putInt("runCount", 5).commit();
    ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
    // The count rises from 5 to 6 at setup and must be back at 5 once that run is destroyed.
    assertEquals(6, preferences.getInt("runCount", 0));
    run.pause().stop().destroy();
    assertEquals(5, preferences.getInt("runCount", 0));

    preferences.edit().putInt("runCount", 199).commit();
    host.launch();
    // At 199 a launch leaves the count unchanged.
    assertEquals(199, preferences.getInt("runCount", 0));
  }
}
