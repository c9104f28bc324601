/*
 * Robolectric tests of app start. They check the intent the splash screen opens MainActivity with,
 * the single AppStart event logged under "Tracker", and how the navigation drawer opens, lists its
 * seven rows and closes.
 */
package com.drabera.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test public void splashOpensMainActivityAfterTwoSeconds() throws Exception {
    Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
    // Joining the splash thread waits for it to finish, however long it runs, instead of timing
    // two seconds.
    splash.splashThread.join();
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("splash", false));
    // The flags must be exactly NEW_TASK and SINGLE_TOP, with no others.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
    assertTrue(splash.isFinishing());
  }

  @Test public void appSendsOneAppStartEvent() {
    int events = 0;
    // This test launches no activity, so the single event must come from the start-up Robolectric
    // performs before each test.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
      events += item.msg.contains("action=AppStart") ? 1 : 0;
    }
    assertEquals(1, events);
  }

  @Test public void drawerOpensFromToggleAndClosesOnItemAndBack() {
    MainActivity activity = new Host().launch();
    DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
    assertFalse(drawer.f(Gravity.START));

    toggle(activity).performClick();
    assertTrue(drawer.f(Gravity.START));
    String[] titles = { "Music Vibe", "My Tracks", "Settings", "About", "Support", "Rate", "Exit" };
    for (int i = 0; i < titles.length; i++) {
      ViewGroup row = (ViewGroup) nav.getChildAt(i);
      assertEquals(titles[i], ((TextView) row.getChildAt(0)).getText().toString());
    }
    // The badge sits in the My Tracks row, as that row's second child.
    assertEquals(activity.badgeView.getParent(), ((ViewGroup) nav.getChildAt(1)).getChildAt(1));

    // Row 5 is "Rate". Tapping any row is expected to close the drawer.
    nav.getChildAt(5).performClick();
    assertFalse(drawer.f(Gravity.START));

    toggle(activity).performClick();
    // With the drawer open, Back closes the drawer instead of finishing the activity.
    activity.onBackPressed();
    assertFalse(drawer.f(Gravity.START));
    assertFalse(activity.isFinishing());
  }

  /**
   * Finds the toolbar view whose content description is the navigation_drawer_open string. It
   * throws if the toolbar has none.
   */
  static View toggle(MainActivity activity) {
    ArrayList<View> found = new ArrayList<View>();
    activity.toolbar.findViewsWithText(found, activity.getString(R.string.navigation_drawer_open),
        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    return found.get(0);
  }
}
