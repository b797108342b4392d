/*
 * Holds one image URL, which ItemListAdapter loads and tests for "_dp".
 */
package palmeiras.papeldeparede.vikkynsnorth.adapter;

// ImageItem class

public class ImageItem {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
