package com.rentalix.touchmebaby.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder and unzips single entries.
 */
public class ZipUtil {

    private static final int BUFFER_SIZE = 8192;

    public static void zip(File src, File dest) throws IOException {
        zip(src, dest, null);
    }

    /**
     * Zips every file under src into dest, leaving out files and folders whose name contains one
     * of excludedNameParts (null leaves out nothing). Entry names keep the top folder's name and
     * start with the name of the folder above it, for example zipping ".../files/BabyTouch" gives
     * "files/BabyTouch/.2021-03-05/.Photo/a.jpg": the restore in BackupActivity finds the photos
     * by the "/BabyTouch/" in their names, and takes only the last segment of the other names.
     * Throws FileNotFoundException, and writes no dest, when there is no file to zip.
     */
    public static void zip(File src, File dest, String[] excludedNameParts) throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        collectFiles(src, excludedNameParts, files);
        if (files.isEmpty()) {
            throw new FileNotFoundException("Nothing to zip in " + src);
        }

        File parent = src.getAbsoluteFile().getParentFile();
        String prefix = (parent != null && parent.getName().length() > 0 ? parent.getName() + "/" : "") + src.getName();
        String srcPath = src.getAbsolutePath();

        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (File file : files) {
                String relPath = file.getAbsolutePath().substring(srcPath.length()).replace(File.separatorChar, '/');
                zipOut.putNextEntry(new ZipEntry(prefix + relPath));

                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                zipOut.closeEntry();
            }
        } finally {
            zipOut.close();
        }
    }

    private static void collectFiles(File file, String[] excludedNameParts, ArrayList<File> files) {
        if (excludedNameParts != null) {
            for (String part : excludedNameParts) {
                if (file.getName().contains(part)) {
                    return;
                }
            }
        }

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFiles(child, excludedNameParts, files);
                }
            }
        } else if (file.isFile()) {
            files.add(file);
        }
    }

    /**
     * Writes the entry zipIn is positioned at to outFile, replacing it. zipIn stays open.
     */
    public static void unzipEntry(ZipInputStream zipIn, File outFile) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = zipIn.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
