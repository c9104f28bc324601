// Stand-in for the design library's NavigationView (not served by any registry).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * The drawer's menu, read from app:menu: a row for each item with its title and action view. A
 * tap on a row tells the listener.
 */
public class NavigationView extends LinearLayout {
  /** Told of the item that was tapped. */
  public interface a_2 {
    boolean a(MenuItem item);
  }

  private final Menu menu;
  private a_2 listener;

  public NavigationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    menu = new PopupMenu(context, this).getMenu();
    for (int i = 0; i < attrs.getAttributeCount(); i++) {
      if ("menu".equals(attrs.getAttributeName(i))) {
        new MenuInflater(context).inflate(attrs.getAttributeResourceValue(i, 0), menu);
      }
    }
  }

  public Menu getMenu() {
    return menu;
  }

  public void setNavigationItemSelectedListener(a_2 itemListener) {
    listener = itemListener;
  }

  /** Lays out the rows when shown, so that action views set after inflation show too. */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    removeAllViews();
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    for (int i = 0; i < menu.size(); i++) {
      final MenuItem item = menu.getItem(i);
      LinearLayout row = new LinearLayout(getContext());
      row.setPadding(padding, padding, padding, padding);
      TextView title = new TextView(getContext());
      title.setText(item.getTitle());
      row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      View actionView = item.getActionView();
      if (actionView != null) {
        if (actionView.getParent() != null) {
          ((ViewGroup) actionView.getParent()).removeView(actionView);
        }
        row.addView(actionView);
      }
      row.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          if (listener != null) {
            // The listener's return value is ignored here. The design library's NavigationView
            // shows the item as selected when it returns true.
            listener.a(item);
          }
        }
      });
      addView(row);
    }
  }
}
