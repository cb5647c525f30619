package com.lorrovio.pinterestdownloader;

import android.app.Dialog;
import android.widget.TextView;
import com.lorrovio.pinterestdownloader.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView status = a.findViewById(R.id.download_status);
        System.out.println("STATUS " + status.getText());
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        assertNotNull(d);
    }
}
