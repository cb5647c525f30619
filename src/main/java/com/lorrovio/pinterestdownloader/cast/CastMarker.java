/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorrovio.pinterestdownloader.cast;

class CastMarker {
}
