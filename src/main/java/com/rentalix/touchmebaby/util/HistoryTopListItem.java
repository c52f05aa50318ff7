/*
 * Pairs a tdate string with a bool string; both are fixed at construction and returned as stored.
 */
package com.rentalix.touchmebaby.util;

public class HistoryTopListItem {
    private String tdate;
    private String bool;

    public HistoryTopListItem(String tdate, String bool){
        this.tdate = tdate;
        this.bool = bool;

    }
    public String getTdate(){
        return tdate;
    }

    public String getBool(){
        return bool;
    }

}
