// Stand-in for Android's MediaStore provider (the host's, which Robolectric lacks): audio rows in
// SQLite. Register it for the authority "media" (Robolectric.setupContentProvider).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The audio table (_id, artist, title, _data, date_added, is_music) behind
 * content://media/external/audio/media, and one row behind .../media/&lt;id&gt;.
 */
public class MediaStoreProvider extends ContentProvider {
  private SQLiteOpenHelper helper;

  @Override public boolean onCreate() {
    helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
      @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table audio (_id integer primary key autoincrement, artist text,"
            + " title text, _data text, date_added integer, is_music integer default 1)");
      }

      @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    return true;
  }

  /**
   * Any URI of this authority, images or video as well as audio, reaches the one audio table here,
   * whereas the platform's provider keeps those collections apart.
   */
  @Override public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    return helper.getReadableDatabase().query("audio", projection, where(uri, selection),
        args(uri, selectionArgs), null, null, sortOrder);
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("audio", null, values));
  }

  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
    return helper.getWritableDatabase().delete("audio", where(uri, selection),
        args(uri, selectionArgs));
  }

  @Override public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    return helper.getWritableDatabase().update("audio", values, where(uri, selection),
        args(uri, selectionArgs));
  }

  /**
   * Gives null for every URI, whereas the platform's media provider reports a MIME type for its
   * audio URIs.
   */
  @Override public String getType(Uri uri) {
    return null;
  }

  private static boolean isRow(Uri uri) {
    return TextUtils.isDigitsOnly(uri.getLastPathSegment());
  }

  /** A row's URI narrows the selection to its _id, which goes first among the arguments. */
  private static String where(Uri uri, String selection) {
    if (!isRow(uri)) {
      return selection;
    }
    return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? and (" + selection + ")";
  }

  private static String[] args(Uri uri, String[] selectionArgs) {
    if (!isRow(uri)) {
      return selectionArgs;
    }
    int count = selectionArgs == null ? 0 : selectionArgs.length;
    String[] args = new String[count + 1];
    args[0] = uri.getLastPathSegment();
    if (count > 0) {
      System.arraycopy(selectionArgs, 0, args, 1, count);
    }
    return args;
  }
}
