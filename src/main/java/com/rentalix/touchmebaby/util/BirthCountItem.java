/*
 * Holds one birthday calculation result as strings: the birthday, the day, week and month counts,
 * and the two ages stdAge and krAge. It only stores and returns the values it is given; nothing
 * here computes or checks them. Every field starts as null until its setter is called.
 */
package com.rentalix.touchmebaby.util;

public class BirthCountItem {
    private String birthday;
    private String dayCount;
    private String stdAge;
	private String krAge;
	private String monthCount;
	private String weekCount;

    public String getWeekCount() {
        return weekCount;
    }

    public void setWeekCount(String weekCount) {
        this.weekCount = weekCount;
    }

    public String getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(String monthCount) {
        this.monthCount = monthCount;
    }

    public String getKrAge() {
        return krAge;
    }

    public void setKrAge(String krAge) {
        this.krAge = krAge;
    }

    public String getStdAge() {
        return stdAge;
    }

    public void setStdAge(String stdAge) {
        this.stdAge = stdAge;
    }

    public String getBirthday(){
        return birthday;
    }

    public String getDayCount(){
        return dayCount;
    }

    public void setBirthday(String birthday){
        this.birthday = birthday;
    }

    public void setDayCount(String dayCount){
        this.dayCount = dayCount;
    }
}
