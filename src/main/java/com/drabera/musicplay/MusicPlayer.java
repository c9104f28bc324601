package com.drabera.musicplay;

import android.app.Activity;

/**
 * The full-screen player that the mini player's Intent names.
 */
public class MusicPlayer extends Activity {
}
