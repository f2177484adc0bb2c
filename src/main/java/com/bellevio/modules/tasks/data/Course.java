/*
 * Describes a course and its lesson, content location, mode and author, and declares both Java
 * Serializable and Android Parcelable.
 */
package com.bellevio.modules.tasks.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Course implements Serializable, Parcelable {
    public long id;
    public String name;
    public String overview;
    public String duration;
    public String imageName;
    public String contentLocation;
    public String lessonCode;
    public String lessonName;
    public String lessonImageName;
    public String mode;
    public String author;

    // implements Parcelable
    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
