/*
 * Holds the categories of a list response in its data field.
 */
package app.data;

import app.video.effect.common.model.CategoryItem;

import java.util.List;

public class ApiResponse {
    public List<CategoryItem> data;
}
