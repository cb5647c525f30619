// Stand-in for Google Cast's ExpandedControllerActivity: a plain AppCompatActivity.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Empty, unlike Cast's, which shows the expanded playback controls.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
}
