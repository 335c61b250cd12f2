package com.ixvoro.hd.videos.free.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import videoinfo.InfoServer;

/** The search job, with the info server's stand-in reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static ServerSocket infoServer;
    private static HttpServer pages;
    private static SSLContext systemContext;

    @BeforeClass
    public static void startServers() throws Exception {
        infoServer = InfoServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + infoServer.getLocalPort());
        systemContext = SSLContext.getDefault();
        SSLContext.setDefault(InfoServer.sslContext());
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/black.png"));
        pages.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String duration = query.substring(query.lastIndexOf('=') + 1);
            byte[] body = path.endsWith(".png") ? png
                    : ("<html><head>" + (path.equals("/novideo") ? "" : "<meta property=\"og:video\" content=\"/files/clip.webm\">")
                    + "<meta property=\"og:title\" content=\"My clip\">"
                    + (path.equals("/thumb") ? "<meta property=\"og:image\" content=\"/thumb.png\">" : "")
                    + "<meta property=\"video:duration\" content=\"" + duration + "\"></head></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        infoServer.close();
        pages.stop(0);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        SSLContext.setDefault(systemContext);
    }

    /** Lets background work run, moving the host's clock on as it goes (Picasso batches by it). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static MainActivity search(String link) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editText)).setText(link);
        main.findViewById(R.id.button).performClick();
        waitFor(() -> main.findViewById(R.id.scan_progress).getVisibility() == View.GONE);
        return main;
    }

    private String page(String path, int duration) {
        return "http://127.0.0.1:" + pages.getAddress().getPort() + path + "?" + duration;
    }

    @Test
    public void pageWithVideoEnablesDownloadWithItsName() throws Exception {
        MainActivity main = search(page("/thumb", 65));
        assertTrue(main.findViewById(R.id.download).isEnabled());
        assertEquals("My clip.webm", MainActivity.filename);
        assertEquals("http://127.0.0.1:" + pages.getAddress().getPort() + "/files/clip.webm", main.downloadURL);
        assertEquals("1:5", MainActivity.duration);
        waitFor(() -> main.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) main.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void linkWithSeveralParametersReachesTheServerWhole() throws Exception {
        search("http://127.0.0.1:" + pages.getAddress().getPort() + "/?list=1&t=65");
        assertEquals("1:5", MainActivity.duration);
    }

    @Test
    public void mp4LinkIsDownloadedAsItIs() throws Exception {
        MainActivity main = search("http://127.0.0.1:1/videos/clip.mp4");
        assertTrue(main.findViewById(R.id.download).isEnabled());
        assertEquals("clip.mp4", MainActivity.filename);
        assertEquals("http://127.0.0.1:1/videos/clip.mp4", main.downloadURL);
    }

    @Test
    public void pageWithoutVideoIsNotFound() throws Exception {
        MainActivity main = search(page("/novideo", 5));
        assertFalse(main.findViewById(R.id.download).isEnabled());
        assertEquals(R.drawable.vid, shadowOf(((ImageView) main.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void youtubeLinkIsRefusedAndEmptyFieldDoesNothing() throws Exception {
        MainActivity main = search("https://youtu.be/abc");
        assertEquals("Unable to Download Youtube Videos", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main = search("");
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.findViewById(R.id.download).isEnabled());
        assertNull(main.downloadURL);
    }

    @Test
    public void durationShowsHoursMinutesOrSeconds() throws Exception {
        search(page("/", 3600));
        assertEquals("1:0:0", MainActivity.duration);
        search(page("/", 60));
        assertEquals("1:0", MainActivity.duration);
        search(page("/", 5));
        assertEquals("5", MainActivity.duration);
    }

    @Test
    public void clearEmptiesTheField() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText text = main.findViewById(R.id.editText);
        text.setText("http://127.0.0.1/page");
        main.findViewById(R.id.clear_text).performClick();
        assertEquals("", text.getText().toString());
    }
}
