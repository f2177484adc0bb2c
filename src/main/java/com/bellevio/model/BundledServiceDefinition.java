/*
 * Jackson-mapped description of one service bundled under a service definition, with its code
 * list, pricing type, quantity and inclusion flag; unknown JSON properties are ignored.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BundledServiceDefinition implements Serializable {
    public Long id;
    public Long serviceDefinitionId;
    public String name;
    public String codeType;
    public List<String> codes;
    public String episodeWindowType;
    public String pricingType;
    public Double quantity;
    public Boolean includedInBundle;
}
