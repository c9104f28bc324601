// Stand-in for the song site that the app searches and downloads from (a server that can't be had
// here). It serves a folder of audio files named "Artist - Title.ext" on 127.0.0.1; point the
// app's fixed http URLs at it with the system properties http.proxyHost and http.proxyPort.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * /webApi.php?results=1&amp;index=N&amp;search=Q answers, from offset N, one page of the files
 * whose artist or title holds each "_"-separated word of Q, as the rows of an HTML table. Each
 * row's URL, /songs/&lt;file name&gt; on the host that was asked, answers with the file.
 */
public class SongSite implements HttpHandler {
  public static final int PAGE_SIZE = 20;

  private final File catalogue;
  private HttpServer server;

  public SongSite(File catalogue) {
    this.catalogue = catalogue;
  }

  /** Starts serving on a free port of 127.0.0.1; returns the port. */
  public int start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this);
    server.start();
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  @Override public void handle(HttpExchange exchange) throws IOException {
    URI uri = exchange.getRequestURI();
    String host = uri.getHost() != null ? uri.getHost()
        : exchange.getRequestHeaders().getFirst("Host");
    File song = new File(catalogue, uri.getPath().replaceFirst("^/songs/", ""));
    if ("/webApi.php".equals(uri.getPath())) {
      Map<String, String> query = parameters(uri.getRawQuery());
      byte[] page = page(host, Integer.parseInt(query.get("index")), query.get("search"))
          .getBytes("UTF-8");
      send(exchange, 200, page);
    } else if (uri.getPath().startsWith("/songs/") && song.isFile()) {
      send(exchange, 200, Files.readAllBytes(song.toPath()));
    } else {
      send(exchange, 404, new byte[0]);
    }
  }

  private String page(String host, int index, String search) throws IOException {
    String[] words = search == null ? new String[0] : search.toLowerCase(Locale.ROOT).split("_");
    String[] names = catalogue.list();
    Arrays.sort(names);
    StringBuilder html = new StringBuilder("<table>\n");
    int matched = 0;
    for (String name : names) {
      String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
      int dash = base.indexOf(" - ");
      String artist = dash < 0 ? "" : base.substring(0, dash);
      String title = dash < 0 ? base : base.substring(dash + 3);
      if (!matches(words, artist, title) || matched++ < index) {
        continue;
      }
      if (matched > index + PAGE_SIZE) {
        break;
      }
      String url = "http://" + host + "/songs/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
      html.append("<tr><td><a href=\"#\" onclick=\"PlaySong('").append(url)
          .append("',this)\">Play</a></td><td><a href=\"").append(url).append("\" >").append(title)
          .append("</a></td><td>&nbsp;").append(artist).append("</td></tr>\n");
    }
    return html.append("</table>\n").toString();
  }

  private static boolean matches(String[] words, String artist, String title) {
    for (String word : words) {
      if (!word.isEmpty() && !artist.toLowerCase(Locale.ROOT).contains(word)
          && !title.toLowerCase(Locale.ROOT).contains(word)) {
        return false;
      }
    }
    return true;
  }

  private static Map<String, String> parameters(String rawQuery) throws IOException {
    Map<String, String> parameters = new HashMap<String, String>();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
      }
    }
    return parameters;
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
