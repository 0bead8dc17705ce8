/*
 * Holds one schedule slot of a Program: the day value and the start and end times, all kept as
 * strings with no parsing.
 */
package com.galrevik.fm.businesslayer;

public class Schedual {

    /**
     * Named like the Program field of the same name; the two are not linked by any code here.
     */
    private String program_days_int;
    private String program_starts;
    private String program_ends;

    public String getProgram_days_int() {
        return program_days_int;
    }

    public void setProgram_days_int(String program_days_int) {
        this.program_days_int = program_days_int;
    }

    public String getProgram_starts() {
        return program_starts;
    }

    public void setProgram_starts(String program_starts) {
        this.program_starts = program_starts;
    }

    public String getProgram_ends() {
        return program_ends;
    }

    public void setProgram_ends(String program_ends) {
        this.program_ends = program_ends;
    }
}
