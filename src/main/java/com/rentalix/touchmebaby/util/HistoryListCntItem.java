/*
 * Holds one history row with a count: time, date, event, content, event type and a count kept as a
 * String. Only the count and the event type can change after construction; each getter returns its
 * field as stored.
 */
package com.rentalix.touchmebaby.util;

public class HistoryListCntItem {
    private long time;
    private String date;
    private String event;
    private String content;
    private String event_type;
    private String cnt;

    public HistoryListCntItem(long time, String date, String event, String content, String event_type, String cnt) {
        this.time = time;
        this.date = date;
        this.event = event;
        this.content = content;
        this.event_type = event_type;
        this.cnt = cnt;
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
    public long getTime(){ return time; }
    public String getCnt(){ return cnt; }
    public void setCnt(String cnt){ this.cnt = cnt; }

    public void setEventType(String event_type){
        this.event_type = event_type;
    }
    public String getEventType(){
        return event_type;
    }


}
