/*
 * Playlist ad settings that travel two ways: as JSON through BaseModel under the keys adtag,
 * first_ad and ad_interval, and between Android components as a Parcel. The Parcel constructor
 * reads the three values in exactly the order writeToParcel writes them, so both must change
 * together.
 */
package io.valteto.model.generated;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "adtag",
        "first_ad",
        "ad_interval"
})
public class PlaylistConfiguration extends BaseModel implements Parcelable {

    // Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
    public static final Creator<PlaylistConfiguration> CREATOR = new Creator<PlaylistConfiguration>() {
        @Override
        public PlaylistConfiguration createFromParcel(Parcel source) {
            return new PlaylistConfiguration(source);
        }

        @Override
        public PlaylistConfiguration[] newArray(int size) {
            return new PlaylistConfiguration[size];
        }
    };

    private String adtag;

    // This field and adInterval hold -1 unless JSON or a Parcel supplies a value. Because they are
    // ints, both are always written to JSON even though NON_NULL is set.
    private int firstAd = -1;

    private int adInterval = -1;

    public PlaylistConfiguration() {

    }

    protected PlaylistConfiguration(Parcel in) {
        adtag = in.readString();
        firstAd = in.readInt();
        adInterval = in.readInt();
    }

    @JsonProperty("adtag")
    public String getAdtag() {
        return adtag;
    }

    @JsonProperty("adtag")
    public void setAdtag(String adtag) {
        this.adtag = adtag;
    }

    @JsonProperty("first_ad")
    public int getFirstAd() {
        return firstAd;
    }

    @JsonProperty("first_ad")
    public void setFirstAd(int firstAd) {
        this.firstAd = firstAd;
    }

    @JsonProperty("ad_interval")
    public int getAdInterval() {
        return adInterval;
    }

    @JsonProperty("ad_interval")
    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adtag);
        dest.writeInt(firstAd);
        dest.writeInt(adInterval);
    }
}
