/*
 * Mutable record of one program: the country it belongs to, its name and host, six picture URL
 * sizes, a description, day and hour strings, a posts URL, display state, and a list of Schedual
 * slots. Every field is set and read through its own accessor. Nothing is parsed or checked here:
 * days, hours and timezone stay as strings. The single program_days, program_hour_start and
 * program_hour_end fields and the schedual list are separate and are not kept in step.
 */
package com.galrevik.fm.businesslayer;

import java.util.List;

public class Program {

    /**
     * Leaves every String and the list null, the ints 0 and the booleans false until setters run.
     */
    public Program() {
    }

    /**
     * The only field whose accessors do not follow its name: it is read and written by getId and
     * setId.
     */
    private int program_id;

    /**
     * Kept as a String, unlike program_id, so code comparing it must compare strings.
     */
    private String country_id;
    private String country_name;
    private String country_code;
    private String program_name;
    private String host_name;
    /**
     * Six URL fields from small to xxxbig; each is set on its own, and any can be null while
     * others are filled.
     */
    private String program_picture_small;
    private String program_picture_medium;
    private String program_picture_big;
    private String program_picture_xbig;
    private String program_picture_xxbig;
    private String program_picture_xxxbig;
    private String program_description;
    /**
     * Free text; compare program_days_int, which holds the days in a second string form.
     */
    private String program_days;
    /**
     * Start and end are strings, so ordering or duration needs parsing by the caller.
     */
    private String program_hour_start;
    private String program_hour_end;
    private String posts_url;
    /**
     * An int with 0 as its default when never set.
     */
    private int backgroundID;
    private String program_days_int;
    /**
     * Upper-case booleans with default false; their accessors are
     * isAlarmActivated/setAlarmActivated and isExpanded/setExpanded.
     */
    private boolean AlarmActivated;
    private boolean Expanded;
    /**
     * Holds several day and time slots, each a Schedual; null until setSchedual is called, never
     * an empty list by default.
     */
    private List<Schedual> schedual;
    private String texto_horario;
    private String type;
    /**
     * Stored as given; nothing in this class converts the hour strings with it.
     */
    private String timezone;

    /**
     * Maps to program_id despite the shorter name.
     */
    public int getId() {
        return program_id;
    }

    public void setId(int id) {
        this.program_id = id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getProgram_picture_small() {
        return program_picture_small;
    }

    public void setProgram_picture_small(String program_picture_small) {
        this.program_picture_small = program_picture_small;
    }

    public String getProgram_picture_medium() {
        return program_picture_medium;
    }

    public void setProgram_picture_medium(String program_picture_medium) {
        this.program_picture_medium = program_picture_medium;
    }

    public String getProgram_picture_big() {
        return program_picture_big;
    }

    public void setProgram_picture_big(String program_picture_big) {
        this.program_picture_big = program_picture_big;
    }

    public String getProgram_picture_xbig() {
        return program_picture_xbig;
    }

    public void setProgram_picture_xbig(String program_picture_xbig) {
        this.program_picture_xbig = program_picture_xbig;
    }

    public String getProgram_picture_xxbig() {
        return program_picture_xxbig;
    }

    public void setProgram_picture_xxbig(String program_picture_xxbig) {
        this.program_picture_xxbig = program_picture_xxbig;
    }

    public String getProgram_picture_xxxbig() {
        return program_picture_xxxbig;
    }

    public void setProgram_picture_xxxbig(String program_picture_xxxbig) {
        this.program_picture_xxxbig = program_picture_xxxbig;
    }

    public String getProgram_description() {
        return program_description;
    }

    public void setProgram_description(String program_description) {
        this.program_description = program_description;
    }

    public String getProgram_days() {
        return program_days;
    }

    public void setProgram_days(String program_days) {
        this.program_days = program_days;
    }

    public String getProgram_hour_start() {
        return program_hour_start;
    }

    public void setProgram_hour_start(String program_hour_start) {
        this.program_hour_start = program_hour_start;
    }

    public String getProgram_hour_end() {
        return program_hour_end;
    }

    public void setProgram_hour_end(String program_hour_end) {
        this.program_hour_end = program_hour_end;
    }

    public String getPosts_url() {
        return posts_url;
    }

    public void setPosts_url(String posts_url) {
        this.posts_url = posts_url;
    }

    public int getBackgroundID() {
        return backgroundID;
    }

    public void setBackgroundID(int backgroundID) {
        this.backgroundID = backgroundID;
    }

    public String getProgram_days_int() {
        return program_days_int;
    }

    public void setProgram_days_int(String program_days_int) {
        this.program_days_int = program_days_int;
    }

    public boolean isAlarmActivated() {
        return AlarmActivated;
    }

    public void setAlarmActivated(boolean alarmActivated) {
        AlarmActivated = alarmActivated;
    }

    public boolean isExpanded() {
        return Expanded;
    }

    public void setExpanded(boolean expanded) {
        Expanded = expanded;
    }

    /**
     * Returns the stored list itself, so changes by a caller show up in this Program.
     */
    public List<Schedual> getSchedual() {
        return schedual;
    }

    public void setSchedual(List<Schedual> schedual) {
        this.schedual = schedual;
    }

    public String getTexto_horario() {
        return texto_horario;
    }

    public void setTexto_horario(String texto_horario) {
        this.texto_horario = texto_horario;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
