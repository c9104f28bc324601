// Stand-in for ExoPlayer's renderer base (obfuscated name, not served by any registry).
package com.google.android.a;

/** Something that the player renders a track through. */
public abstract class t {
}
