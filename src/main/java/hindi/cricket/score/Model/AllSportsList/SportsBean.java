/*
 * Holds one sport entry as Gson maps it from JSON, and can travel between Android components as a
 * Parcelable. Two beans count as the same sport only by slug. The parcel constructor reads fields
 * in exactly the order writeToParcel writes them.
 */
package hindi.cricket.score.Model.AllSportsList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SportsBean implements Parcelable {
    /**
     * Integer flag from the sport_is_new key; if the key is absent it stays 0.
     */
    @SerializedName("sport_is_new")
    private int sportIsNew;

    @SerializedName("sport_default")
    private int sportDefault;

    @SerializedName("sport_url")
    private String sportUrl;

    @SerializedName("sport_name")
    private String sportName;

    @SerializedName("sport_slug")
    private String sportSlug;

    /**
     * The no-arg constructor leaves every string null and both flags 0 until Gson or the setters
     * fill them.
     */
    public SportsBean() {}

    public String getSportSlug() {
        return sportSlug;
    }

    public void setSportSlug(String sportSlug) {
        this.sportSlug = sportSlug;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getSportUrl() {
        return sportUrl;
    }

    public void setSportUrl(String sportUrl) {
        this.sportUrl = sportUrl;
    }

    public int getSportDefault() {
        return sportDefault;
    }

    public void setSportDefault(int sportDefault) {
        this.sportDefault = sportDefault;
    }

    public int getSportIsNew() {
        return sportIsNew;
    }

    public void setSportIsNew(int sportIsNew) {
        this.sportIsNew = sportIsNew;
    }

    @Override
    public boolean equals(Object object)
    {
        // The other fields are ignored. A bean with a null slug equals only the same reference,
        // even compared with another null-slug bean.
        boolean result = false;
        if (object == this) {
            result = true;
        } else if (object instanceof SportsBean) {
            SportsBean side = (SportsBean) object;
            if(this.getSportSlug()!=null && side.getSportSlug()!=null){
                result = (this.getSportSlug().equals(side.getSportSlug()));
            }
        }

        return result;
    }

    /**
     * Follows equals: beans with the same slug share a hash code.
     */
    @Override
    public int hashCode() {
        // A null slug hashes to 0.
        return sportSlug != null ? sportSlug.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads slug, name, url, default flag, then new flag. Reordering either this or writeToParcel
     * would put values into the wrong fields.
     */
    protected SportsBean(Parcel in) {
        this.sportSlug = in.readString();
        this.sportName = in.readString();
        this.sportUrl = in.readString();
        this.sportDefault = in.readInt();
        this.sportIsNew = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sportSlug);
        dest.writeString(this.sportName);
        dest.writeString(this.sportUrl);
        dest.writeInt(this.sportDefault);
        dest.writeInt(this.sportIsNew);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild beans, and arrays of them, from a Parcel.
     */
    public static final Creator<SportsBean> CREATOR = new Creator<SportsBean>() {
        @Override
        public SportsBean createFromParcel(Parcel source) {
            return new SportsBean(source);
        }

        @Override
        public SportsBean[] newArray(int size) {
            return new SportsBean[size];
        }
    };
}
