/*
 * Shows a splash layout with a custom font for two seconds, then opens MainActivity with a
 * "splash" extra and finishes itself.
 */
package com.drabera.musicplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class Splash extends Activity implements Runnable {
  Thread splashThread;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
    TextView text = (TextView) findViewById(R.id.splashTitle);
    text.setTypeface(tf);
    // The wait runs on its own thread, so the main thread keeps drawing the splash.
    splashThread = new Thread(this);
    splashThread.start();
  }

  @Override
  public void run() {
    try {
      Thread.sleep(2000);
    } catch(Exception e) {
      e.printStackTrace();
    } finally {
      // Sits in finally, so MainActivity opens even if the sleep is interrupted.
      Intent i = new Intent(Splash.this, MainActivity.class);
      i.putExtra("splash", true);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(i);
      finish();
    }
  }
}
