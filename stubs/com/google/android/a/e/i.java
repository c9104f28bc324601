// Stand-in for ExoPlayer's default data source (obfuscated name, not served by any registry).
package com.google.android.a.e;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads a track from a file path or over http. */
public class i {
  private final String userAgent;

  public i(Context context, String userAgent) {
    this.userAgent = userAgent;
  }

  /** Opens the track at uri, a plain file path or a URL; returns its length in bytes. */
  public long a(Uri uri) throws IOException {
    String scheme = uri.getScheme();
    if (!"http".equals(scheme) && !"https".equals(scheme)) {
      File file = new File(scheme == null ? uri.toString() : uri.getPath());
      if (!file.isFile()) {
        throw new FileNotFoundException(file.getPath());
      }
      return file.length();
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
    connection.setRequestProperty("User-Agent", userAgent);
    try {
      if (connection.getResponseCode() >= 400) {
        throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
      }
      long length = connection.getContentLengthLong();
      // ExoPlayer's http source reports an unknown length here; this one reads the whole body to
      // count it.
      if (length < 0) {
        length = 0;
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
          length += n;
        }
      }
      return length;
    } finally {
      connection.disconnect();
    }
  }
}
