/*
 * Robolectric tests of song search against a local site served from a temporary folder. They cover
 * the first page and its favourites, paging as the list scrolls, the search history, and how
 * fetchSongs picks rows out of a results page. Before each test, start() writes 25 "Ann Band -
 * Blue Song N" files numbered 10 to 34 plus one file by Bob, serves them and launches
 * MainActivity. After each test, stop() closes the host. Each test drives the app through host and
 * then checks MainActivity's fields and its stored history.
 */
package com.drabera.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  Host host;
  MainActivity activity;

  @Before public void start() throws Exception {
    File site = tmp.newFolder();
    // Writes 25 files that match "blue": one full page of 20 and a second page of 5, which the
    // paging test depends on.
    for (int i = 10; i < 35; i++) {
      Host.file(site, "Ann Band - Blue Song " + i + ".mp3", 10);
    }
    Host.file(site, "Bob - Other.mp3", 10);
    host = new Host();
    host.serve(site);
    activity = host.launch();
  }

  @After public void stop() {
    host.close();
  }

  @Test public void searchListsPageZeroWithFavourites() throws Exception {
    ContentValues favourite = new ContentValues();
    // This URL is Song 11's. The assertions below expect songs.get(1), Song 11, to come back
    // marked favourite while Song 10 does not.
    favourite.put("url", "http://app.songsite.example/songs/Ann%20Band%20-%20Blue%20Song%2011.mp3");
    favourite.put("favourite", 1);
    activity.dbHelper.getWritableDatabase().insert("songs", null, favourite);

    // The query has a double space, capitals and a "!", yet it still finds the Blue Song files.
    // The raw text is kept as typed in the title and the history.
    host.search("blue  SONG!", 20);
    assertEquals("Blue Song 10", activity.songs.get(0).title);
    assertEquals("Ann Band", activity.songs.get(0).artist);
    // Index 19 of page zero is song 10 + 19 = 29, so the page holds songs 10 through 29 in number
    // order.
    assertEquals("Blue Song 29", activity.songs.get(19).title);
    assertTrue(activity.songs.get(1).favourite);
    assertFalse(activity.songs.get(0).favourite);
    assertEquals("blue  SONG!", activity.g().a().toString());
    assertEquals(Arrays.asList("blue  SONG!"), activity.loadSearchHistory());

    // A query with no matches must leave the list empty and show the retry message in its empty
    // view.
    host.search("zzz", 0);
    TextView empty = (TextView) activity.songListFragment.getListView().getEmptyView();
    assertEquals("No Results - Please Retry", empty.getText().toString());

    // With no active network, the search is refused with a toast. The sleep and pump give any
    // background work time to finish, and the list stays at the zero songs the "zzz" search left.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    activity.searchView.setQuery("blue", true);
    assertEquals("No network", ShadowToast.getTextOfLatestToast());
    Thread.sleep(300);
    host.pump();
    assertEquals(0, activity.songs.size());
  }

  @Test public void scrollingNearTheEndAppendsTheNextPageUntilAnEmptyOne() throws Exception {
    host.search("blue", 20);
    ListView list = activity.songListFragment.getListView();
    // Selecting row 19, the last of the first page, loads the next page. That brings the list to
    // 25 songs, ending with Song 34.
    list.setSelection(19);
    host.await(() -> activity.songs.size() == 25);
    assertEquals("Blue Song 34", activity.songs.get(24).title);
    list.setSelection(24);
    // Reaching row 24 asks for a page that comes back empty, which sets exhausted.
    host.await(() -> activity.exhausted);
    // Scrolling away and back to row 24 after exhaustion must start no new request:
    // lastRequestedIndex stays 24 and the list stays at 25.
    list.setSelection(0);
    host.pump();
    list.setSelection(24);
    host.pump();
    assertEquals(24, activity.lastRequestedIndex);
    assertEquals(25, activity.songs.size());
  }

  @Test public void historyRepeatsDeletesAndClears() throws Exception {
    host.search("blue", 20);
    host.search("ann", 20);
    Thread.sleep(5);
    host.search("blue", 20);
    // Searching "blue" a second time moves it to the front instead of adding a duplicate, so the
    // history has two entries, not three.
    assertEquals(Arrays.asList("blue", "ann"), activity.loadSearchHistory());

    activity.searchMenuItem.expandActionView();
    host.pump();
    ListView list = activity.historyFragment.getListView();
    // Row 1 of the history list is "ann". Clicking it reruns that search: its first page of 20
    // loads, and "ann" moves to the front of the history.
    list.performItemClick(list.getChildAt(1), 1, 1);
    host.await(() -> activity.songs.size() == 20 && activity.lastRequestedIndex == 19);
    assertEquals("ann", activity.g().a().toString());
    assertEquals(Arrays.asList("ann", "blue"), activity.loadSearchHistory());

    activity.searchMenuItem.expandActionView();
    host.pump();
    list = activity.historyFragment.getListView();
    // After the rerun, row 1 is "blue". Its delete button removes only that entry, from both the
    // list and the stored history.
    list.getChildAt(1).findViewById(R.id.history_delete).performClick();
    host.pump();
    assertEquals(1, list.getCount());
    assertEquals(Arrays.asList("ann"), activity.loadSearchHistory());

    // The clear button empties the shown list and the stored history together.
    activity.historyFragment.getView().findViewById(R.id.history_clear).performClick();
    host.pump();
    assertEquals(0, list.getCount());
    assertEquals(0, activity.loadSearchHistory().size());
  }

  @Test public void fetchSongsSkipsRowsMissingUrlTitleOrArtist() throws Exception {
    // Of these five rows, only the first has all three parts: a PlaySong URL, a linked title and
    // an artist cell starting with &nbsp;. The others lack the URL, the link, the &nbsp; prefix or
    // the third cell. The expected artist "A" shows that the &nbsp; prefix is removed.
    final String page = "<table><tr><td>PlaySong('http://s/1.mp3',this)</td><td><a href=\"u\" >One</a></td>"
        + "<td>&nbsp;A</td></tr><tr><td>no url</td><td><a href=\"u\" >Two</a></td><td>&nbsp;A</td></tr>"
        + "<tr><td>PlaySong('http://s/3.mp3',this)</td><td>no title</td><td>&nbsp;A</td></tr>"
        + "<tr><td>PlaySong('http://s/4.mp3',this)</td><td><a href=\"u\" >Four</a></td><td>A</td></tr>"
        + "<tr><td>PlaySong('http://s/5.mp3',this)</td><td><a href=\"u\" >Five</a></tr></table>";
    // Port 0 lets the system pick a free port, which is read back from getAddress() when building
    // the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // The page is all ASCII, so page.length() equals the number of bytes written and the
      // declared length matches the body.
      exchange.sendResponseHeaders(200, page.length());
      exchange.getResponseBody().write(page.getBytes());
      exchange.close();
    });
    server.start();
    try {
      List<Song> songs = activity.fetchSongs("http://127.0.0.1:" + server.getAddress().getPort() + "/");
      assertEquals(1, songs.size());
      assertEquals("One", songs.get(0).title);
      assertEquals("A", songs.get(0).artist);
      assertEquals("http://s/1.mp3", songs.get(0).url);
    } finally {
      server.stop(0);
    }
  }
}
