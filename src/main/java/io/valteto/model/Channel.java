/*
 * Jackson model of a channel: its name, avatar URL, a featured flag and a nested Links object that
 * holds the popular, featured and latest playlist URLs. Each getter and setter pair maps one
 * snake_case JSON key, and JsonPropertyOrder fixes the order of the written keys. Links is a
 * separate BaseModel with its own NON_NULL rule.
 */
package io.valteto.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.valteto.model.generated.BaseModel;

/**
 * Null fields are left out when the object is written; featured is a primitive, so it is always
 * written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "avatar_cl_url",
        "featured",
        "links"
})
public class Channel extends BaseModel {

    private String name;

    private String avatarClUrl;

    private boolean featured;

    // Starts as an empty Links, so getLinks returns non-null unless setLinks receives null, for
    // example from an explicit "links": null in JSON.
    private Links links = new Links();

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("avatar_cl_url")
    public String getAvatarClUrl() {
        return avatarClUrl;
    }

    @JsonProperty("avatar_cl_url")
    public void setAvatarClUrl(String avatarClUrl) {
        this.avatarClUrl = avatarClUrl;
    }

    @JsonProperty("featured")
    public boolean isFeatured() {
        return featured;
    }

    @JsonProperty("featured")
    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    @JsonProperty("links")
    public Links getLinks() {
        return links;
    }

    @JsonProperty("links")
    public void setLinks(Links links) {
        this.links = links;
    }

    /**
     * The playlist URLs of a channel.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Links extends BaseModel {

        private String popular;

        /**
         * A URL string, unlike Channel's boolean featured; each maps the JSON key "featured" at
         * its own nesting level.
         */
        private String featured;

        private String latest;

        @JsonProperty("popular")
        public String getPopular() {
            return popular;
        }

        @JsonProperty("popular")
        public void setPopular(String popular) {
            this.popular = popular;
        }

        @JsonProperty("featured")
        public String getFeatured() {
            return featured;
        }

        @JsonProperty("featured")
        public void setFeatured(String featured) {
            this.featured = featured;
        }

        @JsonProperty("latest")
        public String getLatest() {
            return latest;
        }

        @JsonProperty("latest")
        public void setLatest(String latest) {
            this.latest = latest;
        }
    }
}
