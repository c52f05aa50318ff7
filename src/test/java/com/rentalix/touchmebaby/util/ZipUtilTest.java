/*
 * Robolectric test that zips a folder tree while leaving out names matching an exclusion list,
 * then reads the archive back entry by entry with ZipUtil.unzipEntry. It checks that only the two
 * kept files are archived and that they restore with their contents. It also checks that a folder
 * with nothing left to zip makes ZipUtil.zip throw FileNotFoundException and write no archive.
 */
package com.rentalix.touchmebaby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File dir, String path, String text) throws IOException {
        // Creating the parent folders first lets a path like ".2021-03-05/.Photo/a.jpg" be written
        // in one call.
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void zipLeavesOutExcludedNamesAndUnzipRestoresTheRest() throws Exception {
        // As BackupActivity zips the photo folder "files/BabyTouch" with the database folder's exclusions.
        File babyTouch = new File(tmp.newFolder("files"), "BabyTouch");
        write(babyTouch, ".2021-03-05/.Photo/a.jpg", "photo");
        write(babyTouch, "voice.3gp", "voice");
        write(babyTouch, "activitylog.db-journal", "journal");
        write(babyTouch, "crash_reports/report.txt", "crash");
        // activitylog.db-journal matches "-journal" and crash_reports/report.txt lies under
        // "crash_reports", so both are expected to be left out of the archive.
        String[] exFiles = {"-journal", "_analytics_", "google_app_measurement_local", "crash_reports", "backup_log"};
        File zip = new File(tmp.getRoot(), "diary.zip");

        ZipUtil.zip(babyTouch, zip, exFiles);

        // Restored the way BackupActivity.unzipDiaryFiles does: from the "/BabyTouch/" part of the name on.
        File restoreDir = tmp.newFolder("restore");
        ArrayList<String> names = new ArrayList<>();
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                names.add(entry.getName());
                // From "files/BabyTouch/voice.3gp" the substring is "/BabyTouch/voice.3gp", which
                // resolves under restoreDir as restoreDir/BabyTouch/voice.3gp. A name without
                // "/BabyTouch/" would give indexOf -1, and substring would throw.
                File out = new File(restoreDir, entry.getName().substring(entry.getName().indexOf("/BabyTouch/")));
                // The parent folders must exist because unzipEntry only writes the file.
                out.getParentFile().mkdirs();
                ZipUtil.unzipEntry(zipIn, out);
            }
        }
        // Entry order in the archive is not part of the check, so the names are sorted before
        // comparing.
        Collections.sort(names);
        // The entry names keep the zipped folder's parent, "files/", in front of "BabyTouch/".
        assertEquals(Arrays.asList("files/BabyTouch/.2021-03-05/.Photo/a.jpg", "files/BabyTouch/voice.3gp"), names);
        assertEquals("photo", new String(Files.readAllBytes(new File(restoreDir, "BabyTouch/.2021-03-05/.Photo/a.jpg").toPath()), StandardCharsets.UTF_8));
        assertEquals("voice", new String(Files.readAllBytes(new File(restoreDir, "BabyTouch/voice.3gp").toPath()), StandardCharsets.UTF_8));

        // A folder with nothing left to zip gives no archive.
        File empty = tmp.newFolder("empty");
        write(empty, "x-journal", "journal");
        File none = new File(tmp.getRoot(), "none.zip");
        try {
            ZipUtil.zip(empty, none, exFiles);
            fail("zipped nothing");
        } catch (FileNotFoundException expected) {
        }
        // A failed zip must not leave an empty or partial archive behind.
        assertFalse(none.exists());
    }
}
