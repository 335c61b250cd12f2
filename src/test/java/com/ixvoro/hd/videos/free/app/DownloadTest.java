package com.ixvoro.hd.videos.free.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Downloads: started from the main screen, followed and cancelled on their screen, filed on completion. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;
    private DownloadManager manager;
    private DataBaseAdapter data;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A device's DownloadManager numbers downloads from 1, Robolectric's from 0, which the app
        // reads as "no download stopped": an earlier download takes id 0, as it would on a device.
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/earlier.mp4")));
        data = new DataBaseAdapter(app).open();
    }

    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a download through MainActivity's own startDownload and returns its id. */
    private long startDownload(String title) throws Exception {
        MainActivity.filename = title;
        Robolectric.buildActivity(MainActivity.class).setup().get().startDownload("http://127.0.0.1/" + title);
        return Long.parseLong(data.getDownlaoding().get(0).get("lastId").toString());
    }

    @Test
    public void downloadFromSearchIsFiledWhenComplete() throws Exception {
        MainActivity main = SearchTest.search("http://127.0.0.1/videos/clip.mp4");
        main.findViewById(R.id.download).performClick();
        SearchTest.waitFor(() -> data.getDownlaoding().size() == 1);
        assertEquals("Downloading Started", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) main.findViewById(R.id.editText)).getText().toString());
        assertFalse(main.findViewById(R.id.download).isEnabled());
        HashMap<String, Object> row = data.getDownlaoding().get(0);
        assertEquals("clip.mp4", row.get("title"));
        long id = Long.parseLong(row.get("lastId").toString());
        assertEquals("clip.mp4", shadowOf(shadowOf(manager).getRequest(id)).getTitle().toString());

        main.findViewById(R.id.down).performClick();
        assertEquals(download.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        complete(id);
        assertEquals(0, data.getDownlaoding().size());
        assertEquals("clip.mp4", data.getall().get(0).get("title"));
    }

    @Test
    public void screenShowsPercentageAndCancelStopsTheDownload() throws Exception {
        long id = startDownload("clip.mp4");
        // Sizes past 2 GiB, as DownloadManager reports them: longs.
        shadowOf(shadowOf(manager).getRequest(id)).setBytesSoFar(1_500_000_000L);
        shadowOf(shadowOf(manager).getRequest(id)).setTotalSize(3_000_000_000L);
        download screen = Robolectric.buildActivity(download.class).setup().get();
        ListView list = screen.findViewById(R.id.list1);
        shadowOf(list).populateItems();
        assertEquals("clip.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("50%", ((TextView) list.getChildAt(0).findViewById(R.id.detail)).getText().toString());

        list.getChildAt(0).findViewById(R.id.opt).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, data.getDownlaoding().size());
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(id, app.getSharedPreferences("stop", 0).getInt("stopped", 0));

        complete(id);
        // the earlier download, which has no row, completes too
        complete(0);
        assertEquals(0, data.getall().size());
    }

    @Test
    public void pollingEndsWhenTheScreenIsHiddenOrLeft() throws Exception {
        startDownload("clip.mp4");
        ActivityController<download> controller = Robolectric.buildActivity(download.class).setup();
        Thread hidden = controller.get().background;
        controller.pause().stop();
        hidden.join(3000);
        assertFalse(hidden.isAlive());
        Thread shown = controller.start().resume().get().background;
        controller.get().onBackPressed();
        shown.join(3000);
        assertFalse(shown.isAlive());
    }

    @Test
    public void notificationClickOpensTheDownloadsScreen() {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(download.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
