/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open a photo,
 * share it, or set it as wallpaper from a long-press context menu. onCreate sizes square
 * thumbnails to the display and installs PhotoAdapter. Its holders launch the detail screen on tap
 * and build a context menu whose item id is the adapter position and whose group id picks the
 * action. Wallpaper needs external storage write access, so onContextItemSelected stores the
 * position in pendingPosition and either proceeds at once or asks for permission;
 * onRequestPermissionsResult later resumes with that stored position. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast when wallpaperPending is set.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery121641 extends AndromoActivity {
    /**
     * Shared by all instances; it is used only by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoAdapter adapter;
    /**
     * -1 acts as the "not fetched yet" marker that onCreate tests before asking AppConfig for the
     * colour.
     */
    int windowColor = -1;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Request code for the rationale dialog's permission request; it is set to 2 before use so it
     * matches the case handled in onRequestPermissionsResult.
     */
    int storagePermissionRequest;
    /**
     * Holds the chosen adapter position across the asynchronous permission request, so the result
     * callback sets the same photo the user picked.
     */
    private int pendingPosition;

    private int selectedIndex = -1;

    /**
     * Read once when the activity is constructed; it gates both the wallpaper menu entry and the
     * work done by setWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;

    /**
     * Set to true only by setWallpaperFallback just before the wallpaper is written. It is cleared
     * on failure or by WallpaperReceiver, so the success toast appears only for a change this
     * activity started through that path.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * thumbSize and columnCount are computed in onCreate; PhotoHolder reads thumbSize, so holders
     * must not be created before that computation runs.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid layout with spacing; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    private Uri saveImageToPictures(int position, boolean isWallpaper) {
        Uri fileUri = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {

                String filename = uri.getLastPathSegment();
                // Takes the extension from the last dot, including the dot: "hero.png" gives
                // ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File targetDirectory ;
                // From API 8 the platform call gives the public Pictures directory; older versions
                // build the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "How to Draw a Superhero");
                } else {
                    targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "How to Draw a Superhero");
                }
                // Creates the folder and any missing parents the first time a photo is saved.
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();
                }
                String targetPath = targetDirectory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFilePath(targetPath, filename, extension);
                }
                if (targetPath != null) {
                    uri = Uri.parse(targetPath);
                    File file ;
                    if (uri != null) {
                        file =  new File(uri.getPath());
                    } else {
                        file = null;
                    }
                    // The Uri is recorded before the copy, so the caller receives it whether or
                    // not the copy below succeeds.
                    fileUri = uri;
                    if (file != null) {
                        try {
                            Resources resources = getResources();
                            AssetManager assetManager = resources.getAssets();
                            // openFd only works for assets stored uncompressed in the package;
                            // otherwise it throws, and that exception lands in the catch below.
                            AssetFileDescriptor assetFd = assetManager.openFd(assetPath );
                            Gallery121641.copyAsset(assetFd, file);
                            // The scan broadcast asks the system to index the new file in
                            // MediaStore, which setWallpaper then queries by path.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            sendBroadcast(intent);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            // Removes the partly written file so a broken copy is not left in
                            // Pictures, then tells the user.
                            file.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        return fileUri;
    }

    private static String uniqueFilePath(String path, String filename, String extension) {
        String currentFilename = filename + extension;
        File file = new File(path, currentFilename);
        int n = 0;
        while (file.exists()) {
            currentFilename = filename + ++n + extension;
            file = new File(path, currentFilename);
        }
        return "file://" + path + File.separator + currentFilename;
    }

    /**
     * Streams the asset into outFile through buffered streams. Any IOException is logged and
     * rethrown so saveImageToPictures can delete the file and report the failure.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File outFile) throws IOException {
        FileOutputStream out = null;
        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            // Copies in 8 KB chunks, so large images are never held in memory whole.
            byte[] buf = new byte[8192];
            fis = assetFd.createInputStream();
            bis = new BufferedInputStream(fis);
            out = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(out);
            int c;
            // read returns -1 at end of stream. Only c bytes are written because the last chunk is
            // usually shorter than the buffer.
            while ((c = bis.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes to the file; without
            // this the final partial chunk could be lost. Closing each wrapper also closes the
            // stream it wraps.
            try {
                if (fis != null) {
                    bis.close();
                }

                if (out != null) {
                    bos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
            }
        }

    /**
     * Maps an adapter position to the full-size photo's asset path using the photo_files array.
     * The thumbnails use the separate photo_index_files array, so both arrays must list photos in
     * the same order. An empty entry gives "", which callers treat as no photo.
     */
    private String getPhotoAssetPath(int position) {
        String path = "";
        String[] values = getResources().getStringArray(R.array.Gallery121641_photo_files);
        String file = values[position];
        if (!"".equals(file)) {
            path = "Gallery121641/" + "gallery_728244_656757_121641/" + file;
        }
        return path;
    }


    /**
     * Sets the photo at position as wallpaper. On old platforms it writes the wallpaper directly.
     * Otherwise it saves a copy to Pictures, gets a MediaStore content Uri for it and offers a
     * "set as" chooser.
     */
    private void setWallpaper(int position) {

        if (wallpaperEnabled) {
            // Below API 9, unless WallpaperSupport asks for the chooser, the asset is written
            // straight to WallpaperManager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                setWallpaperFallback(position);
            } else if (wallpaperEnabled) {

                    Uri contentUri = null;
                    String assetPath = getPhotoAssetPath(position);
                    if (assetPath != "") {
                        Uri imageUri = saveImageToPictures(position, true);
                        File targetFile = new File(imageUri.getPath());
                        String filePath = targetFile.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the saved file's
                        // path. The scan broadcast sent during saving is asynchronous, so the row
                        // may not exist yet.
                        Cursor cursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{filePath}, null );
                        if ( cursor != null && cursor.moveToFirst() ) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( id ) );
                        } else if ( targetFile.exists() ) {
                            // When no row is found but the file was written, a row is inserted
                            // with just its path, and insert returns the new content Uri.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                            contentUri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                        }
                        // The cursor is closed whether or not a row was found.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentUri != null) {
                            // ATTACH_DATA with an image type lets installed apps offer to use the
                            // image, for example as wallpaper; the chooser title comes from
                            // resources.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK is added to the chooser intent.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException anfe) {
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        setWallpaperFallback(position);
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Writes the asset straight into WallpaperManager. wallpaperPending is set first so that
     * WallpaperReceiver shows the success toast when the change is broadcast. On an IOException
     * the flag is reset and a failure toast is shown instead.
     */
    private void setWallpaperFallback(int position) {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            try {
                wallpaperPending = true;
                AssetManager assetManager = getResources().getAssets();
                InputStream is = assetManager.open(assetPath);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                try {
                    // The inner finally closes the asset stream even if setStream throws; the
                    // exception still reaches the outer catch.
                    wallpaperManager.setStream(is);
                } finally {
                    is.close();
                }
                getActivityTitleForAnalytics();
            } catch (IOException ioe) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
            }
        }

    /**
     * Builds a share chooser for a JPEG whose stream Uri is the app's FileAssetProvider authority
     * followed by the asset path. No copy is written to storage. Returns null for an empty asset
     * path, and callers skip sharing in that case.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            sendIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/" + assetPath));
            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
        }
        return shareIntent;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery121641_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported alongside the activity title.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // false leaves the window colour to this class; onCreate fetches windowColor itself.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper, passing the "material" style name.
        return navigationHelper.isParentReachable(this, "material");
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
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean contextHandled = true;
        // The menu item id carries the adapter position, and the group id picks the action: 1 is
        // wallpaper, 3 is share. These must stay in step with onCreateContextMenu. NO_POSITION
        // (holder not bound) goes straight to super.
        int position = menuItem.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch(menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {

                        // The code is stored so the rationale dialog, which runs later, requests
                        // permission with the same code 2 that onRequestPermissionsResult handles.
                        storagePermissionRequest = 2;
                        pendingPosition = position;
                        // If the permission is already granted, the wallpaper is set immediately;
                        // otherwise setWallpaper waits for the permission result.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


                            // should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // show an explanation to the user
                                // *asynchronously* -- don't block
                                // this thread waiting for the user's
                                // response! After the user
                                // sees the explanation, try again to request the permission.

                                String permissionMessage = getString(R.string.file_save_permission_request);
                                // One listener serves both buttons, and only the positive button
                                // requests the permission. Cancel does nothing, so setWallpaper
                                // never runs for that choice.
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case AlertDialog.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery121641.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        storagePermissionRequest);
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(permissionMessage)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener)
                                        .create().show();

                            } else {

                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }

                        } else {
                            setWallpaper(pendingPosition);
                        }
                    }
                    break;
                // onCreateContextMenu never adds group 2, so this case is accepted and ignored.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = (shareEnabled) ?
                                createShareIntent(position)
                                : null;
                        // A null intent means the photo's asset path was empty, so nothing is
                        // started.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    contextHandled = super.onContextItemSelected(menuItem);
                    break;
            }
            // Returns true for groups 1, 2 and 3 even when the action was disabled, so the menu
            // event is not passed on.
            return contextHandled;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Registered here and unregistered in onDestroy; these two calls must stay paired for the
        // activity's lifetime.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        // The window color is only fetched while it still holds its -1 default.
        if (windowColor == -1) {
            windowColor = AppConfig.getWindowColor(this);
        }

        setToolbarTitle(R.string.Gallery121641_activity_title);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Starts from a third of the shorter side, rounds the column count up and then divides
            // the width evenly. Example: 1000x1920 gives min(333,640)=333, then 1000/333=3, and 3
            // < 3.003, so 4 columns of 250 px. 1080x1920 gives exactly 3 columns of 360 px.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // calculate optimum layout - square image thumbs in appropriate number of columns
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbSize;
            if (columnCount < ((double)display.getWidth()/thumbSize)) {
                columnCount++;
            }
            thumbSize = display.getWidth() / columnCount;
            // The list's own size doesn't change with its contents, which lets RecyclerView skip
            // relayout when items change.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Created only after thumbSize is known, because each PhotoHolder sizes its thumbnail
            // from it.
            adapter = new PhotoAdapter(this);

            if (layoutType == 1) {
                /*
                 * Gap between grid items
                 */
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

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
        // Code 2 is the code used by both permission requests made in onContextItemSelected.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, set wallpaper
                    setWallpaper(pendingPosition);
                }
                break;
            }

            default: {
                // Any other request code is passed to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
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
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one grid cell for each entry of the thumbnail file array. Each holder gets a square
     * thumbnail thumbSize pixels wide. Binding asks the shared ImageCache for the thumbnail,
     * passing an ImageLoadTask for the same view and path.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache thumbnailCache = null;

        /**
         * These fields are initialised when the adapter is constructed, so the file list is read
         * once from the outer activity's resources.
         */
        int photoArrayId = R.array.Gallery121641_photo_index_files;
        Resources resources = Gallery121641.this.getResources();
        String[] photoFiles = resources.getStringArray(photoArrayId);
        private Context context;

        public final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one action is enabled;
                // otherwise a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            /**
             * Opens the detail activity, found by class name, with the tapped position in
             * "index_position"; CLEAR_TOP is added to the intent. If the class cannot be found,
             * the tap does nothing.
             */
            @Override
            public final void onClick(View view) {
                int adapterPosition = getAdapterPosition();
                Class detailClass = null;
                try {
                    detailClass = Class.forName("com.QualeRa.shazfa.Gallery121641_Content");
                    Intent intent = new Intent(Gallery121641.this,  detailClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", adapterPosition);

                    ContentLauncher.launch(Gallery121641.this, intent);
                    return;
                } catch (ClassNotFoundException cnfe) {
                    /* shouldn't happen */
                }
            }

            /**
             * Each entry's item id is the adapter position and its group id is the action (1 for
             * wallpaper, 3 for share), which onContextItemSelected decodes.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int currentPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, currentPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, currentPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            thumbnailCache = ImageCache.getInstance(context);
        }

        /**
         * The count comes from the thumbnail array, and the same positions index the full-size
         * array in getPhotoAssetPath.
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoHolder holder = (PhotoHolder)viewHolder;

            if (holder != null && holder.thumbnail != null) {
                String file = photoFiles[position];
                // Uses the same asset folder as getPhotoAssetPath, but with the thumbnail file
                // names.
                String path = "Gallery121641/gallery_728244_656757_121641/" + file;
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, path);
                // The view is tagged with the path while a load may be pending. If the cache
                // returns a drawable at once, it is shown and the tag is cleared.
                holder.thumbnail.setTag(path);
                BitmapDrawable drawable = thumbnailCache.getBitmap(path, task);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }
    }

    /**
     * Shows the success toast only while wallpaperPending is set, then clears the flag, so later
     * wallpaper changes made elsewhere produce no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
