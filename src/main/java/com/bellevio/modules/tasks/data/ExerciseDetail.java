/*
 * Specifies one exercise option: identifiers, an image name, calories burnt, and workout counts
 * for sets, reps per set, weight per set, steps and time with a unit.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExerciseDetail implements  Serializable {
    @SerializedName("id")
    public long id;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;

    @SerializedName("caloriesBurnt")
    public double caloriesBurnt;

    @SerializedName("imageName")
    public String imageName;

    /**
     * These counts are int, so they hold whole numbers only and read as 0 when the JSON omits
     * them.
     */
    @SerializedName("sets")
    public int sets;

    @SerializedName("repPerSet")
    public int repPerSet;

    @SerializedName("weightPerSet")
    public int weightPerSet;

    @SerializedName("steps")
    public int steps;

    @SerializedName("time")
    public int time;

    @SerializedName("unit")
    public String unit;

}
