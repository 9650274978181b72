/*
 * Runs each of the nine gallery screens through the same cases under Robolectric with native
 * graphics. The cases cover the title, Up and thumbnail loading; a tap that opens the photo
 * viewer; the long-press menu; setting a wallpaper through the set-as chooser, the system picker
 * or directly; the storage permission flow; and sharing. Background thumbnail loads wait in a
 * paused executor until a test runs them. Media-store inserts and lookups go to an in-test
 * provider that keeps file paths in a list, so a row's id is its list index plus one.
 */
package com.QualeRa.shazfa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The nine gallery screens, each case run in every one of them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * The one permission the wallpaper save asks for; tests grant it, compare a request against
     * it, or answer a request with it.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String id;
    /**
     * AsyncTasks queue here instead of running, so a test decides when thumbnails decode by
     * calling runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final MediaStoreStandIn mediaStore = new MediaStoreStandIn();
    /**
     * Rebuilt by startGallery, and typed as AndromoActivity because the concrete class is found by
     * name.
     */
    private AndromoActivity gallery;

    /**
     * {0} puts the id in each case's name, for example Gallery121644.
     */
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
        // The executor and provider are put in place before the activity is built, so tasks
        // started during setup also wait in the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        // The class name is the package plus "Gallery" plus the id; setup takes the activity
        // through create, start, resume and visible.
        gallery = Robolectric.buildActivity(Class.forName("com.QualeRa.shazfa.Gallery" + id)
                .asSubclass(AndromoActivity.class)).setup().get();
        // Runs whatever setup posted to the main looper before a test looks at the views.
        idle();
    }

    private static void idle() {
        // The main looper is paused, so posted messages, dialog clicks and broadcast receivers run
        // only when a test idles it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] assetBytes(int position) throws IOException {
        try (InputStream in = gallery.getAssets().open(assetPath(position))) {
            // The buffer is sized from available(), and the test asserts that one read fills it,
            // so a short read fails rather than comparing partial bytes.
            byte[] bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
            return bytes;
        }
    }

    private static File savedCopy(String name) {
        // Saved wallpaper copies are expected in a named folder under the public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "How to Draw a Superhero/" + name);
    }

    /** Long-presses the photo's cell and returns the context menu that opens. */
    private ListAdapter longPress(int position) {
        // performLongClick returns true only when a listener consumed the long press; idling then
        // lets the menu dialog show.
        assertTrue(cell(position).performLongClick());
        idle();
        // The long-press menu appears as an AlertDialog whose list adapter holds MenuItem objects.
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
    }

    private void choose(int position, int titleId) {
        ListAdapter items = longPress(position);
        for (int i = 0; i < items.getCount(); i++) {
            // Matches by title rather than by position, because the wallpaper item can be left out
            // of the menu.
            if (gallery.getString(titleId).equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            }
        }
        // Idling runs what the click queued, such as a permission request, a dialog or the copy of
        // the photo.
        idle();
    }

    /** The ATTACH_DATA intent inside the chooser that the gallery started. */
    private Intent setAsTarget() {
        // Each call removes the next started intent from the queue, so one call checks one
        // expected start.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real set-as request in EXTRA_INTENT; callers check that inner
        // intent's data.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, target.getAction());
        assertEquals("image/*", target.getType());
        return target;
    }

    private String assetPath(int position) {
        // Positions are zero-based and photo names one-based, so position 1 in gallery 121644 is
        // Gallery121644/gallery_728244_656757_121644/photo2.jpg.
        return "Gallery" + id + "/gallery_728244_656757_" + id + "/photo" + (position + 1) + ".jpg";
    }

    private Bitmap photo(int position) throws IOException {
        try (InputStream in = gallery.getAssets().open(assetPath(position))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private View cell(int position) {
        // getChildAt indexes the laid-out children, which match adapter positions while nothing
        // has scrolled.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
    }

    private ImageView thumbnail(int position) {
        return (ImageView) cell(position).findViewById(R.id.thumbnail);
    }

    @Test
    public void showsTitleAndThumbnailsAndGoesUp() throws Exception {
        ActionBar actionBar = gallery.getSupportActionBar();
        // The expected title is looked up by a resource name built from the id, for example
        // Gallery121644_activity_title, so one test body serves every gallery.
        assertEquals(gallery.getString(gallery.getResources().getIdentifier(
                "Gallery" + id + "_activity_title", "string", gallery.getPackageName())),
                actionBar.getTitle());
        // AndromoActivity.onCreate turns Up on only when isParentReachable returned true.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Runs the queued thumbnail decodes, then idles so that their onPostExecute sets each
        // drawable.
        background.runAll();
        idle();
        RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        assertEquals(3, recycler.getChildCount());
        for (int i = 0; i < 3; i++) {
            Bitmap shown = ((BitmapDrawable) thumbnail(i).getDrawable()).getBitmap();
            // sameAs compares pixels, so each of the three thumbnails must equal its full asset
            // decoded.
            assertTrue(shown.sameAs(photo(i)));
        }

        // A rebind takes the photos from the cache at once, which clears the tag.
        recycler.getAdapter().notifyDataSetChanged();
        idle();
        // ImageLoadTask sets a drawable only while the tag still equals its path, so a null tag
        // means no load is waiting on this view.
        assertNull(thumbnail(2).getTag());

        // Up from a gallery must start Dashboard.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertEquals(Dashboard.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensTheViewerOnThatPhotoAndUpReturns() throws Exception {
        // Cell 1 is the second photo, and the viewer's intent must carry that zero-based position
        // as index_position.
        cell(1).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        // The viewer class is the gallery class name plus _Content, the rule PhotoViewer reverses
        // to find its Up target.
        assertEquals(gallery.getClass().getName() + "_Content", opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // Builds the viewer from the very intent the gallery started, so index_position reaches
        // PhotoViewer.onCreate.
        AndromoActivity viewer = Robolectric.buildActivity(Class.forName(
                opened.getComponent().getClassName()).asSubclass(AndromoActivity.class), opened)
                .setup().get();
        assertEquals(gallery.getSupportActionBar().getTitle(), viewer.getSupportActionBar().getTitle());
        ImageView shown = (ImageView) viewer.findViewById(R.id.photo);
        // PhotoViewer appends photoFiles[1] to its asset folder, and the decoded result must match
        // photo(1).
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(photo(1)));

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        // Up from the viewer must start the gallery, whose name PhotoViewer derives by dropping
        // _Content.
        assertEquals(gallery.getClass().getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() {
        ListAdapter items = longPress(1);
        assertEquals(gallery.getString(R.string.photo_context_menu_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Both items use item id 1, so only the group id, 1 for wallpaper and 3 for share, tells a
        // selection apart.
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(1, wallpaper.getItemId());
        assertEquals("Share", share.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(1, share.getItemId());
    }

    @Test
    public void longPressLeavesWallpaperOutWhereTheDeviceForbidsIt() throws Exception {
        // The setting changes before startGallery runs again, so the new gallery is built with
        // setting wallpaper not allowed.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .setIsSetWallpaperAllowed(false);
        startGallery();
        ListAdapter items = longPress(1);
        assertEquals(1, items.getCount());
        // Only the share item, group 3, remains.
        assertEquals(3, ((MenuItem) items.getItem(0)).getGroupId());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersTheSetAsChooser() throws Exception {
        // With the permission already granted, choosing the wallpaper item copies the photo
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        choose(1, R.string.photo_context_menu_wallpaper);

        File copy = savedCopy("wallpaper.jpg");
        // The copy must be byte for byte the asset, not a re-encoded bitmap.
        assertArrayEquals(assetBytes(1), Files.readAllBytes(copy.toPath()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast asks the media scanner to scan the copy's path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        // No media row has the copy's path yet, so one is inserted.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                setAsTarget().getData());
        // The inserted row holds the copy's file path, which MediaStoreStandIn records.
        assertEquals(copy.getPath(), mediaStore.paths.get(0));

        // The next copy takes a number; once the scanner has its row, the chooser gets that row.
        File next = savedCopy("wallpaper1.jpg");
        // With this path at index 1, the query returns id 2, and the size check below shows that
        // no second insert happened.
        mediaStore.paths.add(next.getPath());
        choose(1, R.string.photo_context_menu_wallpaper);
        assertArrayEquals(assetBytes(1), Files.readAllBytes(next.toPath()));
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"),
                setAsTarget().getData());
        assertEquals(2, mediaStore.paths.size());
    }

    @Test
    public void withoutPermissionOnlyAGrantGoesOnWithThePhoto() throws Exception {
        // Without a grant, the choice requests the storage permission under request code 2.
        choose(1, R.string.photo_context_menu_wallpaper);
        PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Clears what was started so far, so the null check below sees only what the answers
        // cause.
        shadowOf(gallery).clearNextStartedActivities();

        // An empty result array, as when the request is cancelled, and a denial must both leave no
        // copy and start nothing.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[0]);
        gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(savedCopy("wallpaper.jpg").exists());

        // A grant goes on with the same photo, position 1, so the choice must be kept until the
        // answer arrives.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(assetBytes(1), Files.readAllBytes(savedCopy("wallpaper.jpg").toPath()));
        setAsTarget();
    }

    @Test
    public void rationaleDialogAsksAgainOnlyFromItsPositiveButton() {
        // With the rationale flag set, the choice shows an explanation dialog before any request.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        choose(1, R.string.photo_context_menu_wallpaper);
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button must drop the request entirely.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(1, R.string.photo_context_menu_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the positive button leads to the request, again under code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAChooserTheWallpaperPickerOpens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With checkActivities on, starting an unresolvable intent throws. Here only SET_WALLPAPER
        // resolves, so WallpaperSupport finds no set-as chooser but does find a fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A picker entry registered only in this test lets ACTION_SET_WALLPAPER resolve.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "picker.Wallpapers";
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SET_WALLPAPER), picker);

        choose(1, R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutChooserOrPickerThePhotoIsSetAndToastedOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Nothing resolves here, so neither the chooser nor the picker is available.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        choose(1, R.string.photo_context_menu_wallpaper);
        // No activity starts; the photo goes straight to WallpaperManager, and the system bitmap
        // must match photo(1) pixel for pixel.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(photo(1)));

        // The first WALLPAPER_CHANGED broadcast must toast the success message.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully),
                ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // The second broadcast must not toast again, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersThePhotoThroughFileAssetProvider() {
        // No permission is granted here, yet sharing works, since the photo is offered by content
        // URI.
        choose(1, R.string.photo_context_menu_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(gallery.getString(R.string.share_using),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream URI is the provider authority plus the asset path, the same form
        // FileAssetProviderTest opens.
        assertEquals(Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/"
                + assetPath(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Stands in for the device's media store as an app of target SDK 25 sees it: rows of file
     * paths, which such an app may insert. (Robolectric's own one refuses to store a path.)
     */
    private static final class MediaStoreStandIn extends ContentProvider {
        /**
         * A row's id is its list index plus one, so the first inserted path gets id 1; insert and
         * query both rely on this.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            // The path comes from the first selection argument; indexOf gives -1 when the path is
            // absent, so id 0 leaves the cursor empty, while a path at index 1 yields id 2.
            int id = paths.indexOf(selectionArgs[0]) + 1;
            if (id > 0) {
                rows.addRow(new Object[] {id});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Appends the new list size to the collection URI, so the first insert into
            // EXTERNAL_CONTENT_URI yields its "/1" row.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deleting and updating change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
