/*
 * Carries one video template's sixteen values between the JSON Gson parses, the database tables
 * and the screens, with no logic of its own. Gson fills it through the empty constructor and the
 * fields, while code that builds an object from a table row uses the sixteen-argument constructor.
 * Every getter and setter reads or writes one field directly.
 */
package app.model;

/**
 * One video template as the server's JSON names it (Gson fills the fields by name); the favourites
 * and template tables store the same sixteen values. isAds is 1 for the ad copy placed before a row.
 */
public class VideoItem {
    /**
     * A key Gson does not find leaves its String field null and its int field 0, so an item
     * without isAds or isNew reads as 0.
     */
    private String id;
    private String cat_name;
    private String vid_title;
    private String vid_second;
    private String is_download;
    private String is_view;
    private String cat_icon;
    private String vid_original;
    private String vid_blkscr;
    private String vid_thumb;
    private String thumb_hori;
    /**
     * These counts are ints, while is_download and is_view are Strings and must be compared as
     * text.
     */
    private int img_count;
    private int original_video_size;
    private int black_screen_video_size;
    private int isAds;
    private int isNew;

    /**
     * Gson calls this empty constructor before setting the fields by name.
     */
    public VideoItem() {
    }

    /**
     * Parameters follow the field order exactly; eleven Strings come in a row, so arguments given
     * in the wrong order still compile and silently fill the wrong fields.
     */
    public VideoItem(String id, String cat_name, String vid_title, String vid_second, String is_download,
                     String is_view, String cat_icon, String vid_original, String vid_blkscr, String vid_thumb,
                     String thumb_hori, int img_count, int original_video_size, int black_screen_video_size,
                     int isAds, int isNew) {
        this.id = id;
        this.cat_name = cat_name;
        this.vid_title = vid_title;
        this.vid_second = vid_second;
        this.is_download = is_download;
        this.is_view = is_view;
        this.cat_icon = cat_icon;
        this.vid_original = vid_original;
        this.vid_blkscr = vid_blkscr;
        this.vid_thumb = vid_thumb;
        this.thumb_hori = thumb_hori;
        this.img_count = img_count;
        this.original_video_size = original_video_size;
        this.black_screen_video_size = black_screen_video_size;
        this.isAds = isAds;
        this.isNew = isNew;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getVid_title() {
        return vid_title;
    }

    public void setVid_title(String vid_title) {
        this.vid_title = vid_title;
    }

    public String getVid_second() {
        return vid_second;
    }

    public void setVid_second(String vid_second) {
        this.vid_second = vid_second;
    }

    public String getIs_download() {
        return is_download;
    }

    public void setIs_download(String is_download) {
        this.is_download = is_download;
    }

    public String getIs_view() {
        return is_view;
    }

    public void setIs_view(String is_view) {
        this.is_view = is_view;
    }

    public String getCat_icon() {
        return cat_icon;
    }

    public void setCat_icon(String cat_icon) {
        this.cat_icon = cat_icon;
    }

    public String getVid_original() {
        return vid_original;
    }

    public void setVid_original(String vid_original) {
        this.vid_original = vid_original;
    }

    public String getVid_blkscr() {
        return vid_blkscr;
    }

    public void setVid_blkscr(String vid_blkscr) {
        this.vid_blkscr = vid_blkscr;
    }

    public String getVid_thumb() {
        return vid_thumb;
    }

    public void setVid_thumb(String vid_thumb) {
        this.vid_thumb = vid_thumb;
    }

    public String getThumb_hori() {
        return thumb_hori;
    }

    public void setThumb_hori(String thumb_hori) {
        this.thumb_hori = thumb_hori;
    }

    public int getImg_count() {
        return img_count;
    }

    public void setImg_count(int img_count) {
        this.img_count = img_count;
    }

    public int getOriginal_video_size() {
        return original_video_size;
    }

    public void setOriginal_video_size(int original_video_size) {
        this.original_video_size = original_video_size;
    }

    public int getBlack_screen_video_size() {
        return black_screen_video_size;
    }

    public void setBlack_screen_video_size(int black_screen_video_size) {
        this.black_screen_video_size = black_screen_video_size;
    }

    public int getIsAds() {
        return isAds;
    }

    public void setIsAds(int isAds) {
        this.isAds = isAds;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
