/*
 * Reaches the app's asset provider through a ContentResolver, as another app would. A query gives
 * one descriptive row, opening a URI gives the asset's bytes, and a missing path fails with the
 * app's message and a row without a size. Expected bytes come straight from the AssetManager, so
 * each comparison checks the provider against the asset itself.
 */
package com.QualeRa.shazfa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileAssetProvider as other apps reach it: through a content URI naming an asset path. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String PHOTO = "Gallery121644/gallery_728244_656757_121644/photo2.jpg";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri uri(String assetPath) {
        // The authority is followed by the asset path as is, so the URI path names the file inside
        // the assets.
        return Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/" + assetPath);
    }

    private static byte[] read(InputStream in) throws IOException {
        byte[] bytes = new byte[1 << 16];
        int length = 0;
        // The buffer holds at most 65536 bytes. The loop ends when read returns -1 at the end of
        // the stream, or 0 once no room is left.
        for (int n; (n = in.read(bytes, length, bytes.length - length)) > 0; ) {
            length += n;
        }
        in.close();
        return Arrays.copyOf(bytes, length);
    }

    private static byte[] asset() throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));
    }

    @Test
    public void queryDescribesTheAsset() throws IOException {
        Cursor row = resolver.query(uri(PHOTO), null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("photo2.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The size column must equal the byte count read directly from the asset.
        assertEquals(asset().length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        // The data column holds only the file name, not the full asset path.
        assertEquals("photo2.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
    }

    @Test
    public void opensTheAssetsBytes() throws IOException {
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri(PHOTO), "r");
        assertArrayEquals(asset(), read(file.createInputStream()));
        // A typed open with an image wildcard must yield the same bytes as the plain open, and
        // getType must report the JPEG type.
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(uri(PHOTO), "image/*", null);
        assertArrayEquals(asset(), read(typed.createInputStream()));
        assertEquals("image/jpeg", resolver.getType(uri(PHOTO)));
    }

    @Test
    public void aMissingAssetIsNotFoundAndHasNoSize() {
        Uri missing = uri("Gallery121644/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The expected message is the unable_to_open_file string formatted with the URI
            // itself.
            assertEquals(RuntimeEnvironment.getApplication()
                    .getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        Cursor row = resolver.query(missing, null, null, null, null);
        // A missing asset still yields a cursor, but SIZE is left out of its columns.
        assertFalse(Arrays.asList(row.getColumnNames()).contains(OpenableColumns.SIZE));
    }
}
