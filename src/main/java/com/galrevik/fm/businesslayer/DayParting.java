/*
 * Plain holder pairing a Country with its list of Day entries; the setters and getters pass the
 * references through as they are.
 */
package com.galrevik.fm.businesslayer;

import java.util.List;

public class DayParting {
    Country country;
    List<Day> days;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public List<Day> getDays() {
        return days;
    }

    public void setDays(List<Day> days) {
        this.days = days;
    }
}
