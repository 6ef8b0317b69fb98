package plus.stream.footballtip.feed;

import android.graphics.Bitmap;

/**
 * A feed entry whose kind selects which constructor filled it; fields a constructor does not set
 * stay null, false or zero.
 */
public class FeedItem {
    private boolean selected;
    private boolean enabled;
    private int kind;
    private String title;
    private String summary;
    private String date;
    private String link;
    private Bitmap image;
    private int count;
    private String caption;
    private String footer;

    public FeedItem() {
        // The no-argument form is kind 5 and carries no content.
        this.kind = 5;
    }

    /**
     * The caller chooses the kind; image, count, caption and footer stay unset.
     */
    public FeedItem(int kind, String title, boolean selected, boolean enabled, String summary, String date, String link) {
        this.kind = kind;
        this.title = title;
        this.selected = selected;
        this.enabled = enabled;
        this.summary = summary;
        this.date = date;
        this.link = link;
    }

    public FeedItem(String title, String summary, Bitmap image, boolean selected, boolean enabled) {
        // Kind 2 carries an image with title and summary but no date or link.
        this.kind = 2;
        this.title = title;
        this.summary = summary;
        this.image = image;
        this.selected = selected;
        this.enabled = enabled;
    }

    public FeedItem(String title, boolean selected, boolean enabled, String summary, String date, String caption, String footer, Bitmap image, int count) {
        // Kind 3 is the fullest form, with caption, footer, image and count.
        this.kind = 3;
        this.title = title;
        this.selected = selected;
        this.enabled = enabled;
        this.summary = summary;
        this.date = date;
        this.caption = caption;
        this.footer = footer;
        this.image = image;
        this.count = count;
    }

    public FeedItem(String link) {
        // Kind 4 holds only a link.
        this.kind = 4;
        this.link = link;
    }

    public int getKind() {
        return kind;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSummary() {
        return summary;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public String getCaption() {
        return caption;
    }

    public String getFooter() {
        return footer;
    }
}
