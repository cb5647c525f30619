package com.lorrovio.pinterestdownloader.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The expanded controls screen that the cast notification and mini controller open.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
