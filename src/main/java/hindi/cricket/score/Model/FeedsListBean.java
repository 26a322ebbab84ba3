/*
 * Models the JSON of a feed page for Gson: a list of items, each with a title, links, thumbnails,
 * date, author, HTML content and an optional slideshow. Items and slides are Parcelable; each
 * writes and reads its fields in one fixed order so it can be passed between Android components.
 * Item equality and hash codes rest on the title alone.
 */
package hindi.cricket.score.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a sport's feed, filled by Gson from the JSON keys below.
 */
public class FeedsListBean {
    /**
     * Stays null when the JSON has no feeds key, because Gson leaves missing fields untouched.
     */
    @SerializedName("feeds")
    private List<FeedsBean> feeds;

    /**
     * Gson builds instances through this constructor and then writes the private fields by
     * reflection, which is why no setters exist.
     */
    public FeedsListBean() {}

    public List<FeedsBean> getFeeds() {
        return feeds;
    }

    /**
     * One item of a feed, or a single article. type is "article" or "dfp-ad". content is the
     * article HTML; slideshow is null or empty for a plain article.
     */
    public static class FeedsBean implements Parcelable {
        @SerializedName("title")
        private String title;

        @SerializedName("url")
        private String url;

        @SerializedName("type")
        private String type;

        @SerializedName("thumbnail")
        private String thumbnail;

        @SerializedName("thumbnail_big")
        private String thumbnailBig;

        @SerializedName("date")
        private String date;

        @SerializedName("author")
        private String author;

        @SerializedName("content")
        private String content;

        /**
         * Null when the JSON lacks the key, and an empty list when it holds an empty array;
         * readers have to handle both.
         */
        @SerializedName("slideshow")
        private List<SlideShowBean> slideshow;

        public FeedsBean() {}

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getThumbnailBig() {
            return thumbnailBig;
        }

        public String getDate() {
            return date;
        }

        public String getAuthor() {
            return author;
        }

        public String getContent() {
            return content;
        }

        public List<SlideShowBean> getSlideshow() {
            return slideshow;
        }

        /**
         * Two distinct beans are equal only when both titles are non-null and match. Titles are the
         * only identity the feed gives, and the news list merge finds items with indexOf.
         */
        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object == this) {
                result = true;
            } else if (object instanceof FeedsBean) {
                FeedsBean side = (FeedsBean) object;
                // Untitled items never equal another object, so indexOf finds one only when the
                // very same instance is in the list.
                if (this.title != null && side.title != null) {
                    result = this.title.equals(side.title);
                }
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Stays consistent with equals: equal titles give equal hashes, and every untitled
            // item hashes to 0.
            return title != null ? title.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no special contents to flag.
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected FeedsBean(Parcel in) {
            this.title = in.readString();
            this.url = in.readString();
            this.type = in.readString();
            this.thumbnail = in.readString();
            this.thumbnailBig = in.readString();
            this.date = in.readString();
            this.author = in.readString();
            this.content = in.readString();
            // createTypedArrayList returns null for a list that writeTypedList wrote as null, so a
            // missing slideshow stays null after a round trip.
            this.slideshow = in.createTypedArrayList(SlideShowBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(this.title);
            dest.writeString(this.url);
            dest.writeString(this.type);
            dest.writeString(this.thumbnail);
            dest.writeString(this.thumbnailBig);
            dest.writeString(this.date);
            dest.writeString(this.author);
            dest.writeString(this.content);
            dest.writeTypedList(this.slideshow);
        }

        /**
         * Android looks up this field by its exact name when it unparcels an item, so it must stay
         * public, static and named CREATOR.
         */
        public static final Creator<FeedsBean> CREATOR = new Creator<FeedsBean>() {
            @Override
            public FeedsBean createFromParcel(Parcel source) {
                return new FeedsBean(source);
            }

            @Override
            public FeedsBean[] newArray(int size) {
                // Used when a whole array of items is unparcelled; the slots start null and are
                // filled by the caller.
                return new FeedsBean[size];
            }
        };
    }

    /**
     * One slide of a slideshow article. rank is 1-based; text is HTML.
     */
    public static class SlideShowBean implements Parcelable {
        /**
         * 0 when the JSON lacks the key, since Gson leaves the int at its default.
         */
        @SerializedName("rank")
        private int rank;

        @SerializedName("text")
        private String text;

        public SlideShowBean() {}

        public int getRank() {
            return rank;
        }

        public String getText() {
            return text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected SlideShowBean(Parcel in) {
            this.rank = in.readInt();
            this.text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeInt(this.rank);
            dest.writeString(this.text);
        }

        public static final Creator<SlideShowBean> CREATOR = new Creator<SlideShowBean>() {
            @Override
            public SlideShowBean createFromParcel(Parcel source) {
                return new SlideShowBean(source);
            }

            @Override
            public SlideShowBean[] newArray(int size) {
                return new SlideShowBean[size];
            }
        };
    }
}
