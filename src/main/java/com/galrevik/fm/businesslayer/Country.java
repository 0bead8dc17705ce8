package com.galrevik.fm.businesslayer;

/**
 * A country the radio plays for: its numeric id (as text) and its two-letter code.
 */
public class Country {

    private String country_id;
    private String country_code;

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
