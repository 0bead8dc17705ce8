/*
 * Holder of a Country and a list of Day entries, the same shape as DayParting but with the list
 * exposed as dayparting.
 */
package com.galrevik.fm.businesslayer;

import java.util.List;

public class ParrillaProgramacion {

    Country country;
    List<Day> dayparting;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public List<Day> getDayparting() {
        return dayparting;
    }

    public void setDayparting(List<Day> dayparting) {
        this.dayparting = dayparting;
    }
}
