/*
 * Checks two slideshow rules under Robolectric: the page transformer's alpha and horizontal offset
 * at set pager positions, and that moving through a two-item slideshow stops at both ends instead
 * of wrapping. The second test pushes items through the view model's downloader subject, opens the
 * slideshow at the last index and calls the fragment's move methods.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.lorrovio.pinterestdownloader.TestHost;
import com.lorrovio.pinterestdownloader.model.MainViewModel;
import com.lorrovio.pinterestdownloader.model.MainViewModelFactory;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.lorrovio.pinterestdownloader.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SlideshowRulesTest {
    @Test
    public void transformerCrossfadesInPlace() {
        View page = new View(RuntimeEnvironment.getApplication());
        // The page needs a laid-out width of 200 because the expected offsets scale with it: -200
        // at position -1 and -100 at 0.5.
        page.layout(0, 0, 200, 100);
        SlideTransformer t = new SlideTransformer();
        t.transformPage(page, -1f);
        assertEquals(0f, page.getAlpha(), 0f);
        assertEquals(-200f, page.getTranslationX(), 0f);
        t.transformPage(page, 0f);
        assertEquals(1f, page.getAlpha(), 0f);
        assertEquals(0f, page.getTranslationX(), 0f);
        t.transformPage(page, 0.5f);
        assertEquals(0.5f, page.getAlpha(), 0f);
        assertEquals(-100f, page.getTranslationX(), 0f);
    }

    @Test
    public void movesStopAtBothEndsWithoutWrapping() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainViewModel vm = ViewModelProviders.of(activity, new MainViewModelFactory()).get(MainViewModel.class);
        // Two items go through the result subject, giving the slideshow indices 0 and 1 to move
        // between.
        vm.downloader.resultSubject.onNext(new MediaItem("http://127.0.0.1:1/media/1.jpg", "one"));
        vm.downloader.resultSubject.onNext(new MediaItem("http://127.0.0.1:1/media/2.jpg", "two"));
        activity.openSlideshowAt(1);
        // Runs the queued main-thread work, including the fragment transaction, before the
        // fragment is looked up by its tag.
        ShadowLooper.idleMainLooper();
        SlideshowFragment f = (SlideshowFragment) activity.getSupportFragmentManager().findFragmentByTag("SlideshowFragment");
        TestHost.waitFor(() -> f.mViewPager.getVisibility() == View.VISIBLE, 5);

        // Index 1 is the last item, so moveNext returns false and the pager stays put; one step
        // back works, and a second fails at index 0.
        assertFalse(f.moveNext());
        assertEquals(1, f.mViewPager.getCurrentItem());
        assertTrue(f.movePrevious());
        assertFalse(f.movePrevious());
        assertEquals(0, f.position);
        assertEquals(0, f.mViewPager.getCurrentItem());
    }
}
