package com.beltadex.ant.login.selectCountry;

/**
 * One row of the country list: a country's name in the screen's language and its calling code.
 */
public class SelectCountryData {

    private final String name;
    private final int    countryCode;

    public SelectCountryData(String name, int countryCode) {
        this.name        = name;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    /** Calling code without "+", e.g. 86. */
    public int getCountryCode() {
        return countryCode;
    }
}
