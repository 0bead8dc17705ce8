/*
 * Plain bean for one schedule day: a day number and its programs; setPrograms keeps the given list
 * object itself, and getPrograms returns that same object.
 */
package com.galrevik.fm.businesslayer;

import java.util.List;

/**
 * One day of the schedule (programacion.json) and its programs.
 */
public class Day {

    private int day;
    private List<Program> programs;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
