// Stand-in for Google Cast's ImageHints: the kind and size of image a UI widget wants.
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    private final int type;
    private final int widthInPixels;
    private final int heightInPixels;

    public ImageHints(int type, int widthInPixels, int heightInPixels) {
        this.type = type;
        this.widthInPixels = widthInPixels;
        this.heightInPixels = heightInPixels;
    }

    public int getType() { return type; }

    public int getWidthInPixels() { return widthInPixels; }

    public int getHeightInPixels() { return heightInPixels; }
}
