// Stand-in for ExoPlayer's extractor sample source (obfuscated name, not served by any registry).
package com.google.android.a.c;

import android.net.Uri;

import com.google.android.a.e.i;

import java.io.IOException;

/** The samples of one track, read through a data source. */
public class g {
  private final Uri uri;
  private final i dataSource;

  /**
   * Allocator and buffer size are ignored.
   */
  public g(Uri uri, i dataSource, com.google.android.a.e.g allocator, int bufferSize) {
    this.uri = uri;
    this.dataSource = dataSource;
  }

  /** Opens the track; returns its length in bytes. */
  public long a() throws IOException {
    return dataSource.a(uri);
  }
}
