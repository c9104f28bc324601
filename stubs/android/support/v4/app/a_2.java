// Stand-in for the support library's ActivityCompat (obfuscated name, not served by any registry).
package android.support.v4.app;

import android.app.Activity;

public class a_2 {
  /** Asks the user for permissions; the answer comes to onRequestPermissionsResult. */
  public static void a(Activity activity, String[] permissions, int requestCode) {
    // This needs API 23. ActivityCompat also answers on older APIs.
    activity.requestPermissions(permissions, requestCode);
  }
}
