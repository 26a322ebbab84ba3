/*
 * Models the match centre JSON for Gson as a tree of nested types: top-level details, summary and
 * stats plus two commentary lists. Stats holds innings, innings hold batting and bowling orders,
 * and those hold per-player figures. Every type except the commentary page is Parcelable, and each
 * writeToParcel writes its fields in one fixed order that its Parcel constructor reads back, so a
 * whole match travels in one Parcel. Missing JSON keys leave nulls, zeros and false, and a parcel
 * round trip keeps those values. Only the commentary entry type defines equality, by entry id.
 */
package hindi.cricket.score.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Match centre data filled by Gson from the JSON keys below and passed to the match centre
 * fragments as a Parcelable. commentary holds new entries, newest first; dirty holds corrected
 * versions of entries already sent.
 */
public class MatchDetailsBean implements Parcelable {
    /**
     * Each of the five top-level fields stays null when its key is missing from the JSON, and each
     * comes back null after parcelling.
     */
    @SerializedName("details")
    private Details details;

    @SerializedName("summary")
    private Summary summary;

    @SerializedName("stats")
    private Stats stats;

    /**
     * Entries here and in dirty compare by id, so an entry from dirty can be found with indexOf in
     * a list of entries received earlier.
     */
    @SerializedName("commentary")
    private List<CommonComments> commentary;

    @SerializedName("dirty")
    private List<CommonComments> dirty;

    /**
     * Gson constructs through this and then fills the private fields by reflection; nothing else
     * sets them, since there are no setters.
     */
    public MatchDetailsBean() {}

    public Details getDetails() {
        return details;
    }

    public Summary getSummary() {
        return summary;
    }

    public Stats getStats() {
        return stats;
    }

    public List<CommonComments> getCommentary() {
        return commentary;
    }

    public List<CommonComments> getDirty() {
        return dirty;
    }

    @Override
    public int describeContents() {
        // Returns 0 here and in every nested type below, since none of them writes a file
        // descriptor.
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MatchDetailsBean(Parcel in) {
        // Each nested Parcelable is read with the class loader of its own type; the framework's
        // default loader may not find the app's classes.
        this.details = in.readParcelable(Details.class.getClassLoader());
        this.summary = in.readParcelable(Summary.class.getClassLoader());
        this.stats = in.readParcelable(Stats.class.getClassLoader());
        // Typed lists carry no class names, so the CREATOR given must match the type that was
        // written. A list written as null reads back as null.
        this.commentary = in.createTypedArrayList(CommonComments.CREATOR);
        this.dirty = in.createTypedArrayList(CommonComments.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeParcelable(this.details, flags);
        dest.writeParcelable(this.summary, flags);
        dest.writeParcelable(this.stats, flags);
        dest.writeTypedList(this.commentary);
        dest.writeTypedList(this.dirty);
    }

    /**
     * Android finds this field by its exact name and needs it public and static in order to
     * unparcel the class.
     */
    public static final Creator<MatchDetailsBean> CREATOR = new Creator<MatchDetailsBean>() {
        @Override
        public MatchDetailsBean createFromParcel(Parcel source) {
            return new MatchDetailsBean(source);
        }

        @Override
        public MatchDetailsBean[] newArray(int size) {
            // Array slots start null; the caller fills them one by one.
            return new MatchDetailsBean[size];
        }
    };

    /**
     * Live details of the match: team names, scores per innings as "runs/wickets" text, overs as
     * text, the chase figures and the players at the crease. home_team is "1" when team one is the
     * home side and "2" when team two is.
     */
    public static class Details implements Parcelable {
        /**
         * Team one and team two are named here; the rest of Details tells them apart only by
         * position in the field names.
         */
        @SerializedName("team_one_name")
        private String teamOneName;

        @SerializedName("team_two_name")
        private String teamTwoName;

        /**
         * Each of the four score fields is text in the runs/wickets form and stays null when its
         * key is absent; nothing in this class parses it.
         */
        @SerializedName("team_one_score_first_inn")
        private String teamOneScoreFirstInn;

        @SerializedName("team_one_score_second_inn")
        private String teamOneScoreSecondInn;

        @SerializedName("team_two_score_first_inn")
        private String teamTwoScoreFirstInn;

        @SerializedName("team_two_score_second_inn")
        private String teamTwoScoreSecondInn;

        /**
         * The overs fields are text and stay null when absent. Because they are kept in an
         * overs.balls form, they are shown as given rather than treated as decimal numbers.
         */
        @SerializedName("team_one_overs_first_inn")
        private String teamOneOversFirstInn;

        @SerializedName("team_one_overs_second_inn")
        private String teamOneOversSecondInn;

        @SerializedName("team_two_overs_first_inn")
        private String teamTwoOversFirstInn;

        @SerializedName("team_two_overs_second_inn")
        private String teamTwoOversSecondInn;

        /**
         * Kept as text, so it is compared with "1" or "2" as strings, never as a number.
         */
        @SerializedName("home_team")
        private String homeTeam;

        @SerializedName("mom")
        private String mom;

        @SerializedName("info")
        private String info;

        /**
         * The chase figures are numbers; a missing key leaves 0, or 0.0 for the rate, which cannot
         * be told apart from a real 0.
         */
        @SerializedName("required_runs")
        private int requiredRuns;

        @SerializedName("required_balls")
        private int requiredBalls;

        /**
         * A rate such as 8.1 has no exact float form, so format it to a fixed number of decimals
         * before showing it.
         */
        @SerializedName("required_run_rate")
        private float requiredRunRate;

        @SerializedName("target_runs")
        private int targetRuns;

        @SerializedName("result")
        private String result;

        @SerializedName("striker")
        private String striker;

        @SerializedName("nonstriker")
        private String nonstriker;

        @SerializedName("bowler")
        private String bowler;

        @SerializedName("partnership_runs")
        private String partnershipRuns;

        @SerializedName("partnership_balls")
        private String partnershipBalls;

        /**
         * Over summaries as sent, in array order; Gson leaves the array null when the key is
         * missing.
         */
        @SerializedName("recent_overs")
        private String[] recentOvers;

        public Details() {}

        public String getTeamOneName() {
            return teamOneName;
        }

        public String getTeamTwoName() {
            return teamTwoName;
        }

        public String getTeamOneScoreFirstInn() {
            return teamOneScoreFirstInn;
        }

        public String getTeamOneScoreSecondInn() {
            return teamOneScoreSecondInn;
        }

        public String getTeamTwoScoreFirstInn() {
            return teamTwoScoreFirstInn;
        }

        public String getTeamTwoScoreSecondInn() {
            return teamTwoScoreSecondInn;
        }

        public String getTeamOneOversFirstInn() {
            return teamOneOversFirstInn;
        }

        public String getTeamOneOversSecondInn() {
            return teamOneOversSecondInn;
        }

        public String getTeamTwoOversFirstInn() {
            return teamTwoOversFirstInn;
        }

        public String getTeamTwoOversSecondInn() {
            return teamTwoOversSecondInn;
        }

        public String getHomeTeam() {
            return homeTeam;
        }

        public String getMom() {
            return mom;
        }

        public String getInfo() {
            return info;
        }

        public int getRequiredRuns() {
            return requiredRuns;
        }

        public int getRequiredBalls() {
            return requiredBalls;
        }

        public float getRequiredRunRate() {
            return requiredRunRate;
        }

        public int getTargetRuns() {
            return targetRuns;
        }

        public String getResult() {
            return result;
        }

        public String getStriker() {
            return striker;
        }

        public String getNonstriker() {
            return nonstriker;
        }

        public String getBowler() {
            return bowler;
        }

        public String getPartnershipRuns() {
            return partnershipRuns;
        }

        public String getPartnershipBalls() {
            return partnershipBalls;
        }

        public String[] getRecentOvers() {
            return recentOvers;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Details(Parcel in) {
            this.teamOneName = in.readString();
            this.teamTwoName = in.readString();
            this.teamOneScoreFirstInn = in.readString();
            this.teamOneScoreSecondInn = in.readString();
            this.teamTwoScoreFirstInn = in.readString();
            this.teamTwoScoreSecondInn = in.readString();
            this.teamOneOversFirstInn = in.readString();
            this.teamOneOversSecondInn = in.readString();
            this.teamTwoOversFirstInn = in.readString();
            this.teamTwoOversSecondInn = in.readString();
            this.homeTeam = in.readString();
            this.mom = in.readString();
            this.info = in.readString();
            // The group of int, int, float, int sits between two runs of strings; reading it in
            // any other shape would shift every later field.
            this.requiredRuns = in.readInt();
            this.requiredBalls = in.readInt();
            this.requiredRunRate = in.readFloat();
            this.targetRuns = in.readInt();
            this.result = in.readString();
            this.striker = in.readString();
            this.nonstriker = in.readString();
            this.bowler = in.readString();
            this.partnershipRuns = in.readString();
            this.partnershipBalls = in.readString();
            // createStringArray returns null for an array written as null, so a missing
            // recent_overs stays null.
            this.recentOvers = in.createStringArray();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.teamOneName);
            dest.writeString(this.teamTwoName);
            dest.writeString(this.teamOneScoreFirstInn);
            dest.writeString(this.teamOneScoreSecondInn);
            dest.writeString(this.teamTwoScoreFirstInn);
            dest.writeString(this.teamTwoScoreSecondInn);
            dest.writeString(this.teamOneOversFirstInn);
            dest.writeString(this.teamOneOversSecondInn);
            dest.writeString(this.teamTwoOversFirstInn);
            dest.writeString(this.teamTwoOversSecondInn);
            dest.writeString(this.homeTeam);
            dest.writeString(this.mom);
            dest.writeString(this.info);
            dest.writeInt(this.requiredRuns);
            dest.writeInt(this.requiredBalls);
            dest.writeFloat(this.requiredRunRate);
            dest.writeInt(this.targetRuns);
            dest.writeString(this.result);
            dest.writeString(this.striker);
            dest.writeString(this.nonstriker);
            dest.writeString(this.bowler);
            dest.writeString(this.partnershipRuns);
            dest.writeString(this.partnershipBalls);
            dest.writeStringArray(this.recentOvers);
        }

        public static final Creator<Details> CREATOR = new Creator<Details>() {
            @Override
            public Details createFromParcel(Parcel source) {
                return new Details(source);
            }

            @Override
            public Details[] newArray(int size) {
                return new Details[size];
            }
        };
    }

    /**
     * Match facts. status is "notstarted", "started" or "completed"; format is "t20", "one-day" or
     * "test"; timestamp is the start time in epoch seconds.
     */
    public static class Summary implements Parcelable {
        /**
         * Compared as text against the exact lowercase values; null when the key is missing, which
         * matches none of them.
         */
        @SerializedName("status")
        private String status;

        @SerializedName("format")
        private String format;

        /**
         * The match id is kept as a String, so it is compared with equals.
         */
        @SerializedName("id")
        private String id;

        /**
         * Epoch seconds in a long, 0 when missing. Java's Date and System.currentTimeMillis count
         * milliseconds, so multiply by 1000 first: 90 seconds becomes 90000 milliseconds.
         */
        @SerializedName("timestamp")
        private long timestamp;

        @SerializedName("toss")
        private String toss;

        @SerializedName("related_name")
        private String relatedName;

        @SerializedName("season")
        private String season;

        @SerializedName("venue")
        private String venue;

        /**
         * A nested object, null when the key is missing; it is parcelled with its own class name,
         * like the other nested types.
         */
        @SerializedName("playing_xi")
        private PlayingXI playingXI;

        public Summary() {}

        public String getStatus() {
            return status;
        }

        public String getFormat() {
            return format;
        }

        public String getId() {
            return id;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getToss() {
            return toss;
        }

        public String getRelatedName() {
            return relatedName;
        }

        public String getSeason() {
            return season;
        }

        public String getVenue() {
            return venue;
        }

        public PlayingXI getPlayingXI() {
            return playingXI;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Summary(Parcel in) {
            this.status = in.readString();
            this.format = in.readString();
            this.id = in.readString();
            // readLong pairs with the writeLong below; reading those eight bytes with readInt
            // would misalign every field after it.
            this.timestamp = in.readLong();
            this.toss = in.readString();
            this.relatedName = in.readString();
            this.season = in.readString();
            this.venue = in.readString();
            this.playingXI = in.readParcelable(PlayingXI.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.status);
            dest.writeString(this.format);
            dest.writeString(this.id);
            dest.writeLong(this.timestamp);
            dest.writeString(this.toss);
            dest.writeString(this.relatedName);
            dest.writeString(this.season);
            dest.writeString(this.venue);
            dest.writeParcelable(this.playingXI, flags);
        }

        public static final Creator<Summary> CREATOR = new Creator<Summary>() {
            @Override
            public Summary createFromParcel(Parcel source) {
                return new Summary(source);
            }

            @Override
            public Summary[] newArray(int size) {
                return new Summary[size];
            }
        };
    }

    /**
     * The innings played so far, in order. The current innings is the entry at
     * number_of_innings - 1.
     */
    public static class Stats implements Parcelable {
        /**
         * Taken as sent, not computed from the size of innings; Gson leaves it 0 when the key is
         * missing.
         */
        @SerializedName("number_of_innings")
        private int numberOfInnings;

        /**
         * Kept in play order, so index 0 is the first innings; with number_of_innings 3 the
         * current one is at index 2.
         */
        @SerializedName("innings")
        private List<Innings> innings;

        public Stats() {}

        public int getNumberOfInnings() {
            return numberOfInnings;
        }

        public List<Innings> getInnings() {
            return innings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Stats(Parcel in) {
            this.numberOfInnings = in.readInt();
            this.innings = in.createTypedArrayList(Innings.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeInt(this.numberOfInnings);
            dest.writeTypedList(this.innings);
        }

        public static final Creator<Stats> CREATOR = new Creator<Stats>() {
            @Override
            public Stats createFromParcel(Parcel source) {
                return new Stats(source);
            }

            @Override
            public Stats[] newArray(int size) {
                return new Stats[size];
            }
        };
    }

    /**
     * One innings of the scorecard. innings_id names the batting side first, e.g. "a_1" or "b_1".
     */
    public static class Innings implements Parcelable {
        @SerializedName("team")
        private String team;

        /**
         * Its leading letter is the same a or b that keys the player lists in PlayingXI, so "b_1"
         * is an innings batted by the team listed under b.
         */
        @SerializedName("innings_id")
        private String inningsId;

        /**
         * Batsmen in list order as sent; an entry may lack figures, as BattingOrder describes.
         */
        @SerializedName("batting_order")
        private List<BattingOrder> battingOrder;

        @SerializedName("bowling_order")
        private List<BowlingOrder> bowlingOrder;

        /**
         * Null when the key is missing, so check it before reading any totals.
         */
        @SerializedName("innings_stats")
        private InningsStats inningsStats;

        public Innings() {}

        public String getTeam() {
            return team;
        }

        public String getInningsId() {
            return inningsId;
        }

        public List<BattingOrder> getBattingOrder() {
            return battingOrder;
        }

        public List<BowlingOrder> getBowlingOrder() {
            return bowlingOrder;
        }

        public InningsStats getInningsStats() {
            return inningsStats;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Innings(Parcel in) {
            this.team = in.readString();
            this.inningsId = in.readString();
            // Each list is read with the CREATOR of its own element type; swapping the two would
            // misread the parcel.
            this.battingOrder = in.createTypedArrayList(BattingOrder.CREATOR);
            this.bowlingOrder = in.createTypedArrayList(BowlingOrder.CREATOR);
            this.inningsStats = in.readParcelable(InningsStats.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.team);
            dest.writeString(this.inningsId);
            dest.writeTypedList(this.battingOrder);
            dest.writeTypedList(this.bowlingOrder);
            dest.writeParcelable(this.inningsStats, flags);
        }

        public static final Creator<Innings> CREATOR = new Creator<Innings>() {
            @Override
            public Innings createFromParcel(Parcel source) {
                return new Innings(source);
            }

            @Override
            public Innings[] newArray(int size) {
                return new Innings[size];
            }
        };
    }

    /**
     * Extras and total of one innings. overs and run_rate are text, e.g. "20.0" and "7.25".
     */
    public static class InningsStats implements Parcelable {
        /**
         * The four kinds of extras and the extras total are separate ints as sent; nothing here
         * adds them up, so extras is shown as given.
         */
        @SerializedName("wide")
        private int wide;

        @SerializedName("noball")
        private int noball;

        @SerializedName("bye")
        private int bye;

        @SerializedName("legbye")
        private int legbye;

        @SerializedName("extras")
        private int extras;

        /**
         * runs and wickets are plain numbers here, unlike the runs/wickets text in Details.
         */
        @SerializedName("runs")
        private int runs;

        @SerializedName("wickets")
        private int wickets;

        /**
         * Text, shown as is, and null when missing, unlike the int fields of this class, which
         * become 0.
         */
        @SerializedName("overs")
        private String overs;

        /**
         * Parse it with Float.parseFloat before any arithmetic; that call throws on null or on
         * text that is not a number.
         */
        @SerializedName("run_rate")
        private String runRate;

        public InningsStats() {}

        public int getWide() {
            return wide;
        }

        public int getNoball() {
            return noball;
        }

        public int getBye() {
            return bye;
        }

        public int getLegbye() {
            return legbye;
        }

        public int getExtras() {
            return extras;
        }

        public int getRuns() {
            return runs;
        }

        public int getWickets() {
            return wickets;
        }

        public String getOvers() {
            return overs;
        }

        public String getRunRate() {
            return runRate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected InningsStats(Parcel in) {
            // Seven ints in field order, then the two strings.
            this.wide = in.readInt();
            this.noball = in.readInt();
            this.bye = in.readInt();
            this.legbye = in.readInt();
            this.extras = in.readInt();
            this.runs = in.readInt();
            this.wickets = in.readInt();
            this.overs = in.readString();
            this.runRate = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeInt(this.wide);
            dest.writeInt(this.noball);
            dest.writeInt(this.bye);
            dest.writeInt(this.legbye);
            dest.writeInt(this.extras);
            dest.writeInt(this.runs);
            dest.writeInt(this.wickets);
            dest.writeString(this.overs);
            dest.writeString(this.runRate);
        }

        public static final Creator<InningsStats> CREATOR = new Creator<InningsStats>() {
            @Override
            public InningsStats createFromParcel(Parcel source) {
                return new InningsStats(source);
            }

            @Override
            public InningsStats[] newArray(int size) {
                return new InningsStats[size];
            }
        };
    }

    /**
     * One batsman of an innings. batting is null for a batsman without figures.
     */
    public static class BattingOrder implements Parcelable {
        /**
         * The full name is kept next to name; the setters below let callers replace either one
         * after parsing.
         */
        @SerializedName("fullname")
        private String fullname;

        @SerializedName("name")
        private String name;

        /**
         * Null for a batsman without figures, so check it before calling its getters.
         */
        @SerializedName("batting")
        private Batting batting;

        public BattingOrder() {}

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Batting getBatting() {
            return batting;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected BattingOrder(Parcel in) {
            this.fullname = in.readString();
            this.name = in.readString();
            // A null batting object was written as a null marker and reads back as null.
            this.batting = in.readParcelable(Batting.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.fullname);
            dest.writeString(this.name);
            dest.writeParcelable(this.batting, flags);
        }

        public static final Creator<BattingOrder> CREATOR = new Creator<BattingOrder>() {
            @Override
            public BattingOrder createFromParcel(Parcel source) {
                return new BattingOrder(source);
            }

            @Override
            public BattingOrder[] newArray(int size) {
                return new BattingOrder[size];
            }
        };
    }

    /**
     * Figures of one batsman. dismissed_at is null unless the batsman is out.
     */
    public static class Batting implements Parcelable {
        @SerializedName("runs")
        private int runs;

        @SerializedName("balls")
        private int balls;

        @SerializedName("fours")
        private int fours;

        @SerializedName("sixes")
        private int sixes;

        /**
         * Taken as sent; it is not computed here from runs and balls.
         */
        @SerializedName("strike_rate")
        private float strikeRate;

        /**
         * false when the key is missing, so a missing key and not out look the same.
         */
        @SerializedName("dismissed")
        private boolean dismissed;

        /**
         * Dismissal text as sent; null when the key is missing.
         */
        @SerializedName("out_str")
        private String outStr;

        @SerializedName("dismissed_at")
        private Dismissal dismissedAt;

        public Batting() {}

        public int getRuns() {
            return runs;
        }

        public int getBalls() {
            return balls;
        }

        public int getFours() {
            return fours;
        }

        public int getSixes() {
            return sixes;
        }

        public float getStrikeRate() {
            return strikeRate;
        }

        public boolean isDismissed() {
            return dismissed;
        }

        public String getOutStr() {
            return outStr;
        }

        public Dismissal getDismissedAt() {
            return dismissedAt;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Batting(Parcel in) {
            this.runs = in.readInt();
            this.balls = in.readInt();
            this.fours = in.readInt();
            this.sixes = in.readInt();
            this.strikeRate = in.readFloat();
            // A byte carries the boolean: writeToParcel writes 1 for true and 0 for false, and any
            // non-zero byte reads back as true.
            this.dismissed = in.readByte() != 0;
            this.outStr = in.readString();
            this.dismissedAt = in.readParcelable(Dismissal.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeInt(this.runs);
            dest.writeInt(this.balls);
            dest.writeInt(this.fours);
            dest.writeInt(this.sixes);
            dest.writeFloat(this.strikeRate);
            dest.writeByte(this.dismissed ? (byte) 1 : (byte) 0);
            dest.writeString(this.outStr);
            dest.writeParcelable(this.dismissedAt, flags);
        }

        public static final Creator<Batting> CREATOR = new Creator<Batting>() {
            @Override
            public Batting createFromParcel(Parcel source) {
                return new Batting(source);
            }

            @Override
            public Batting[] newArray(int size) {
                return new Batting[size];
            }
        };
    }

    /**
     * When a wicket fell: team runs at that moment, the 1-based wicket number, and the over and
     * ball (over 12, ball 4 reads "12.4").
     */
    public static class Dismissal implements Parcelable {
        /**
         * Together with wicket_index this gives the score at the fall: team_runs 87 and
         * wicket_index 3 mean the side stood at 87 for 3.
         */
        @SerializedName("team_runs")
        private int teamRuns;

        @SerializedName("wicket_index")
        private int wicketIndex;

        /**
         * over and ball are separate ints, 0 when missing; they are joined only as text, as in the
         * class comment.
         */
        @SerializedName("over")
        private int over;

        @SerializedName("ball")
        private int ball;

        public Dismissal() {}

        public int getTeamRuns() {
            return teamRuns;
        }

        public int getWicketIndex() {
            return wicketIndex;
        }

        public int getOver() {
            return over;
        }

        public int getBall() {
            return ball;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Dismissal(Parcel in) {
            // Four ints in field order; this class has no strings or nested objects.
            this.teamRuns = in.readInt();
            this.wicketIndex = in.readInt();
            this.over = in.readInt();
            this.ball = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeInt(this.teamRuns);
            dest.writeInt(this.wicketIndex);
            dest.writeInt(this.over);
            dest.writeInt(this.ball);
        }

        public static final Creator<Dismissal> CREATOR = new Creator<Dismissal>() {
            @Override
            public Dismissal createFromParcel(Parcel source) {
                return new Dismissal(source);
            }

            @Override
            public Dismissal[] newArray(int size) {
                return new Dismissal[size];
            }
        };
    }

    /**
     * One bowler of an innings. bowling is null for a bowler without figures.
     */
    public static class BowlingOrder implements Parcelable {
        @SerializedName("fullname")
        private String fullname;

        /**
         * Null for a bowler without figures. Unlike BattingOrder, there is no short name here.
         */
        @SerializedName("bowling")
        private Bowling bowling;

        public BowlingOrder() {}

        public String getFullname() {
            return fullname;
        }

        public Bowling getBowling() {
            return bowling;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected BowlingOrder(Parcel in) {
            this.fullname = in.readString();
            this.bowling = in.readParcelable(Bowling.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.fullname);
            dest.writeParcelable(this.bowling, flags);
        }

        public static final Creator<BowlingOrder> CREATOR = new Creator<BowlingOrder>() {
            @Override
            public BowlingOrder createFromParcel(Parcel source) {
                return new BowlingOrder(source);
            }

            @Override
            public BowlingOrder[] newArray(int size) {
                return new BowlingOrder[size];
            }
        };
    }

    /**
     * Figures of one bowler. overs is text, e.g. "4.0".
     */
    public static class Bowling implements Parcelable {
        /**
         * Text such as "4.0", null when missing, while the int fields of this class default to 0.
         */
        @SerializedName("overs")
        private String overs;

        @SerializedName("maiden_overs")
        private int maidenOvers;

        @SerializedName("runs")
        private int runs;

        @SerializedName("wickets")
        private int wickets;

        /**
         * Taken as sent; it is not computed here from runs and overs.
         */
        @SerializedName("economy")
        private float economy;

        public Bowling() {}

        public String getOvers() {
            return overs;
        }

        public int getMaidenOvers() {
            return maidenOvers;
        }

        public int getRuns() {
            return runs;
        }

        public int getWickets() {
            return wickets;
        }

        public float getEconomy() {
            return economy;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Bowling(Parcel in) {
            // Read first, matching the string that writeToParcel writes first; the three ints and
            // the float follow.
            this.overs = in.readString();
            this.maidenOvers = in.readInt();
            this.runs = in.readInt();
            this.wickets = in.readInt();
            this.economy = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.overs);
            dest.writeInt(this.maidenOvers);
            dest.writeInt(this.runs);
            dest.writeInt(this.wickets);
            dest.writeFloat(this.economy);
        }

        public static final Creator<Bowling> CREATOR = new Creator<Bowling>() {
            @Override
            public Bowling createFromParcel(Parcel source) {
                return new Bowling(source);
            }

            @Override
            public Bowling[] newArray(int size) {
                return new Bowling[size];
            }
        };
    }

    /**
     * Player names of team "a" and team "b". A name may end in the captain or wicket-keeper mark.
     */
    public static class PlayingXI implements Parcelable {
        /**
         * Either list is null when its key is missing. Entries keep any trailing mark as part of
         * the name string.
         */
        @SerializedName("a")
        private List<String> a;

        @SerializedName("b")
        private List<String> b;

        public PlayingXI() {}

        public List<String> getA() {
            return a;
        }

        public List<String> getB() {
            return b;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected PlayingXI(Parcel in) {
            // createStringArrayList returns null for a list written as null, so a missing team
            // list stays null.
            this.a = in.createStringArrayList();
            this.b = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeStringList(this.a);
            dest.writeStringList(this.b);
        }

        public static final Creator<PlayingXI> CREATOR = new Creator<PlayingXI>() {
            @Override
            public PlayingXI createFromParcel(Parcel source) {
                return new PlayingXI(source);
            }

            @Override
            public PlayingXI[] newArray(int size) {
                return new PlayingXI[size];
            }
        };
    }

    /**
     * One commentary entry. source is "custom", "comment", "twitter", "youtube", "dfp-ad" or
     * "fb-ad"; type is read when source is null, and a type ending in "-ad" marks an ad. timestamp
     * is echoed back to the server as is.
     */
    public static class CommonComments implements Parcelable {
        /**
         * A nested object whose id string is the entry's identity for equals and hashCode; either
         * level may be null.
         */
        @SerializedName("id")
        private CommentId id;

        /**
         * Kept as a String, unlike Summary.timestamp, so no parsing can change its form before it
         * is sent back.
         */
        @SerializedName("timestamp")
        private String timestamp;

        @SerializedName("source")
        private String source;

        @SerializedName("type")
        private String type;

        @SerializedName("comment_text")
        private String commentText;

        /**
         * event, striker, non_striker, bowler and score are text as sent, each null when its key
         * is missing.
         */
        @SerializedName("event")
        private String event;

        @SerializedName("striker")
        private String striker;

        @SerializedName("non_striker")
        private String nonStriker;

        @SerializedName("bowler")
        private String bowler;

        @SerializedName("score")
        private String score;

        public CommonComments() {}

        public CommentId getId() {
            return id;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSource() {
            return source;
        }

        public String getType() {
            return type;
        }

        public String getCommentText() {
            return commentText;
        }

        public String getEvent() {
            return event;
        }

        public String getStriker() {
            return striker;
        }

        public String getNonStriker() {
            return nonStriker;
        }

        public String getBowler() {
            return bowler;
        }

        public String getScore() {
            return score;
        }

        /**
         * Two distinct entries are equal only when both ids and their id strings are non-null and
         * match. The commentary merge finds entries with indexOf, so it relies on this.
         */
        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object == this) {
                result = true;
            } else if (object instanceof CommonComments) {
                CommonComments side = (CommonComments) object;
                // Both levels must be non-null on both sides; an entry with a null id object or a
                // null id string equals only itself.
                if (this.id != null && side.id != null && this.id.getId() != null && side.id.getId() != null) {
                    result = this.id.getId().equals(side.id.getId());
                }
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Stays consistent with equals: entries with the same id string share a hash, and
            // entries without one all hash to 0.
            return (id != null && id.getId() != null) ? id.getId().hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected CommonComments(Parcel in) {
            // The id comes first, parcelled with its class name, followed by nine strings in field
            // order.
            this.id = in.readParcelable(CommentId.class.getClassLoader());
            this.timestamp = in.readString();
            this.source = in.readString();
            this.type = in.readString();
            this.commentText = in.readString();
            this.event = in.readString();
            this.striker = in.readString();
            this.nonStriker = in.readString();
            this.bowler = in.readString();
            this.score = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeParcelable(this.id, flags);
            dest.writeString(this.timestamp);
            dest.writeString(this.source);
            dest.writeString(this.type);
            dest.writeString(this.commentText);
            dest.writeString(this.event);
            dest.writeString(this.striker);
            dest.writeString(this.nonStriker);
            dest.writeString(this.bowler);
            dest.writeString(this.score);
        }

        public static final Creator<CommonComments> CREATOR = new Creator<CommonComments>() {
            @Override
            public CommonComments createFromParcel(Parcel source) {
                return new CommonComments(source);
            }

            @Override
            public CommonComments[] newArray(int size) {
                return new CommonComments[size];
            }
        };
    }

    /**
     * The key of a commentary entry, sent back as over_key and over_id.
     */
    public static class CommentId implements Parcelable {
        /**
         * The only field; null when the JSON gives an id object without an id key.
         */
        @SerializedName("id")
        private String id;

        public CommentId() {}

        public String getId() {
            return id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected CommentId(Parcel in) {
            this.id = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.id);
        }

        public static final Creator<CommentId> CREATOR = new Creator<CommentId>() {
            @Override
            public CommentId createFromParcel(Parcel source) {
                return new CommentId(source);
            }

            @Override
            public CommentId[] newArray(int size) {
                return new CommentId[size];
            }
        };
    }

    /**
     * One page of older commentary entries, newest first. Filled by Gson only.
     */
    public static class Commentary {
        /**
         * Null when the page has no commentary key. Its entries are the same CommonComments type
         * as the live list, so indexOf can compare them by id.
         */
        @SerializedName("commentary")
        private List<CommonComments> commentary;

        /**
         * Not Parcelable, unlike the other nested types, so a page cannot be put into a Bundle or
         * Intent as it is.
         */
        public Commentary() {}

        public List<CommonComments> getCommentary() {
            return commentary;
        }
    }
}
