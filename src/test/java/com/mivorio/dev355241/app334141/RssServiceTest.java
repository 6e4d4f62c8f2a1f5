/*
 * Runs RssService's intent handler directly against a local HTTP server and reads the stored
 * entries back through the feed provider. setUp zeroes the service's static activeRequests counter
 * by reflection and starts a server on a free port that serves files from the /feeds resources,
 * with HOST in text files replaced by the server's address so feed links point back at it. run
 * builds the intent with URL, channel id and flags, calls onHandleIntent synchronously and then
 * idles the main looper so posted toasts and broadcasts are in place before assertions. rows reads
 * a channel's entries in insertion order as pipe-joined strings for comparison.
 */
package com.mivorio.dev355241.app334141;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** RssService downloads a feed from a local server into the RSSFeed provider. */
@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
    private HttpServer server;
    private String host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field active = RssService.class.getDeclaredField("activeRequests");
        active.setAccessible(true);
        // The counter is static, so it is set back to 0 before each test whatever earlier runs
        // left in it.
        active.setInt(null, 0);
        // Port 0 lets the system pick a free port; the real one is read back into host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/moved")) {
                // /moved answers with a 301 to /rss.xml on the same server, for the redirect case;
                // -1 sends no body.
                exchange.getResponseHeaders().set("Location", "http://" + host + "/rss.xml");
                exchange.sendResponseHeaders(301, -1);
                exchange.close();
                return;
            }
            byte[] body;
            // A request path maps to the classpath resource under /feeds, so /rss.xml serves
            // /feeds/rss.xml.
            try (InputStream in = RssServiceTest.class.getResourceAsStream("/feeds" + path)) {
                body = in.readAllBytes();
            }
            boolean image = path.endsWith(".png");
            if (!image)
                body = new String(body, StandardCharsets.UTF_8).replace("HOST", host).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", image ? "application/octet-stream" : "text/xml");
            // The body length is known here, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void run(String url, long channel, boolean youTube) {
        Intent intent = new Intent(app, RssService.class).putExtra("URL", url)
                .putExtra("CHANNEL_ID", channel).putExtra("MEDIA_SUPPORT", true).putExtra("YOU_TUBE_FEED", youTube);
        // onHandleIntent is called on the test thread, so the whole download and parse finish
        // before run returns.
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final String[] SHOWN = {"title", "link", "summary", "pubdate", "has_date", "thumb"};

    /** The channel's rows in stored order, each as its columns' values joined by "|". */
    private List<String> rows(long channel, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(FeedContract.EntriesTable.CONTENT_URI, columns,
                "channel_id=?", new String[]{"" + channel}, "_id")) {
            while (c.moveToNext()) {
                String[] values = new String[columns.length];
                for (int i = 0; i < values.length; i++)
                    values[i] = c.getString(i);
                rows.add(String.join("|", values));
            }
        }
        return rows;
    }

    @Test
    public void rss20StoredOnceWithBroadcastsAndThumbnail() throws Exception {
        String url = "http://" + host + "/rss.xml";
        run(url, 1, false);
        List<String> expected = List.of(
                "First|http://example.com/1|One bold|2003-06-10 04:00:00|1|http://" + host + "/img.png",
                "Second|http://example.com/2|Two|2003-06-09 04:00:00|1|");
        // The first item carries a thumbnail URL on the local server and the second none; both
        // dates are stored in the normalized form with has_date 1.
        assertEquals(expected, rows(1, SHOWN));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // One broadcast when the feed starts and one when it is processed, with the feed URL in
        // the last.
        assertEquals(2, sent.size());
        assertEquals("com.mivorio.dev355241.app334141.intent.action.FEED_STARTING", sent.get(0).getAction());
        assertEquals("com.mivorio.dev355241.app334141.intent.action.FEED_PROCESSED", sent.get(1).getAction());
        assertEquals(url, sent.get(1).getStringExtra("URL"));
        // The downloaded thumbnail was written as a JPEG to the file of entries/1 (the first row)
        try (InputStream in = app.getContentResolver().openInputStream(
                ContentUris.withAppendedId(FeedContract.EntriesTable.CONTENT_URI, 1))) {
            byte[] jpeg = in.readAllBytes();
            // FFD8 is the JPEG start-of-image marker, so the PNG thumbnail was re-encoded.
            assertEquals("FFD8", String.format("%02X%02X", jpeg[0], jpeg[1]));
        }
        run(url, 1, false);
        // A second run over the same feed leaves the same two rows, with none added.
        assertEquals(expected, rows(1, SHOWN));
        // A feed that has moved is read from where the redirect points
        run("http://" + host + "/moved", 7, false);
        // Channel 7 gets the same items as rss.xml, read at the redirect target.
        assertEquals(List.of("First", "Second"), rows(7, "title"));
    }

    @Test
    public void atomAndRdfStored() {
        // Atom: a link with neither rel nor type is the entry's link; no published date takes updated
        run("http://" + host + "/atom.xml", 2, false);
        // The second date is given with an offset in the fixture and is stored converted to UTC.
        assertEquals(List.of("First|http://example.com/a1|One|2003-12-13 18:30:02|1|",
                "Second|http://example.com/a2|Two|2003-12-12 17:30:02|1|"), rows(2, SHOWN));
        run("http://" + host + "/rdf.xml", 3, false);
        assertEquals(List.of("First|http://example.com/d1|One|2003-06-10 04:00:00|1|"), rows(3, SHOWN));
        // xml:base of the feed (a bare host) and of each entry; absolute bases and https links stay whole
        run("http://" + host + "/base.xml", 6, false);
        assertEquals(List.of("http://example.com/posts/a1|", "https://example.org/a2|",
                "https://example.net/a3|https://example.net/big.png"), rows(6, "link", "media_link"));
    }

    @Test
    public void fallbacksForContentThumbnailAndDate() {
        // Encoded content stands in for the description and its first img is the thumbnail; a
        // YouTube media:content of format 5 (attributes given in the rule's order, not the
        // document's) is the media link, and so the thumbnail; no date leaves has_date 0.
        run("http://" + host + "/fallback.xml", 4, true);
        String img = "http://" + host + "/img.png", encoded = "<p>Enc <img src=\"" + img + "?e\"></p>";
        assertEquals(List.of(encoded + "|" + encoded + "|Enc|0|" + img + "?e", "Two||Two|0|" + img + "?m"),
                rows(4, "description", "content", "summary", "has_date", "thumb"));
    }

    @Test
    public void unreachableHostAndMalformedFeedToast() {
        // A host in the reserved .invalid domain never resolves, giving the unable-to-resolve
        // toast.
        run("http://feed.invalid/rss.xml", 5, false);
        assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        run("http://" + host + "/bad.xml", 5, false);
        assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        // Four broadcasts over the two failed runs.
        assertEquals(4, shadowOf(app).getBroadcastIntents().size());
    }
}
