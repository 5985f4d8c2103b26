/*
 * Holds one country's name and the list of calling codes read for it by CountryStorage. The list
 * is stored as passed in and is not copied.
 */
package seltedor.seatech.customproject.model;

import java.util.List;

public class Country {
    private final String name;
    private final List<String> callingCode;

    public Country(String name, List<String> callingCode) {
        this.name = name;
        this.callingCode = callingCode;
    }

    public String getName() {
        return name;
    }

    public List<String> getCallingCode() {
        return callingCode;
    }
}
