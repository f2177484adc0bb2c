/*
 * Lists the bases a steerage can follow, each constant holding its own name as a string, and maps
 * incoming text to a constant.
 */
package com.bellevio.enums;

import org.apache.commons.lang3.StringUtils;

public enum SteerageBasedOnEnum {
    NONE("NONE"),
    CONDITION_TREATMENT("CONDITION_TREATMENT"),
    BUNDLES("BUNDLES"),
    EPISODES("EPISODES"),
    MEMBER_BASED_SPECIALITY("MEMBER_BASED_SPECIALITY"),
    SERVICE_BASED_SPECIALITY("SERVICE_BASED_SPECIALITY"),
    EPISODE_BASED_SPECIALITY("EPISODE_BASED_SPECIALITY"),
    SERVICE_CATEGORY("SERVICE_CATEGORY");

    private String name;

    /**
     * Matching ignores case, so "bundles" gives BUNDLES; null, empty, whitespace-only or unknown
     * text falls back to NONE and never to null.
     */
    public static SteerageBasedOnEnum get(String name) {
        if (StringUtils.isNotBlank(name)) {
            for (SteerageBasedOnEnum steerage : SteerageBasedOnEnum.values()) {
                if (steerage.getName().equalsIgnoreCase(name)) {
                    return steerage;
                }
            }
        }

        return NONE;
    }

    SteerageBasedOnEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
