// Stand-in for the support library's ContextCompat (obfuscated name, not served by any registry).
package android.support.v4.b;

import android.content.Context;
import android.os.Process;

public class a_2 {
  /** Whether this process holds the permission: PERMISSION_GRANTED or PERMISSION_DENIED. */
  public static int a(Context context, String permission) {
    return context.checkPermission(permission, Process.myPid(), Process.myUid());
  }
}
