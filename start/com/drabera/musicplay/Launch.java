package com.drabera.musicplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher does: Splash, then after its two seconds the
 * MainActivity that it opens. Prints the toolbar title and the drawer items and saves the screen
 * to target/screen.png. Not a test: run it with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test public void start() throws Exception {
    Host host = new Host();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
    // Waits out the splash's two seconds, so its next intent exists.
    splash.splashThread.join();
    // The activity is built from the intent Splash actually started, so it gets the same extras
    // and flags as a real launch.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class,
        shadowOf(splash).getNextStartedActivity()).setup().get();
    // Runs posted work, so the title and drawer are final before they are printed.
    host.pump();

    System.out.println("Title: " + activity.g().a());
    Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    for (int i = 0; i < drawer.size(); i++) {
      System.out.println("Drawer: " + drawer.getItem(i).getTitle());
    }
    View root = activity.getWindow().getDecorView();
    // The decor view must already be laid out; a width or height of 0 makes createBitmap throw.
    // Real pixels come from the NATIVE graphics mode.
    Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(screen));
    // The path is relative to the working directory, and the target folder must exist or the
    // stream cannot be opened.
    File file = new File("target/screen.png");
    FileOutputStream out = new FileOutputStream(file);
    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("Screen: " + file.getAbsolutePath());
  }
}
