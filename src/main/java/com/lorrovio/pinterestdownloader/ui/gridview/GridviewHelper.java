/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorrovio.pinterestdownloader.ui.gridview;

class GridviewHelper {}
