// Stand-in for the support library's DrawerLayout (not served by any registry).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content, with a drawer over it: the child laid out at the start edge, closed at first.
 */
public class DrawerLayout extends FrameLayout {
  /** Told when the drawer opens and closes. */
  public interface DrawerListener {
    void onDrawerOpened(View drawerView);

    void onDrawerClosed(View drawerView);
  }

  private DrawerListener listener;

  public DrawerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    View drawer = drawer(Gravity.START);
    if (drawer != null) {
      drawer.setVisibility(GONE);
    }
  }

  public void setDrawerListener(DrawerListener drawerListener) {
    listener = drawerListener;
  }

  public void openDrawer(int gravity) {
    View drawer = drawer(gravity);
    if (drawer != null && drawer.getVisibility() != VISIBLE) {
      // The drawer opens and reports at once. The support DrawerLayout slides it open and tells
      // the listener when the slide ends.
      drawer.setVisibility(VISIBLE);
      if (listener != null) {
        listener.onDrawerOpened(drawer);
      }
    }
  }

  /** Closes the drawer at gravity. */
  public void e(int gravity) {
    View drawer = drawer(gravity);
    if (drawer != null && drawer.getVisibility() == VISIBLE) {
      drawer.setVisibility(GONE);
      if (listener != null) {
        listener.onDrawerClosed(drawer);
      }
    }
  }

  /** Whether the drawer at gravity is open. */
  public boolean f(int gravity) {
    View drawer = drawer(gravity);
    return drawer != null && drawer.getVisibility() == VISIBLE;
  }

  private View drawer(int gravity) {
    int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
        & Gravity.HORIZONTAL_GRAVITY_MASK;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
      if (childGravity != LayoutParams.UNSPECIFIED_GRAVITY
          && (Gravity.getAbsoluteGravity(childGravity, getLayoutDirection())
              & Gravity.HORIZONTAL_GRAVITY_MASK) == edge) {
        return child;
      }
    }
    return null;
  }
}
