/*
 * Describes a food item with codes, name, calories, serving details and carbohydrate figures, and
 * nests related items of the same type in siblings.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FoodItems implements  Serializable {
    @SerializedName("id")
    public long id;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;

    @SerializedName("foodCode")
    public String foodCode;

    @SerializedName("siblingCode")
    public String siblingCode;

    @SerializedName("calorie")
    public double calorie;

    @SerializedName("description")
    public String description;

    @SerializedName("imageName")
    public String imageName;

    @SerializedName("servingSize")
    public double servingSize;

    @SerializedName("servingSizeUnit")
    public String servingSizeUnit;

    @SerializedName("servingPerContainer")
    public double servingPerContainer;

    @SerializedName("carbohydrates")
    public double carbohydrates;

    /**
     * netCarbs and netCalories are wrappers and stay null when absent, whereas calorie and
     * carbohydrates are primitives that fall back to 0.0.
     */
    @SerializedName("netCarbs")
    public Double netCarbs;

    @SerializedName("netCalories")
    public Double netCalories;

    /**
     * Each sibling is another FoodItems and may carry its own siblings, so nesting goes as deep as
     * the JSON does.
     */
    @SerializedName("siblings")
    public List<FoodItems> siblings;
}
