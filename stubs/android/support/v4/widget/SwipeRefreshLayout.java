// Stand-in for the support library's SwipeRefreshLayout (not served by any registry).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A container that can show that its content is being refreshed. */
public class SwipeRefreshLayout extends FrameLayout {
  private boolean refreshing;

  public SwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setRefreshing(boolean refreshing) {
    // Only keeps the flag and shows no spinner, unlike the support class.
    this.refreshing = refreshing;
  }
}
