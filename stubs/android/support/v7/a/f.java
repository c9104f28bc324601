// Stand-in for the support library's AppCompatActivity (obfuscated name, not served by any
// registry), over the framework's own action bar.
package android.support.v7.a;

import android.app.Activity;
import android.widget.Toolbar;

/** An activity whose action bar is a toolbar of its layout. */
public class f extends Activity {
  private a bar;

  /** Makes the toolbar the action bar. */
  public void a(Toolbar toolbar) {
    setActionBar(toolbar);
    bar = new a(getActionBar());
  }

  /** The action bar. */
  public a g() {
    return bar;
  }
}
