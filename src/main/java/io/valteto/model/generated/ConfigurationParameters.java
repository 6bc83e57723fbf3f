/*
 * Plain Jackson bean that holds a single adtag value. Unlike the BaseModel subclasses it keeps
 * default Jackson auto-detection, and a null adtag is left out of the written JSON.
 */
package io.valteto.model.generated;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "adtag"
})
public class ConfigurationParameters {

    private String adtag;

    @JsonProperty("adtag")
    public String getAdtag() {
        return adtag;
    }

    @JsonProperty("adtag")
    public void setAdtag(String adtag) {
        this.adtag = adtag;
    }

}
