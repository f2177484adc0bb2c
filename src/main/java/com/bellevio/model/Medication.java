/*
 * Catalogue record for one medication: identity and description, composition and dosage, pack and
 * price, restriction and authorization flags each with a details string, related diagnosis, and
 * distributor with its locations.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.Location;

import java.util.ArrayList;
import java.util.List;

public class Medication {
    public Long id;
    public String code;
    public String shortDescription;
    public String overview;
    public String manufacturer;
    public String ingredients;
    public String duration;
    public String frequency;
    public String shippingRestrictions;
    public String productCategory;
    public String molecule;
    public String strength;
    public String classStr;
    public String dosageForm;
    public String route;
    public String packDescription;
    public Boolean isGeneric;
    public String brand;
    public String company;
    /**
     * favorite is a primitive boolean defaulting to false, while the other flags here are nullable
     * Boolean, so an unknown value stays null.
     */
    public boolean favorite;
    public Double packSize;
    public ArrayList<Long> imageIds;
    public Double mrp;
    public Double price;
    public String warnings;
    public Boolean genderRestriction;
    public Boolean ageRestriction;
    public Boolean priorAuthorization;
    public Boolean stepTherapy;
    public String container;
    public String relatedDiagnosisId;
    public String relatedDiagnosisName;
    public Long   distributorId;
    public String distributorName;
    /**
     * Only this list is created empty; imageIds and the other references start null.
     */
    public List<Location>     distributorLocation = new ArrayList<>();
    public String lotNumber;
    public String expirationDate;
    public String classDetails;
    public String ageRestrictionDetails;
    public String tier;
    public String genderRestrictionDetails;
    public String priorAuthorizationDetails;
    public String stepTherapyDetails;
}
