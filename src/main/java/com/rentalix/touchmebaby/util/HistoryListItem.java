/*
 * Holds one history row: time, date, event, content, event type, type and memo. Only the event
 * type can change after construction through setEventType; all other fields are read-only and
 * returned exactly as they were passed in.
 */
package com.rentalix.touchmebaby.util;

public class HistoryListItem {
    private long time;
    private String date;
    private String event;
    private String content;
    private String event_type;
    private String type;
    private String memo;

    public HistoryListItem(long time, String date, String event, String content, String event_type, String type, String memo) {
        this.time = time;
        this.date = date;
        this.event = event;
        this.content = content;
        this.event_type = event_type;
        this.type = type;
        this.memo = memo;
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
    public String getType(){ return type; }
    public String getMemo(){ return memo; }

    public void setEventType(String event_type){
        this.event_type = event_type;
    }
    public String getEventType(){
        return event_type;
    }


}
