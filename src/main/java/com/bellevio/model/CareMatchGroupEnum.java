/*
 * Kinds of care-match entry that a CareMatchItem can be tagged with.
 */
package com.bellevio.model;

public enum CareMatchGroupEnum {
    ISSUE,
    SERVICE,
    MEDICATION,
    SPECIALITY,
    EPISODE
}
