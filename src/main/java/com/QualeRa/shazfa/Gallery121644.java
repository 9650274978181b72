/*
 * Shows the gallery's photos as a grid, or a list, of square thumbnails sized to the screen, opens
 * the photo viewer on a tap, and offers Set as wallpaper and Share from a long-press context menu.
 * The context menu stores the adapter position as each item's id and the action as its group id. A
 * wallpaper request first passes a storage-permission check, whose answer arrives in
 * onRequestPermissionsResult and uses the position kept in pendingPosition. A wallpaper is set
 * either by streaming the asset straight into WallpaperManager or by copying it to the public
 * Pictures folder, registering it with MediaStore and handing its content Uri to a Set as chooser.
 * The wallpaperSetPending flag is shared with a receiver that is registered in onCreate and
 * unregistered in onDestroy, and which shows a success toast when the wallpaper-changed broadcast
 * arrives.
 */
package com.QualeRa.shazfa;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
 * This class displays a gallery of photo thumbnails. Tapping one opens the photo viewer for it.
 * Long-pressing an entry gives the user options to share the photo or set it as a wallpaper.
 */

public class Gallery121644 extends AndromoActivity {
    /**
     * Helper that provides support for navigating to this Activity's parent
     */
    private static AndromoActivity.NavigationHelper parentHelper = new AndromoActivity.NavigationHelper();
    int windowColor = -1;
    private int unusedIndex = -1;
    /**
     * Whether the option to set a photo as wallpaper is offered on this device.
     */
    private boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();
    /**
     * Whether the Share option is offered.
     */
    private boolean shareEnabled = true;
    /**
     * Set while a wallpaper set by this activity waits for the wallpaper-changed broadcast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Width and height of each thumbnail, in pixels.
     */
    private int thumbnailSize = 0;
    /**
     * Number of columns to display when the layoutType is GridLayoutManager
     */
    private int columnCount = 0;
    /**
     * The type of layout manager to use when displaying the photo thumbnails
     * -Layout Type- Effect
     * ____________________________________________________________________________
     * 0             index displays as a vertical list
     * 1             index displays as a grid
     */
    private int layoutType = 1;
    /**
     * Request code passed to the permission request made from the rationale dialog; it is set to 2
     * just before asking, matching the case that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo that waits on the storage permission; it is read again once
     * the permission answer comes back.
     */
    private int pendingPosition;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    private Uri saveImageToGallery(int position, boolean filenameForWallpaper) {
        Uri fileUri;
        String ext;
        String baseFilename;
        File destinationDirectory;
        File destinationFile = null;

        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri sourceUri = Uri.parse(assetPath);
            if (sourceUri != null) {
                baseFilename = sourceUri.getLastPathSegment();
                // The extension keeps its dot, so "a.jpg" gives ".jpg"; uniqueFileUrl expects it
                // in that form.
                ext = baseFilename.substring(baseFilename.lastIndexOf("."));
                if (filenameForWallpaper) {
                    if (baseFilename != null && !baseFilename.equals("")) {
                        ext = baseFilename.substring(baseFilename.lastIndexOf("."));
                        baseFilename = "wallpaper";
                    } else {
                        baseFilename = "wallpaper";
                        ext = ".jpg";
                    }
                } else if (baseFilename == null || baseFilename.equals("")) {
                    baseFilename = "image";
                    ext = ".jpg";
                }
                // Froyo and later provide getExternalStoragePublicDirectory; older versions build
                // the same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDirectory = new File(
                            android.os.Environment.getExternalStoragePublicDirectory(
                                    android.os.Environment.DIRECTORY_PICTURES),
                            File.separator + "How to Draw a Superhero");
                } else {
                    destinationDirectory = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "How to Draw a Superhero");
                }
                // mkdirs also creates any missing parent folders. Its result is not checked, so a
                // failure here shows up later as the copy's IOException.
                if (!destinationDirectory.exists()) {
                    destinationDirectory.mkdirs();
                }
                String fileUrl = destinationDirectory.getAbsolutePath();
                // uniqueFileUrl picks a name not yet used in the directory, so a picture already
                // there is not overwritten.
                if (fileUrl != null)
                    fileUrl = Gallery121644.uniqueFileUrl(fileUrl, baseFilename, ext);
                if (fileUrl != null) {
                    fileUri = Uri.parse(fileUrl);
                    if (fileUri != null)
                        destinationFile = new File(fileUri.getPath());
                }
                else
                    fileUri = null;
                if (destinationFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package.
                        // Otherwise it throws an IOException, which is logged and reported here.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        Gallery121644.copyAsset(afd, destinationFile);
                        // Asks the media scanner to index the new file. sendBroadcast returns at
                        // once, so setAsWallpaper's MediaStore query right after may not find the
                        // row yet, and it then inserts one itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial copy is removed so no broken image is left in Pictures.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Maps a list position to the asset-relative path of the full-size photo, taken from the
     * photo_files array. The thumbnails come from a separate array that uses the same positions.
     * An empty entry gives "" and callers skip that photo; position must lie within the array.
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        Resources r = getResources();
        String[] fileNames =r.getStringArray(R.array.Gallery121644_photo_files);

        if (!"".equals(fileNames[position]))
            assetPath = "Gallery121644/gallery_728244_656757_121644/" + fileNames[position];
        return assetPath;
    }

    /**
     * Formulates a filename that is unique for the directory in which the file will reside. Used in
     * making the filename for the destination of an image which will be set as wallpaper.
     * Implements a simple algorithm to check for filenames already residing in the
     * destination directory -- if a filename is already there, it attempts to create a new one by
     * appending a number and checking whether that is unique. Note that it does not check the DB
     * for the existing files (duplicating the filesystem).
     *
     * @param baseFileUrl Base url of the directory
     * @param baseFileName Portion of the filename other than ".ext"
     * @param ext  Extension, begin with "."
     * @return Unique file url that is in the target directory
     */
    private static String uniqueFileUrl(String baseFileUrl, String baseFileName,
                                        String ext) {
        String fileUrl = baseFileName + ext;
        File f = new File(baseFileUrl, fileUrl);
        if (f.exists()) {
            int iOffset = 0;
            do {
                iOffset++;
                fileUrl = baseFileName + iOffset + ext;
                f = new File(baseFileUrl, fileUrl);
            } while (f.exists());
        }
        return "file://" + baseFileUrl + File.separator + fileUrl;
    }

    /**
     * Streams the asset to target in 8 KiB chunks until read returns -1. Errors are logged and
     * rethrown so saveImageToGallery can delete the partial file. Both streams are closed in
     * finally whether or not the copy succeeded.
     */
    private static void copyAsset(AssetFileDescriptor afd, File target) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        byte buffer[] = new byte[8 * 1024];

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the photo at position as the wallpaper by one of two routes. Before Gingerbread, unless
     * WallpaperSupport prefers the chooser, the asset stream goes straight to WallpaperManager.
     * Otherwise the photo is saved to Pictures, given a MediaStore content Uri and offered to
     * other apps through an ACTION_ATTACH_DATA chooser. If no app takes that intent, a fallback
     * screen or the direct stream route is used instead.
     */
    private void setAsWallpaper(int position) {
        String assetPath = "";
        Uri contentUri = null;

        if (wallpaperSupported) {
            if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.prefersChooser()) {
                assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast this
                        // call causes finds the flag up; the receiver shows a toast only while it
                        // is set.
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Lowered again on failure so a later, unrelated wallpaper change shows no
                        // false success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperSupported) {
                    assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        File destinationFile;
                        // wallpaperSupported is always true on this branch, so the copy is always
                        // named after wallpaper.
                        contentUri = saveImageToGallery(position, wallpaperSupported);
                        destinationFile = new File(contentUri.getPath());
                        String path = destinationFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        String[] projection = {MediaStore.Images.ImageColumns._ID};
                        // Looks for an existing MediaStore row whose DATA column equals the saved
                        // file's absolute path. A hit turns the row's id into a content Uri: id 42
                        // gives EXTERNAL_CONTENT_URI with /42 appended.
                        Cursor csr = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{path}, null);
                        if (csr != null && csr.moveToFirst()) {
                            int id = csr.getInt(csr.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else {
                            // With no row yet, if the copy exists, a row holding just its path is
                            // inserted and the Uri from insert is used. If the copy is missing,
                            // contentUri stays null and no chooser is shown.
                            if (destinationFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, path);
                                contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                contentUri = null;
                            }
                        }
                        // The cursor is closed on both outcomes, after its id has been read.
                        if (csr != null)
                            csr.close();
                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image type asks other apps to use the
                            // picture, for example as a wallpaper; the same type is also put in a
                            // mimeType extra. NEW_TASK is added to the chooser intent before it is
                            // started.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // Reached when no activity handles the chooser. WallpaperSupport
                                // decides between its own fallback and setting the asset directly,
                                // as the pre-Gingerbread branch does.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    // No app handles "Set as": set the wallpaper directly.
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                wallpaperSetPending = true;
                                                InputStream is = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ie) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ne) {}

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same title string resource that onCreate puts in the toolbar.
        return getString(R.string.Gallery121644_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources resources = getResources();
        // Parent class names for navigation come from a string array resource rather than from
        // code.
        return resources.getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static NavigationHelper shared by all instances, passing the fixed
        // "material" argument.
        return Gallery121644.parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Context items carry the adapter position as their item id and the action as their group id:
     * 1 sets the wallpaper, 3 shares, and 2 does nothing. RecyclerView.NO_POSITION is left to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int position = item.getItemId();


        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        // The request code and position are kept in fields because the permission
                        // answer arrives later, in onRequestPermissionsResult, which acts only on
                        // code 2 and reads pendingPosition.
                        permissionRequestCode = 2;
                        pendingPosition = position;

                        // Writing to the shared Pictures folder needs WRITE_EXTERNAL_STORAGE; when
                        // it is already granted, the wallpaper is set at once.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // When the system advises a rationale, a dialog explains the
                                // request first. Only OK goes on to ask for the permission; Cancel
                                // leaves the wallpaper unset.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery121644.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                                android.support.v7.app.AlertDialog.Builder builder =
                                        new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener).create()
                                        .show();
                            } else {

                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    break;
                // onCreateContextMenu only adds groups 1 and 3, so group 2 never carries an action
                // here.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            // The shared stream is a content Uri for the FileAssetProvider
                            // authority with the asset path appended, so the receiving app reads
                            // the asset through that provider. Every photo is declared as JPEG. An
                            // empty asset path nulls the intent and nothing is started.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(position);
                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/"
                                                + assetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    // Any group other than 1, 2 or 3 is passed to the superclass.
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy, so it listens for the
        // activity's whole life, including while a chooser app is in front.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED); registerReceiver(wallpaperReceiver, filter);
        // -1 marks a window color not yet fetched, so AppConfig is asked at most once per
        // instance.
        if (windowColor == -1) {
            windowColor = AppConfig.getWindowColor(this);
        }
        setToolbarTitle(R.string.Gallery121644_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Thumbnails start at a third of the shorter side; the column count is then rounded up
            // to fill the width. Example: on a 1920x1080 screen, min(640, 360) gives 360, 1920/360
            // gives 5, and 5 is less than 5.33, so there are 6 columns. The size then becomes
            // 1920/6 = 320. On a 1080x1920 screen this gives 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/thumbnailSize;
            if (columnCount < (double) display.getWidth()/thumbnailSize) {
                columnCount++;
            }
            // The width is shared evenly among the columns, leaving only the integer remainder
            // unused; ThumbnailHolder reads this size, so it must be set before the adapter is
            // created.
            thumbnailSize = display.getWidth()/columnCount;
            // setHasFixedSize tells RecyclerView that item changes do not alter its own size.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);
            // Spacing between cells is added only in grid mode; the list layout gets no
            // decoration.
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));


            recyclerView.setAdapter(adapter);

        }
        // Places an ad in the contentAdLayout container whether or not the recycler was found.
        AdLoader.loadAd(this,(LinearLayout) findViewById(R.id.contentAdLayout));

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; Android throws when unregistering a receiver
        // that is not registered.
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
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is the wallpaper storage request, and its answer resumes the action put off in
        // onContextItemSelected using the saved pendingPosition. A denied or cancelled request
        // does nothing.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                return;
            }
            default:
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

    /**
     * Sets the Activity's content view from its layout resource.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * View holder for one entry: a tap opens the viewer and a long press builds the context menu.
     * The menu listener is installed only when at least one of the two options is on, so entries
     * get no menu when both are off. The thumbnail is forced to a square of thumbnailSize.
     */
    final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnCreateContextMenuListener {
        ImageView thumbnail = null;

        public ThumbnailHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            if (wallpaperSupported || shareEnabled) {
                v.setOnCreateContextMenuListener(this);
            }
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            if (thumbnail != null) {
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }
        }
        @Override
        public void onClick(View v) {
            // The viewer class is looked up by name, and the tap does nothing if it cannot be
            // found. The tapped position travels as the index_position extra with CLEAR_TOP, and
            // ContentLauncher performs the launch.
            int position = getAdapterPosition();
            try {
                Class<?> contentClass = Class.forName("com.QualeRa.shazfa.Gallery121644_Content");
                Intent intent = new Intent(Gallery121644.this, contentClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("index_position", position);

                ContentLauncher.launch(Gallery121644.this, intent);
            } catch (ClassNotFoundException e) {
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // getAdapterPosition can return NO_POSITION while layout is pending; that value then
            // becomes each item's id, and onContextItemSelected passes it to the superclass.
            int position = getAdapterPosition();
            // Create options menu.
            menu.setHeaderTitle(R.string.photo_context_menu_title);

            // Add items to the options menu.
            if (wallpaperSupported) {
                menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled) {
                menu.add(3, position, 0, R.string.photo_context_menu_share);
            }

        }
    }

    /**
     * Binds thumbnails from the photo_index_files array, whose length is the item count. Its
     * positions must line up with the full-size photo_files array used for saving and sharing.
     * Images come through the ImageCache returned by getInstance.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        int photoIndexArrayId = R.array.Gallery121644_photo_index_files;
        Resources resources = getResources();
        String[] photoIndexFiles = resources.getStringArray(photoIndexArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(this.context);
        }

        @Override
        public final int getItemCount() {
            return photoIndexFiles.length;
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailHolder thumbnailHolder =
                    (ThumbnailHolder) holder;
            if (thumbnailHolder != null) {
                if (thumbnailHolder.thumbnail != null) {
                    // The view's tag is set to the requested path before the cache lookup and
                    // cleared once a cached drawable is applied. A null result leaves the view and
                    // tag as they are, with an ImageLoadTask for this view and path handed to the
                    // cache.
                    String path = "Gallery121644/gallery_728244_656757_121644/" + photoIndexFiles[position];
                    ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, path);
                    thumbnailHolder.thumbnail.setTag(path);
                    BitmapDrawable drawable = imageCache.getBitmap(path, task);
                    if (drawable != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(drawable);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(
                final ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent; RecyclerView adds it, and the holder sizes
            // its thumbnail.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v);
        }

    }

    /**
     * Created once per activity so the same instance is both registered and unregistered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Changes that arrive while the flag is down are ignored; the flag is cleared after
            // the toast so one set gives one toast.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
