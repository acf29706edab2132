package app.data;

import android.graphics.Bitmap;

/**
 * What one screen hands to the next: the chosen category, the chosen item's chroma colour (hex
 * digits), the downloaded clip's file name and its mask image.
 */
public class SharedState {
    public static int categoryIndex;
    public static String chromaColor;
    public static String fileName;
    public static Bitmap maskBitmap;
}
