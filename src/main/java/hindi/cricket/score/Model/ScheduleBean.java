/*
 * Carries one schedule entry and its matches from the JSON feed into Android components. Gson
 * fills the annotated private fields through the no-arg constructors. The Parcelable pair then
 * copies those fields across a Parcel: writeToParcel writes them and the Parcel constructor reads
 * them back in the same fixed order. The outer bean writes its Scores list with writeTypedList and
 * rebuilds it with Scores.CREATOR, so each class's write order must match its own reader. The
 * nested Scores record is read-only after parsing, except for setDate.
 */
package hindi.cricket.score.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Schedule entry filled by Gson from the JSON keys below and passed to the day pages as a
 * Parcelable. date is "dd/MM/yyyy"; index 0 of scores is the entry's match.
 */
public class ScheduleBean implements Parcelable {
    @SerializedName("date")
    private String date;

    /**
     * Null when the JSON has no scores key. writeTypedList then writes a null marker, and
     * createTypedArrayList gives null back rather than an empty list.
     */
    @SerializedName("scores")
    private List<Scores> scores;

    @SerializedName("event")
    private String event;

    @SerializedName("event_slug")
    private String eventSlug;

    /**
     * Gson creates the bean through this constructor before it sets the fields by reflection. Keep
     * it when adding other constructors.
     */
    public ScheduleBean() {}

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Scores> getScores() {
        return scores;
    }

    public void setScores(List<Scores> scores) {
        this.scores = scores;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventSlug() {
        return eventSlug;
    }

    public void setEventSlug(String eventSlug) {
        this.eventSlug = eventSlug;
    }

    @Override
    public int describeContents() {
        // Zero because the flattened fields are only strings, a typed list and bytes, with no file
        // descriptors.
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ScheduleBean(Parcel in) {
        this.date = in.readString();
        // Reads the list length that writeTypedList wrote, then builds each element through
        // Scores' Parcel constructor. The result is always an ArrayList, whatever List type was
        // set before parcelling.
        this.scores = in.createTypedArrayList(Scores.CREATOR);
        this.event = in.readString();
        this.eventSlug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeString(this.date);
        dest.writeTypedList(this.scores);
        dest.writeString(this.event);
        dest.writeString(this.eventSlug);
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels a ScheduleBean,
     * so the field must keep that name.
     */
    public static final Creator<ScheduleBean> CREATOR = new Creator<ScheduleBean>() {
        @Override
        public ScheduleBean createFromParcel(Parcel source) {
            return new ScheduleBean(source);
        }

        @Override
        public ScheduleBean[] newArray(int size) {
            // Only allocates the array; its slots stay null until the caller fills them.
            return new ScheduleBean[size];
        }
    };

    /**
     * One match of a schedule entry. status is "notstarted", "started" or "completed". The team
     * scores are feed markup such as "150/6<br />OVERS: 20". id is the match id the match centre
     * asks for.
     */
    public static class Scores implements Parcelable {
        @SerializedName("id")
        private String id;

        @SerializedName("date")
        private String date;

        @SerializedName("status")
        private String status;

        @SerializedName("team_one")
        private String teamOne;

        @SerializedName("team_two")
        private String teamTwo;

        @SerializedName("team_one_score")
        private String teamOneScore;

        @SerializedName("team_two_score")
        private String teamTwoScore;

        @SerializedName("related_name")
        private String relatedName;

        @SerializedName("venue")
        private String venue;

        @SerializedName("result")
        private String result;

        @SerializedName("time")
        private String time;

        @SerializedName("format")
        private String format;

        /**
         * Missing stumps or promoted keys in the JSON leave these at false.
         */
        @SerializedName("stumps")
        private boolean stumps;

        @SerializedName("promoted")
        private boolean promoted;

        /**
         * Gson builds each element of the scores list through this constructor.
         */
        public Scores() {}

        public String getId() {
            return id;
        }

        /**
         * The only setter on Scores, so every other field keeps the value parsed from the feed or
         * read from the Parcel.
         */
        public void setDate(String date) {
            this.date = date;
        }

        public String getStatus() {
            return status;
        }

        public String getTeamOne() {
            return teamOne;
        }

        public String getTeamTwo() {
            return teamTwo;
        }

        public String getTeamOneScore() {
            return teamOneScore;
        }

        public String getTeamTwoScore() {
            return teamTwoScore;
        }

        public String getRelatedName() {
            return relatedName;
        }

        public String getVenue() {
            return venue;
        }

        public String getResult() {
            return result;
        }

        public String getTime() {
            return time;
        }

        public String getFormat() {
            return format;
        }

        public boolean isStumps() {
            return stumps;
        }

        public boolean isPromoted() {
            return promoted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Scores(Parcel in) {
            this.id = in.readString();
            this.date = in.readString();
            this.status = in.readString();
            this.teamOne = in.readString();
            this.teamTwo = in.readString();
            this.teamOneScore = in.readString();
            this.teamTwoScore = in.readString();
            this.relatedName = in.readString();
            this.venue = in.readString();
            this.result = in.readString();
            this.time = in.readString();
            this.format = in.readString();
            // Each boolean travels as one byte. Any nonzero byte reads back as true, so the 1 or 0
            // written below round-trips exactly.
            this.stumps = in.readByte() != 0;
            this.promoted = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.id);
            dest.writeString(this.date);
            dest.writeString(this.status);
            dest.writeString(this.teamOne);
            dest.writeString(this.teamTwo);
            dest.writeString(this.teamOneScore);
            dest.writeString(this.teamTwoScore);
            dest.writeString(this.relatedName);
            dest.writeString(this.venue);
            dest.writeString(this.result);
            dest.writeString(this.time);
            dest.writeString(this.format);
            dest.writeByte(this.stumps ? (byte) 1 : (byte) 0);
            dest.writeByte(this.promoted ? (byte) 1 : (byte) 0);
        }

        /**
         * ScheduleBean's Parcel constructor passes this CREATOR to createTypedArrayList, so each
         * match is rebuilt by the Scores Parcel constructor.
         */
        public static final Creator<Scores> CREATOR = new Creator<Scores>() {
            @Override
            public Scores createFromParcel(Parcel source) {
                return new Scores(source);
            }

            @Override
            public Scores[] newArray(int size) {
                return new Scores[size];
            }
        };
    }
}
