package com.QualeRa.shazfa;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo viewer that a gallery's thumbnail opens: shows the photo at "index_position" of the
 * gallery's photo_files, and Up returns to the gallery. Each GalleryNNNNNN_Content names its own
 * asset folder, array and title.
 */
public abstract class PhotoViewer extends AndromoActivity {
    private static final NavigationHelper navigationHelper = new NavigationHelper();
    private final String assetDirectory;
    private final int photoFilesArrayId;
    private final int titleId;

    protected PhotoViewer(String assetDirectory, int photoFilesArrayId, int titleId) {
        this.assetDirectory = assetDirectory;
        this.photoFilesArrayId = photoFilesArrayId;
        this.titleId = titleId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleId);
        String[] photoFiles = getResources().getStringArray(photoFilesArrayId);
        String assetPath = assetDirectory + photoFiles[getIntent().getIntExtra("index_position", 0)];
        try (InputStream in = getAssets().open(assetPath)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /** The gallery that opened this viewer: this class's name without "_Content". */
    @Override
    public String[] getParentClassNamesArray() {
        return new String[] {getClass().getName().replace("_Content", "")};
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
