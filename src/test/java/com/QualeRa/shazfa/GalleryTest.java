package com.QualeRa.shazfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The nine gallery screens, each case run in every one of them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private final String id;
    private final PausedExecutorService background = new PausedExecutorService();
    private AndromoActivity gallery;

    @Parameters(name = "Gallery{0}")
    public static List<Object[]> galleries() {
        List<Object[]> ids = new ArrayList<>();
        for (String id : new String[] {"121636", "121638", "121639", "121640", "121641", "121644",
                "121648", "121650", "121654"}) {
            ids.add(new Object[] {id});
        }
        return ids;
    }

    public GalleryTest(String id) {
        this.id = id;
    }

    @Before
    public void startGallery() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        gallery = Robolectric.buildActivity(Class.forName("com.QualeRa.shazfa.Gallery" + id)
                .asSubclass(AndromoActivity.class)).setup().get();
    }

    private String assetPath(int position) {
        return "Gallery" + id + "/gallery_728244_656757_" + id + "/photo" + (position + 1) + ".jpg";
    }

    private Bitmap photo(int position) throws IOException {
        try (InputStream in = gallery.getAssets().open(assetPath(position))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private View cell(int position) {
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
    }

    private ImageView thumbnail(int position) {
        return (ImageView) cell(position).findViewById(R.id.thumbnail);
    }

    @Test
    public void showsTitleAndThumbnailsAndGoesUp() throws Exception {
        ActionBar actionBar = gallery.getSupportActionBar();
        assertEquals(gallery.getString(gallery.getResources().getIdentifier(
                "Gallery" + id + "_activity_title", "string", gallery.getPackageName())),
                actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        assertEquals(3, recycler.getChildCount());
        for (int i = 0; i < 3; i++) {
            Bitmap shown = ((BitmapDrawable) thumbnail(i).getDrawable()).getBitmap();
            assertTrue(shown.sameAs(photo(i)));
        }

        // A rebind takes the photos from the cache at once, which clears the tag.
        recycler.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thumbnail(2).getTag());

        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertEquals(Dashboard.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensTheViewerOnThatPhotoAndUpReturns() throws Exception {
        cell(1).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(gallery.getClass().getName() + "_Content", opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));

        AndromoActivity viewer = Robolectric.buildActivity(Class.forName(
                opened.getComponent().getClassName()).asSubclass(AndromoActivity.class), opened)
                .setup().get();
        assertEquals(gallery.getSupportActionBar().getTitle(), viewer.getSupportActionBar().getTitle());
        ImageView shown = (ImageView) viewer.findViewById(R.id.photo);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(photo(1)));

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertEquals(gallery.getClass().getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }
}
