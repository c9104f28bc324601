// Stand-in for ExoPlayer's player (obfuscated names, not served by any registry). It decodes no
// audio: it opens the track to learn its length and keeps the position by the clock.
package com.google.android.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player for one track at a time. Preparing opens the track on a background thread; the track
 * plays as if it were 128 kbit/s audio, so its duration is its byte length over 16 bytes a
 * millisecond. Listener calls arrive on the looper of the thread that made the player.
 */
public class f_2 {
  /** Player events. States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended. */
  public interface c {
    void a();

    void a(e_2 error);

    void a(boolean playWhenReady, int playbackState);
  }

  /** Makes players. */
  public static final class b_2 {
    /**
     * The arguments are ignored, since no renderers or buffers exist here.
     */
    public static f_2 a(int rendererCount, int minBufferMs, int minRebufferMs) {
      return new f_2();
    }
  }

  private static final long BYTES_PER_MS = 128000 / 8 / 1000;

  private final Handler handler = new Handler(Looper.myLooper());
  private final List<c> listeners = new CopyOnWriteArrayList<c>();
  private boolean playWhenReady;
  private int state = 1;
  private long durationMs;
  private long positionMs;
  private long positionTakenAt;
  private int preparation;

  private final Runnable endCheck = new Runnable() {
    @Override public void run() {
      if (state == 4 && c() >= durationMs) {
        positionMs = durationMs;
        setState(5);
      }
    }
  };

  public void a(c listener) {
    listeners.add(listener);
  }

  /** Prepares the track of the first audio renderer. */
  public void a(t... renderers) {
    final int current = ++preparation;
    // ExoPlayer prepares every renderer; this uses only the first, which must be a j.
    final com.google.android.a.c.g source = ((j) renderers[0]).source;
    durationMs = 0;
    positionMs = 0;
    setState(2);
    new Thread(new Runnable() {
      @Override public void run() {
        long length = -1;
        IOException failure = null;
        try {
          length = source.a();
        } catch (IOException e) {
          failure = e;
        }
        final long bytes = length;
        final IOException error = failure;
        handler.post(new Runnable() {
          @Override public void run() {
            if (current != preparation) {
              return;
            }
            if (error != null) {
              state = 1;
              for (c listener : listeners) {
                listener.a(new e_2(error));
              }
            } else {
              durationMs = bytes / BYTES_PER_MS;
              positionTakenAt = SystemClock.elapsedRealtime();
              setState(4);
            }
          }
        });
      }
    }).start();
  }

  public void a(boolean play) {
    if (play == playWhenReady) {
      return;
    }
    positionMs = c();
    positionTakenAt = SystemClock.elapsedRealtime();
    playWhenReady = play;
    for (c listener : listeners) {
      listener.a();
    }
    setState(state);
  }

  public boolean a() {
    return playWhenReady;
  }

  /** Seeks to a position in milliseconds. */
  public void a(long ms) {
    positionMs = state == 4 ? Math.min(ms, durationMs) : ms;
    positionTakenAt = SystemClock.elapsedRealtime();
    if (state == 5) {
      state = 4;
    }
    scheduleEnd();
  }

  /** Stops: the player is idle until it is prepared again. */
  public void b() {
    positionMs = c();
    preparation++;
    setState(1);
  }

  /** The position in milliseconds; it advances while the track is ready and playing. */
  public long c() {
    if (state != 4 || !playWhenReady) {
      return positionMs;
    }
    return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - positionTakenAt);
  }

  /** The duration in milliseconds, 0 until the track is ready. */
  public long d() {
    return durationMs;
  }

  private void setState(int newState) {
    state = newState;
    scheduleEnd();
    for (c listener : listeners) {
      listener.a(playWhenReady, newState);
    }
  }

  private void scheduleEnd() {
    handler.removeCallbacks(endCheck);
    if (state == 4 && playWhenReady) {
      handler.postDelayed(endCheck, durationMs - c());
    }
  }
}
