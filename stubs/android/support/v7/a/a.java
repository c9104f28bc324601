// Stand-in for the support library's ActionBar (obfuscated name, not served by any registry),
// over android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

/** The action bar's display options, logo and title. */
public class a {
  private final ActionBar bar;

  a(ActionBar bar) {
    this.bar = bar;
  }

  /** Shows the home area, where the logo stands. */
  public void d(boolean show) {
    bar.setDisplayShowHomeEnabled(show);
  }

  /** Shows home as an Up arrow. */
  public void c(boolean up) {
    bar.setDisplayHomeAsUpEnabled(up);
  }

  /** Shows the logo rather than the icon. */
  public void b(boolean useLogo) {
    bar.setDisplayUseLogoEnabled(useLogo);
  }

  /** Shows the title. */
  public void a(boolean show) {
    bar.setDisplayShowTitleEnabled(show);
  }

  public void a(int logoRes) {
    bar.setLogo(logoRes);
  }

  public void a(CharSequence title) {
    bar.setTitle(title);
  }

  public CharSequence a() {
    return bar.getTitle();
  }
}
