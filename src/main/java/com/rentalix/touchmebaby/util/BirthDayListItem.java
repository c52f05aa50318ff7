/*
 * Holds one row of a birthday list: a title, a birthday string and a day-count string. The
 * constructor sets all three fields, which are public and also exposed through getters and
 * setters. No value is checked or converted, so each field keeps exactly the string passed in,
 * including null.
 */
package com.rentalix.touchmebaby.util;

public class BirthDayListItem {
    public String title;
    public String birthday;
    public String dayCount;

    public BirthDayListItem(String title, String birthday, String dayCount) {
        super();
        this.title = title;
        this.birthday = birthday;
        this.dayCount = dayCount;
    }

    public String getTitle() {
        return title;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDayCount() {
        return dayCount;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setBirthday(String birthday){
        this.birthday = birthday;
    }

    public void setDayCount(String dayCount){
        this.dayCount = dayCount;
    }
}
