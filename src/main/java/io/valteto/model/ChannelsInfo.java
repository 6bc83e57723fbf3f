/*
 * Response wrapper for a list of channels under the "channels" key. The exception constructor
 * hands a failed request's error to ResponseHolder in place of data.
 */
package io.valteto.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.valteto.rest.ResponseHolder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.NestedRuntimeException;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChannelsInfo extends ResponseHolder {

    /**
     * Starts empty, so a response without "channels" gives an empty list rather than null.
     */
    private List<Channel> channels = new ArrayList<>();

    public ChannelsInfo() {
    }

    public ChannelsInfo(NestedRuntimeException exception) {
        super(exception);
    }

    @JsonProperty("channels")
    public List<Channel> getChannels() {
        return channels;
    }

    @JsonProperty("channels")
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }
}
