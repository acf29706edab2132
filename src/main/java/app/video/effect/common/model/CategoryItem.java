/*
 * One category: its title and its effect items in list order.
 */
package app.video.effect.common.model;

import app.data.ImageItem;

import java.util.ArrayList;

public class CategoryItem {
    public String title;
    public ArrayList<ImageItem> images;
}
