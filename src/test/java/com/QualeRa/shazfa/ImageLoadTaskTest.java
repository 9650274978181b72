/*
 * Checks that loading a photo caches its bitmap yet draws it only into an ImageView whose tag
 * still names that photo. Both loads run on a paused executor, then the main looper is idled so
 * their results reach the views.
 */
package com.QualeRa.shazfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest {
    private static final String PHOTO = "Gallery121650/gallery_728244_656757_121650/photo3.jpg";

    @Test
    public void aLoadIsCachedButShownOnlyWhereTheViewStillWaitsForIt() {
        PausedExecutorService background = new PausedExecutorService();
        // Sends AsyncTask background work to the paused executor, so runAll decides when both
        // loads run.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Context context = RuntimeEnvironment.getApplication();
        ImageView waiting = new ImageView(context);
        waiting.setTag(PHOTO);
        ImageView rebound = new ImageView(context);
        // A different tag mimics a view rebound to another photo while its load was pending.
        rebound.setTag("Gallery121650/gallery_728244_656757_121650/photo1.jpg");

        new ImageLoadTask(waiting, PHOTO).execute();
        new ImageLoadTask(rebound, PHOTO).execute();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(waiting.getDrawable());
        assertNull(rebound.getDrawable());
        ImageView next = new ImageView(context);
        assertNotNull(ImageCache.getInstance(context).getBitmap(PHOTO, new ImageLoadTask(next, PHOTO)));
        // Zero shows the cache lookup queued no further background load.
        assertEquals(0, background.runAll());
    }
}
