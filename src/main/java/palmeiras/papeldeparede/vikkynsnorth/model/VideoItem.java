/*
 * Pairs a video path with its thumbnail URL; the no-argument constructor leaves both null, and
 * there are no setters.
 */
package palmeiras.papeldeparede.vikkynsnorth.model;

public class VideoItem {
    private String path;
    private String thumbnailUrl;

    public VideoItem() {
    }

    public VideoItem(String path, String thumbnailUrl) {
        this.path = path;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPath() {
        return path;
    }
}
