package com.rentalix.touchmebaby.util;

/**
 * One row of the backup log: its id, when it was made (epoch millis) and the zip file's path.
 */
public class BackupListItem {
    private int id;
    private long datetime;
    private String path;

    public BackupListItem(int id, long datetime, String path) {
        this.id = id;
        this.datetime = datetime;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getPath() {
        return path;
    }
}
