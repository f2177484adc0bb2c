/*
 * Lists time units, each holding its own name as a string, with a case-insensitive lookup from
 * text.
 */
package com.bellevio.enums;

public enum TimeUnitEnum {

    YEARS("YEARS"),
    MONTHS("MONTHS"),
    WEEKS("WEEKS"),
    DAYS("DAYS"),
    HOURS("HOURS"),
    MINUTES("MINUTES"),
    SECONDS("SECONDS");

    private TimeUnitEnum(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return this.name;
    }

    /**
     * Unknown or null text gives null, so callers must check the result.
     */
    public static TimeUnitEnum get(String name) {
        for (TimeUnitEnum tUnit : TimeUnitEnum.values()) {
            if (tUnit.getName().equalsIgnoreCase(name)) {
                return tUnit;
            }
        }

        return null;
    }

}
