// Stand-in for the support library's ActionBarDrawerToggle (obfuscated name, not served by any
// registry).
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Toolbar;

/** The toolbar's navigation button, which opens and closes the drawer. */
public class b_2 implements DrawerLayout.DrawerListener {
  private final DrawerLayout drawer;
  private final Toolbar toolbar;
  private final int openDescription;
  private final int closeDescription;

  public b_2(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openDescription,
      int closeDescription) {
    this.drawer = drawer;
    this.toolbar = toolbar;
    this.openDescription = openDescription;
    this.closeDescription = closeDescription;
  }

  /** Puts the navigation button on the toolbar. */
  public void a() {
    // A fixed menu icon; the support library draws an animated drawer arrow here.
    toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
    toolbar.setNavigationContentDescription(
        drawer.f(Gravity.START) ? closeDescription : openDescription);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawer.f(Gravity.START)) {
          drawer.e(Gravity.START);
        } else {
          drawer.openDrawer(Gravity.START);
        }
      }
    });
  }

  @Override public void onDrawerOpened(View drawerView) {
    toolbar.setNavigationContentDescription(closeDescription);
  }

  @Override public void onDrawerClosed(View drawerView) {
    toolbar.setNavigationContentDescription(openDescription);
  }
}
