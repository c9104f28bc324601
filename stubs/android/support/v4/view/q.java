// Stand-in for the support library's MenuItemCompat (obfuscated name, not served by any registry).
package android.support.v4.view;

import android.view.MenuItem;

public class q {
  /** Told when an action view expands (a) and collapses (b); true lets it happen. */
  public interface e {
    boolean a(MenuItem item);

    boolean b(MenuItem item);
  }

  public static MenuItem a(MenuItem item, final e listener) {
    return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return listener.a(menuItem);
      }

      @Override public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return listener.b(menuItem);
      }
    });
  }
}
