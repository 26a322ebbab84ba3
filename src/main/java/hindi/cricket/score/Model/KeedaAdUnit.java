/*
 * Holds one ad slot as three public fields that Gson maps from the JSON keys id, type and show. A
 * getter and setter exist for type alone, and a nested enum supplies the type number used for list
 * placeholders.
 */
package hindi.cricket.score.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One ad slot of the config KeedaAdManager stores as JSON (a map from slot key to unit); the
 * public fields are its keys. type 0 is a smart banner, 1 an interstitial and 3 a medium
 * rectangle. A unit built with the no-arg constructor and type AdType.DFP only marks an ad
 * position in the news list.
 */
public class KeedaAdUnit {
    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public int type;

    /**
     * false when the JSON lacks the key, because Gson leaves the default.
     */
    @SerializedName("show")
    public boolean show;

    /**
     * Type of an in-list ad placeholder. Its value is not one of the slot types above.
     */
    public enum AdType {
        DFP(2);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Used by Gson and for list placeholders: id stays null, type 0 and show false until they are
     * set.
     */
    public KeedaAdUnit() {}

    /**
     * The two middle values are 0 at every call and nothing reads them, so they are not kept.
     */
    public KeedaAdUnit(String id, int type, int spareOne, int spareTwo, boolean show) {
        this.id = id;
        this.type = type;
        this.show = show;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
