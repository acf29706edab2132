package app.data;

/**
 * One effect of a category, as the list JSON gives it: `url` is the green-screen clip,
 * `downloadUrl` its mask image, `thumbnail` a GIF and `label` the clip's chroma colour.
 */
public class ImageItem {
    public String url;
    public String downloadUrl;
    public String thumbnail;
    public String label;
    public String name;
    public String title;
    public String description;
}
