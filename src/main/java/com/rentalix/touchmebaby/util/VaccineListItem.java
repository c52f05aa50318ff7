/*
 * Holds one entry of four strings, date, event, content and name. The constructor sets them once,
 * they are read through getters, and there are no setters to change them.
 */
package com.rentalix.touchmebaby.util;

public class VaccineListItem {
    private String date;
    private String event;
    private String content;
    private String name;

    public VaccineListItem(String date, String event, String content, String name) {
        this.date = date;
        this.event = event;
        this.content = content;
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public String getEvent() { return event; }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

}
