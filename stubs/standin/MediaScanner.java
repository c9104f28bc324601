// Stand-in for Android's media scanner (the host's, which Robolectric lacks). Register it for
// ACTION_MEDIA_SCANNER_SCAN_FILE with the data scheme "file".
package standin;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/** Adds a MediaStore row for each file it is asked to scan. */
public class MediaScanner extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    File file = new File(intent.getData().getPath());
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
    // The artist is always "<unknown>" here; Android's scanner reads the file's tags.
    values.put(MediaStore.Audio.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
    values.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
    values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
    values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
  }
}
