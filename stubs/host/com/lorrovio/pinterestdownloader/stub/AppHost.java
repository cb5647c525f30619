// Start launcher: the host's part that a device would play. It starts the Pinterest server stand-in, points the
// app at it, launches the manifest's launcher activity under Robolectric (an optional -Dlink as the shared text of
// the launching intent), runs the main looper, writes the screen (window and open dialog) to -Dshot (PNG) and
// prints the status line. Run it with the README's start command.
package com.lorrovio.pinterestdownloader.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class AppHost {
    @Test
    public void start() throws Exception {
        PinterestServer server = PinterestServer.start();
        AppSettings.getInstance().serverUrl = server.baseUrl();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            launch.setAction(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, link.startsWith("/") ? server.baseUrl() + link : link);
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((window.getWidth() - dialogView.getWidth()) / 2f, (window.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        String file = System.getProperty("shot", "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView status = activity.findViewById(R.id.download_status);
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        System.out.println("status: " + (status == null ? "" : status.getText()) + "; screenshot: " + file
                + (next == null ? "" : "; started: " + next.getComponent()) + "; server requests: " + server.requests());
        server.stop();
    }
}
