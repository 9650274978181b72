/*
 * Shows bundled photo assets as a grid (or list) of thumbnails, opens a tapped photo in a detail
 * screen, and offers wallpaper and share actions from a long-press context menu. The adapter maps
 * each position to an asset path and loads thumbnails through a shared image cache. Choosing
 * wallpaper first checks the storage write permission, keeping the position in pendingPosition so
 * the permission callback can resume. setAsWallpaper then either streams the asset into
 * WallpaperManager or copies it to the public pictures folder, finds or inserts its MediaStore row
 * and offers an attach-data chooser. A receiver registered in onCreate shows a success toast while
 * the wallpaperPending flag set by the direct path is still true.
 */
package com.QualeRa.shazfa;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen activity whose layout, toolbar and parent navigation come from the superclass hooks
 * overridden below; the photo list itself is driven by the nested PhotoAdapter.
 */
public class Gallery121640 extends AndromoActivity {
    /*
     * Definitions for context menu groups and ids
     */
    private static final int MENU_GROUP_INDEX = 2;
    /**
     * Group ids select the action in onContextItemSelected, while the item id carries the adapter
     * position; the index group is accepted without doing anything.
     */
    private static final int MENU_GROUP_WALLPAPER = 1;
    private static final int MENU_GROUP_SHARE = 3;

    /**
     * Matched in onRequestPermissionsResult; the rationale dialog requests with
     * storageRequestCode, which is set to this same value first.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    /*
     * Shared utility for checking if the activity should be reachable on this device
     */
    private static NavigationHelper sharedHelper = new NavigationHelper();

    /**
     * Both stay null when the layout has no recycler view, since onCreate only builds them inside
     * that check.
     */
    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * -1 marks the colour as not yet loaded; onCreate fills it from AppConfig.
     */
    int windowColor = -1;
    private int selectedPosition = -1;
    /**
     * Read once when the activity is constructed; it gates the wallpaper menu entry, context-menu
     * registration and every wallpaper path below.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;

    /*
     * App state management for loading wallpaper
     */
    private boolean wallpaperPending = false;
    /**
     * Final so that the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    int storageRequestCode;
    /**
     * Position remembered across the asynchronous permission request so the grant callback can set
     * the right photo.
     */
    private int pendingPosition;

    /*
     * Fields for calculated photo tile dimensions
     */
    private int thumbnailSize = 0;
    /**
     * Computed in onCreate before the adapter exists, because each view holder reads thumbnailSize
     * when it is created.
     */
    private int columnCount = 0;
    // 0: list, 1: grid
    private int layoutMode = 1;

    /*
     * Copy the asset into the public pictures folder and ask the media scanner to index it
     */
    private Uri exportPhoto(int position, boolean prepareForWallpaper) {
        // getAssetPath gives "" for a blank entry in the photo array, which ends the export with a
        // null Uri.
        String assetPath = getAssetPath(position);
        if (assetPath == "") {
            return null;
        }

        Uri uri = Uri.parse(assetPath);
        if (uri == null) {
            return null;
        }

        // The last segment is the file name and the suffix keeps its dot, e.g. ".../hero.png"
        // gives "hero.png" and ".png".
        String photoName = uri.getLastPathSegment();
        String photoSuffix = photoName.substring(photoName.lastIndexOf("."));

        // For wallpaper the name becomes "wallpaper" with the original suffix, so repeated exports
        // land as wallpaper.png, wallpaper1.png and so on through uniqueFilePath.
        if (prepareForWallpaper) {
            if (photoName == null || "".equals(photoName)) {
                photoName = "wallpaper";
                photoSuffix = ".jpg";
            } else {
                photoSuffix = photoName.substring(photoName.lastIndexOf("."));
                photoName = "wallpaper";
            }
        } else if (photoName == null || "".equals(photoName)) {
            photoName = "image";
            photoSuffix = ".jpg";
        }

        File dest = null;
        Uri destUri = null;

        File dir;

        // FROYO (API 8) is where getExternalStoragePublicDirectory appears; older builds assemble
        // the same Pictures path by hand.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "How to Draw a Superhero");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                    File.separator + "How to Draw a Superhero");
        }

        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }

        String destStr = dir.getAbsolutePath();
        if (destStr != null) {
            destStr = Gallery121640.uniqueFilePath(destStr, photoName, photoSuffix);
        }

        if (destStr != null) {
            destUri = Uri.parse(destStr);
        }

        if (destUri != null) {
            dest = new File(destUri.getPath());
        }

        if (dest != null) {
            try {
                // An IOException from opening or copying is logged and reported, and a partial copy
                // is deleted; the destination Uri is returned either way.
                copyAsset(getResources().getAssets().openFd(assetPath), dest);
                // Asks the media scanner to index the new file; the broadcast is asynchronous, so
                // the MediaStore row may not exist when setAsWallpaper looks for it.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                sendBroadcast(scanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                dest.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return destUri;
    }

    /**
     * The position indexes the full-size photo array, while the adapter counts the thumbnail index
     * array, so the two arrays must keep matching order and length for a tapped thumbnail to map
     * to its photo; an out-of-range position throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {
        String[] photoAssets = getResources().getStringArray(R.array.Gallery121640_photo_files);
        if (!"".equals(photoAssets[position])) {
            return "Gallery121640/gallery_728244_656757_121640/" + photoAssets[position];
        } else {
            return "";
        }
    }

    /*
     * Ensure that each file copied to external storage is unique
     */

    private static String uniqueFilePath(String dest, String base, String suffix) {
        // Tries base+suffix first, then base1, base2 and so on; with wallpaper.jpg and
        // wallpaper1.jpg present the result is wallpaper2.jpg.
        String filename = base + suffix;
        File file = new File(dest, filename);

        for (int i = 1; file.exists(); i++) {
            String name = base + i + suffix;
            file = new File(dest, name);
        }
        // Only the name is taken from the chosen File, and the directory string passed in is
        // prefixed with the file scheme.
        return "file://" + dest + File.separator + file.getName();
    }

    /**
     * Copies the asset in 8 KB chunks until read reports -1 at end of stream; copy and close
     * failures are logged and rethrown so exportPhoto can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream input = null;
        BufferedOutputStream output = null;
        try {
            input = new BufferedInputStream(assetFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[8192];
            int c;
            while ((c = input.read(buffer)) != -1) {
                output.write(buffer, 0, c);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }
        }
    }

    /**
     * Does nothing when wallpaper setting is disabled or the asset entry is blank.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            // Below GINGERBREAD (API 9), unless the chooser is preferred, the asset stream goes
            // straight to WallpaperManager; other builds export the file and hand it to another
            // app.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.prefersChooser()) {
                setWallpaper(position);
            } else if (canSetWallpaper) {
                String assetPath = getAssetPath(position);
                if (assetPath == "") {
                    return;
                }

                // canSetWallpaper is true on this path, so the export is named "wallpaper".
                Uri exportUri = exportPhoto(position, canSetWallpaper);
                File exportFile = new File(exportUri.getPath());
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                final String filePath = exportFile.getAbsolutePath();
                Cursor cursor = null;
                Uri fileUri = null;
                // Looks up the MediaStore row whose DATA column equals the exported file's
                // absolute path.
                cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    // The row id is appended to the external images Uri to form the content Uri
                    // for the intent.
                    fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (exportFile.exists()) {
                    // When the scan has not indexed the file yet but the file exists, a row
                    // pointing at the file's path is inserted so a content Uri is still available.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }

                // When neither the lookup nor the insert yields a Uri, nothing is launched and the
                // user sees no message.
                if (fileUri != null) {
                    intent.setDataAndType(fileUri, "image/*");

                    intent.putExtra("mimeType", "image/*");
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        // Without a handler for the chooser, the app falls back to its own
                        // wallpaper screen when one exists, otherwise to setting the asset
                        // directly.
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // no activity accepts the image, fall back to setting it directly
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
                                if (assetPath == "") {
                                    return;
                                }

                                setWallpaper(position);
                            } catch (NullPointerException ne) {}
                        }
                    }
                }
            }
        }
    }

    /*
     * Asset-based wallpaper option
     */
    private void setWallpaper(int position) {
        String assetPath = getAssetPath(position);
        if (assetPath == "") {
            return;
        }

        try {
            // Set before setStream so the WALLPAPER_CHANGED broadcast that follows finds it and
            // shows the success toast.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(assetPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
                wallpaperManager.setStream(is);
            } finally {
                is.close();
            }
            getActivityTitleForAnalytics();
        } catch (IOException e) {
            // Cleared on failure so a later wallpaper change from elsewhere does not produce a
            // success toast.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        // The activity title doubles as the name reported to analytics.
        return getString(R.string.Gallery121640_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // false tells the superclass not to apply a custom window colour on this screen.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the parent screens are read from a shared resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared NavigationHelper with the "material" key.
        return sharedHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean returnValue = true;
        // The item id is the adapter position given in onCreateContextMenu, so it can be
        // NO_POSITION for a detached holder.
        int index = item.getItemId();
        // NO_POSITION is what getAdapterPosition returns for a detached holder, so such items go
        // to the superclass.
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                // Consumed with no action, so true is returned.
                case MENU_GROUP_INDEX:
                    break;

                case MENU_GROUP_WALLPAPER:
                    if (canSetWallpaper) {
                        // A request made from the rationale dialog uses this code, so it is
                        // answered in onRequestPermissionsResult as well.
                        storageRequestCode = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
                        // Stored before any request so that both the direct grant and the dialog
                        // route can resume with it.
                        pendingPosition = index;

                        // When the permission is already held the wallpaper is set immediately
                        // with no request.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Show an explanation to the user; the permission is requested
                                // again once the user confirms.
                                String message = getString(R.string.file_save_permission_request);

                                // Only the positive button requests the permission; cancel closes
                                // the dialog and the pending wallpaper is dropped.
                                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery121640.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        storageRequestCode);
                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener)
                                        .create();
                                dialog.show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        } else {
                            setAsWallpaper(index);
                        }
                    }
                    break;

                case MENU_GROUP_SHARE:
                    // Shares through a content Uri built from the provider authority plus the
                    // asset path, so no file is copied; the MIME type is fixed to JPEG.
                    if (canShare) {
                        Intent shareIntent = null;

                        if (canShare) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(index);
                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/" + assetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // A blank asset entry leaves nothing to share, and no chooser is
                                // started.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    // Unknown groups, such as items from menus added by the superclass, are left
                    // to it.
                    returnValue = super.onContextItemSelected(item);
                    break;
            }

        } else {
            returnValue = super.onContextItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(wallpaperReceiver, filter);

        if (windowColor == -1) {
            windowColor = AppConfig.getWindowColor(this);
        }

        setToolbarTitle(R.string.Gallery121640_activity_title);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        if (recycler != null) {
            // Example: a 1920x1080 landscape display gives min(640, 360) = 360, then 1920 / 360 =
            // 5 columns, raised to 6 because 5 < 5.33, and a final size of 1920 / 6 = 320; on
            // 1080x1920 it is 360 with exactly 3 columns.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Size the thumbnails so that three fit along the smaller screen dimension
            thumbnailSize = Math.min(display.getWidth() / 3, (display.getHeight() / 3));

            // Calculate the number of columns using the computed size
            columnCount = display.getWidth() / thumbnailSize;

            // add a column when the width is not an exact multiple of the size
            if (columnCount < (double)display.getWidth() / thumbnailSize) columnCount++;

            // Recalculate thumbnail size of the final layout amount
            thumbnailSize = display.getWidth() / columnCount;

            // Fixed size lets the recycler skip relayout when items change, as the tiles have a
            // constant size.
            recycler.setHasFixedSize(true);

            // choose the layout manager for the layout mode
            if (layoutMode == 0) {
                layoutManager = new LinearLayoutManager(this);
            } else if (layoutMode == 1) {
                // The grid uses the columnCount computed above, so its tiles match thumbnailSize.
                layoutManager = new GridLayoutManager(this, columnCount);
            } else {
                // Invalid layout type, default to linear layout
                layoutManager = new LinearLayoutManager(this);
            }
            recycler.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this);

            // grid tiles get a spacing decoration
            if (layoutMode == 1) {
                // Spacing is added only in grid mode, matching the grid layout manager.
                recycler.addItemDecoration(new GridSpacingDecoration(this));
            }

            // The adapter is created only after thumbnailSize is known, as its holders size the
            // thumbnails from it.
            recycler.setAdapter(adapter);
        }

        // The ad container is cast to LinearLayout, so the layout must declare it with that type.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; unregistering twice or without
        // registering would throw.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty result array (a cancelled request) or a denial leaves the stored
                    // position unused.
                    setAsWallpaper(pendingPosition);
                }
                return;
            }
            default:
                // Other request codes, such as ones issued by the superclass, are passed on.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void setContentView() {
        // Called by the superclass to inflate this screen's layout.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Hears every wallpaper change while the activity is alive, but only toasts when the direct
     * route in setWallpaper set the flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Field initializers call the activity's getResources, so the adapter can only be built once
     * the activity has resources, as in onCreate.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        int photoArrayId = R.array.Gallery121640_photo_index_files;
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(photoArrayId);

        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            // The item count follows the thumbnail index array, not the full-size photo array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) h;
            if (holder != null && holder.thumbnail != null) {
                // set photo image
                String assetPath = "Gallery121640/gallery_728244_656757_121640/" + photoFiles[position];
                ImageLoadTask newTask = new ImageLoadTask(holder.thumbnail, assetPath);
                // The tag marks which asset the view currently expects, and is cleared once the
                // cached drawable is applied directly.
                holder.thumbnail.setTag(assetPath);
                // A cached drawable is shown at once; on null the view keeps its tag and current
                // drawable, with newTask passed to the cache.
                BitmapDrawable preloadedDrawable = imageCache.getBitmap(assetPath, newTask);
                if (preloadedDrawable != null) {
                    holder.thumbnail.setImageDrawable(preloadedDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each entry is inflated from index_grid_entry without attaching it, as the recycler
            // adds it itself.
            return new PhotoViewHolder(view);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            /**
             * Every holder listens for taps, but only registers for the context menu when at least
             * one action is allowed.
             */
            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // do not register for context menu if no actions are permitted
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // LinearLayout params give a square tile of thumbnailSize, so the thumbnail's
                    // parent in the entry layout must be a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                // Open the detail activity for the tapped photo
                int position = getAdapterPosition();
                Class<?> photoClass = null;
                try {
                    // The detail screen is looked up by name at runtime; if the class is absent
                    // the tap does nothing.
                    photoClass = Class.forName("com.QualeRa.shazfa.Gallery121640_Content");
                } catch (ClassNotFoundException e) {
                    // no detail activity, nothing to open
                }
                if (photoClass != null) {
                    Intent intent = new Intent(Gallery121640.this, photoClass);
                    // CLEAR_TOP reuses an existing detail screen in the back stack instead of
                    // stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen reads the photo position from the "index_position" extra.
                    intent.putExtra("index_position", position);
                    ContentLauncher.launch(Gallery121640.this, intent);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id; NO_POSITION is filtered out in
                // onContextItemSelected.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Entries follow the same flags that onContextItemSelected checks before
                    // acting.
                    menu.add(MENU_GROUP_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(MENU_GROUP_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
