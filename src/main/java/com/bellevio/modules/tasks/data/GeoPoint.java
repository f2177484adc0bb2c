/*
 * A latitude and longitude pair; the constructor boxes its two double arguments into the Double
 * fields.
 */
package com.bellevio.modules.tasks.data;

public class GeoPoint {

    public Double latitude;
    public Double longitude;

    public GeoPoint(double refLatitude, double refLongitude) {
        this.latitude = refLatitude;
        this.longitude = refLongitude;
    }
}
