// Stand-in for Google Cast's ImageHints: the kind of image a UI widget wants (the size is not kept).
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    private final int type;

    /**
     * Width and height are dropped, unlike Cast's, which returns them from its getters.
     */
    public ImageHints(int type, int widthInPixels, int heightInPixels) {
        this.type = type;
    }

    public int getType() { return type; }
}
