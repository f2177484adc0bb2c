/*
 * Map marker entry that ties a marker id and location to either a specialist or a service.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;

import java.io.Serializable;

public class MapGallaryItem implements Serializable
{
    public String markerId;
    public Specialist specialist;
    public Service service;
    public Location location;

    /**
     * Leaves service null, while the other constructor leaves specialist null, so readers must
     * test which one is set.
     */
    public MapGallaryItem(String markerId, Specialist specialist, Location location) {
        this.markerId = markerId;
        this.specialist = specialist;
        this.location = location;
    }

    public MapGallaryItem(String markerId, Service service, Location location) {
        this.markerId = markerId;
        this.service = service;
        this.location = location;
    }
}
