/*
 * Robolectric tests of the sendPdfPub bridge call made from FriendsActivity's PDFPUB_MAIN page.
 * With a diary folder present, the databases and the diary folder are zipped into an upload. The
 * server stores it and logs a request line, the page is refreshed through javascript, a success
 * alert shows, and the temporary zips are removed. Without the folder, no request is logged and
 * the failure alert shows. setUp seeds baby 0 and one diary text row, and the helpers run the call
 * on a separate thread and unpack the nested zips.
 */
package com.rentalix.touchmebaby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.rentalix.touchmebaby.AppHost;
import com.rentalix.touchmebaby.FriendsActivity;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.database.DiaryDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class PdfPubUtilTest {
    /**
     * The server's request log. Lines starting with "#" are not counted as requests.
     */
    private static final File REQUESTS = new File("target/standin-data/pdf_requests.txt");

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.install();
        AppHost.seedBaby(RuntimeEnvironment.getApplication(), 0, "Mina", "2024-3-5", 2);
        // A diary text row for baby 0, written before any screen opens.
        SQLiteDatabase db = new DiaryDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", "2025-03-01");
        values.put("comment", "First steps");
        values.put("reg_date", "2025.03.01, PM 08:00");
        values.put("update_date", "2025.03.01, PM 08:00");
        values.put("baby_id", 0);
        db.insert("tbDiaryText", null, values);
        db.close();
    }

    @Test
    public void sendPdfPubUploadsTheDatabasesAndDiaryFolderAndReportsSuccess() throws Exception {
        // A file in a dated .Photo folder under BabyTouch gives the diary folder. Only its entry
        // name is checked, so three bytes are enough.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "BabyTouch/.2025-03-01/.Photo/steps.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Counting first lets the check allow for requests logged earlier in the shared file.
        int before = requestCount();

        FriendsActivity page = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("URL", "PDFPUB_MAIN")).setup().get();
        WebView web = page.findViewById(R.id.webview_friends);
        // The WebView's user agent is expected back as REQ_PARAMS in the request.
        String userAgent = web.getSettings().getUserAgentString();
        sendFromPage(page, "2025-01-31");

        assertEquals(before + 1, requestCount());
        String request = lastRequest();
        assertTrue(request, request.contains("REQ_PARAMS=" + userAgent + "\tREQ_LASTDATE=2025-01-31\t"));
        // Takes the stored upload's name from the request line's file field.
        String stored = request.replaceAll(".*\tfile=([^\t]*).*", "$1");
        byte[] upload = Files.readAllBytes(new File("target/standin-data/pdf", stored).toPath());
        // The upload is a zip holding db.zip and diary.zip. Diary entries are named from the
        // external files folder down to the photo.
        assertTrue(entries(entry(upload, "db.zip")).stream().anyMatch(n -> n.endsWith("databases/diary.db")));
        assertTrue(entries(entry(upload, "diary.zip")).contains(page.getExternalFilesDir(null).getName() + "/BabyTouch/.2025-03-01/.Photo/steps.jpg"));
        // Success reloads the page through this javascript call.
        assertEquals("javascript:mainView.router.refreshPage();", shadowOf(web).getLastLoadedUrl());
        assertTrue(alertShown("모든 준비가 완료 되었습니다."));
        // the zips made for the upload are gone, the diary stays
        File files = page.getExternalFilesDir(null);
        // The temporary zips and any PDFPUB_ files are gone, while the diary photo stays.
        assertFalse(new File(files, "babybackup/db.zip").exists());
        assertFalse(new File(files, "babybackup/diary.zip").exists());
        assertEquals(0, files.list((dir, name) -> name.startsWith("PDFPUB_")).length);
        assertTrue(photo.exists());
    }

    @Test
    public void withoutADiaryFolderTheServiceRefusesAndTheFailureIsShown() throws Exception {
        int before = requestCount();
        FriendsActivity page = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("URL", "PDFPUB_MAIN")).setup().get();
        WebView web = page.findViewById(R.id.webview_friends);
        // This test makes no diary folder, and the date is empty.
        sendFromPage(page, "");

        assertEquals(before, requestCount());
        assertTrue(alertShown("서버 전송중 에러가 발생 하였습니다."));
        // No javascript was loaded, so the page was not refreshed.
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
    }

    /** The page's app.sendPdfPub(date), made on the WebView's bridge thread; the main looper runs meanwhile. */
    private static void sendFromPage(FriendsActivity page, String date) throws InterruptedException {
        WebViewInterface app = (WebViewInterface) shadowOf((WebView) page.findViewById(R.id.webview_friends)).getJavascriptInterface("app");
        Throwable[] thrown = new Throwable[1];
        // Like a WebView bridge call, sendPdfPub runs off the main thread. The looper is pumped
        // while the thread lives, so work it posts to the main thread can run.
        Thread bridgeThread = new Thread(() -> app.sendPdfPub(date), "JavaBridge");
        // An exception on the bridge thread is kept and rethrown on the test thread as an
        // AssertionError, so it fails the test.
        bridgeThread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        bridgeThread.start();
        while (bridgeThread.isAlive()) {
            AppHost.runLooper(100);
        }
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        // A final 200 ms for anything posted at the end of the call, such as the alert.
        AppHost.runLooper(200);
    }

    private static boolean alertShown(String message) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Only a showing AlertDialog whose message is exactly the given text counts.
        for (Dialog dialog : shown) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    private static byte[] entry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // The "/" prefix means the entry must sit inside a folder. The first entry that
                // matches is returned, and AssertionError is thrown if none does.
                if (e.getName().endsWith("/" + name)) return in.readAllBytes();
            }
        }
        throw new AssertionError("no " + name);
    }

    private static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }

    private static int requestCount() throws Exception {
        // A missing log counts as 0 requests.
        return REQUESTS.exists() ? (int) Files.readAllLines(REQUESTS.toPath(), StandardCharsets.UTF_8).stream().filter(l -> !l.startsWith("#")).count() : 0;
    }

    private static String lastRequest() throws Exception {
        List<String> lines = Files.readAllLines(REQUESTS.toPath(), StandardCharsets.UTF_8);
        // Expects the log to exist; it is called only after a request was checked.
        return lines.get(lines.size() - 1);
    }
}
