/*
 * Groups three mutable holders, one for each kind of piece an article's HTML is split into: an
 * image with its size and caption, a block of markup with its source url, and an embedded video
 * with its id. Each holder is built with its no-arg constructor and filled through its setters.
 */
package hindi.cricket.score.Model;

/**
 * Plain holders for the parts an article's HTML is split into before it is laid out. Nothing here
 * is read from or written to JSON.
 */
public class ArticleComponentsBean {

    /**
     * An image from a figure tag, with its size as given in the tag and the figure caption.
     */
    public static class FigureTag {
        private String imageSrc;
        /**
         * Width and height stay 0 until they are set, for example when the tag gives no size.
         */
        private int imageWidth;
        private int imageHeight;
        /**
         * Stays null when no caption has been set.
         */
        private String imageCaption;

        public FigureTag() {}

        public String getImageSrc() {
            return imageSrc;
        }

        public void setImageSrc(String imageSrc) {
            this.imageSrc = imageSrc;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

        public String getImageCaption() {
            return imageCaption;
        }

        public void setImageCaption(String imageCaption) {
            this.imageCaption = imageCaption;
        }
    }

    /**
     * A piece of HTML shown as is, with the url it came from when there is one.
     */
    public static class HtmlTag {
        private String url;
        private String html;

        public HtmlTag() {}

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }

    /**
     * An embedded YouTube video: its id and the original tag.
     */
    public static class YouTubeTag {
        /**
         * The bare video id, kept apart from the full tag stored in html.
         */
        private String id;
        private String html;

        public YouTubeTag() {}

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }
}
