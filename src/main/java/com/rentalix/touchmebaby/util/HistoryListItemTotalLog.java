/*
 * Holds one row of the total history log: time, date, event, content and event type. Only the
 * event type can be changed after construction; the other fields are fixed.
 */
package com.rentalix.touchmebaby.util;

public class HistoryListItemTotalLog {
    private long time;
    private String date;
    private String event;
    private String content;
    private String event_type;

    public HistoryListItemTotalLog(long time, String date, String event, String content, String event_type) {
        this.time = time;
        this.date = date;
        this.event = event;
        this.content = content;
        this.event_type = event_type;
    }

    public String getDate(){
        return date;
    }
    public String getEvent(){
        return event;
    }
    public String getContent(){
        return content;
    }
    public long getTime(){
        return time;
    }

    public void setEventType(String event_type){
        this.event_type = event_type;
    }
    public String getEventType(){
        return event_type;
    }

}
