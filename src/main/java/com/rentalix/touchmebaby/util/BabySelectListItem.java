/*
 * Holds a baby's display name and id as one entry of a selection list; the fields are public and
 * also reachable through getters and setters.
 */
package com.rentalix.touchmebaby.util;

public class BabySelectListItem {
    public String name;
    public String babyid;

    public BabySelectListItem(String name, String babyid) {
        super();
        this.name = name;
        this.babyid = babyid;
    }

    public String getName() {
        return name;
    }

    public String getBabyid() {
        return babyid;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setBabyid(String babyid){
        this.babyid = babyid;
    }
}
