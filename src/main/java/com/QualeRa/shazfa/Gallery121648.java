/*
 * Shows the app's bundled photos as a grid of square thumbnails and offers two actions per photo
 * from a long-press menu: set it as wallpaper or share it. PhotoAdapter reads thumbnail asset
 * names from one resource array, while getAssetPath resolves the full-size asset for the same
 * position from another. The wallpaper action may first request storage permission;
 * selectedPosition carries the chosen photo across that request into onRequestPermissionsResult.
 * setWallpaper then either copies the asset into public Pictures storage and offers it to a "set
 * as" chooser, or writes it straight through WallpaperManager. On those direct writes the
 * wallpaperPending flag lets the WallpaperReceiver, registered in onCreate and unregistered in
 * onDestroy, confirm the change with a toast.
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
import android.os.Build;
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
 * Photo-Gallery index activity.
 */
public class Gallery121648 extends AndromoActivity {
  /** Helper deciding whether the parent activity is reachable. */
  private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

  /** {@link RecyclerView} instance. */
  protected RecyclerView recycler;

  /** Layout manager for the {@link RecyclerView}. */
  protected RecyclerView.LayoutManager layoutManager;

  /**
   * Adapter for the {@link RecyclerView}.
   *
   * @see PhotoAdapter
   */
  PhotoAdapter adapter;

  /**
   * Replaced in onCreate by the color from AppConfig; other code in this activity never reads it.
   */
  int windowColor = -1;

  /** Request code of the pending storage permission request. */
  int permissionRequestCode;

  /** Position of the photo selected to be set as wallpaper. */
  private int selectedPosition;

  private int lastPosition = -1;

  /** Enables / disables the wallpaper context option. */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

  /** Enables / disables the share context option. */
  private boolean shareEnabled = true;

  /** Indicates whether a wallpaper task is pending to report the status back to the user. */
  private boolean wallpaperPending = false;

  /** BroadcastReceiver for receiving the confirmation that the wallpaper has been changed. */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  /** Thumbnail image width and height. */
  private int thumbnailSize = 0;

  /** Amount of columns. */
  private int columnCount = 0;

  /** Defines if the default layout manager is a vertical list or a grid. */
  private int layoutMode = 1;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * The menu item id carries the adapter position and the group id names the action, both set in
   * ThumbnailHolder.onCreateContextMenu: group 1 is wallpaper and group 3 is share. Group 2 has no
   * menu item and does nothing. Returns true for every group handled here.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int groupId = item.getGroupId();
    int position = item.getItemId();

    // NO_POSITION is returned when the holder was no longer bound as the menu opened.
    if (position == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    }

    switch (groupId) {
      case 1:
        if (wallpaperEnabled) {
          // Code 2 is the one onRequestPermissionsResult matches. The position is kept in a field
          // because the permission callback does not pass it back.
          permissionRequestCode = 2;
          selectedPosition = position;

          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {
            // Use shouldShowRequestPermissionRationale to show an explanation.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              String permissionRequestPrompt = getString(R.string.file_save_permission_request);
              // The dialog uses one listener for both buttons, but only the positive button asks
              // for the permission; cancel closes the dialog and no wallpaper is set.
              DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                      ActivityCompat.requestPermissions(Gallery121648.this,
                          new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                          permissionRequestCode);
                      break;
                  }
                }
              };
              android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
              builder.setMessage(permissionRequestPrompt)
                  .setPositiveButton(android.R.string.ok, listener)
                  .setNegativeButton(android.R.string.cancel, listener)
                  .create()
                  .show();
            } else {
              // The literal 2 equals permissionRequestCode, so both request paths land in the same
              // case of onRequestPermissionsResult.
              ActivityCompat.requestPermissions(this,
                  new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                  2);
            }
          } else {
            // The permission is already held, so the wallpaper is set at once with no callback
            // round trip.
            setWallpaper(selectedPosition);
          }
        }
        break;
      case 2:
        break;
      case 3:
        if (shareEnabled) {
          Intent shareIntent = null;
          if (shareEnabled) {
            // The shared item is not a copied file but a content URI under the app's provider
            // authority with the asset path appended. For example, a photo_files entry "a.jpg" is
            // shared as that authority followed by
            // "/Gallery121648/gallery_728244_656757_121648/a.jpg".
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String assetPath = getAssetPath(position);
            // An empty asset path means the array has no file for this position; shareIntent
            // becomes null and no activity is started.
            if (assetPath != "") {
              shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/" +
                  assetPath));

              // Wrapping the intent in a chooser makes the user pick the receiving app each time.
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
        return super.onContextItemSelected(item);
    }

    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The receiver hears every wallpaper change on the device; wallpaperPending decides whether a
    // change gets a toast.
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, intentFilter);

    // -1 marks a window color not yet fetched.
    if (windowColor == -1) {
      windowColor = AppConfig.getWindowColor(this);
    }

    setToolbarTitle(R.string.Gallery121648_activity_title);

    recycler = (RecyclerView) findViewById(R.id.recycler);

    if (recycler != null) {
      // The thumbnail starts at a third of the shorter side, the column count is rounded up so the
      // columns fill the width, and the size is then cut to width divided by columns. For
      // 1000x1800: min(333,600)=333, 1000/333=3, and 3 < 3.003 makes it 4 columns, so 250 px
      // thumbnails. For 1080x1920 it stays 3 columns of 360 px.
      Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
      columnCount = display.getWidth() / thumbnailSize;
      if (columnCount < (double) display.getWidth() / thumbnailSize) {
        columnCount++;
      }
      thumbnailSize = display.getWidth() / columnCount;

      // The item count comes from a fixed resource array and each cell has a fixed size, so the
      // recycler's size does not depend on its content.
      recycler.setHasFixedSize(true);
      // layoutMode is 1, so the grid is used; 0 or any other value gives a vertical list.
      switch (layoutMode) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
      }

      recycler.setLayoutManager(layoutManager);

      adapter = new PhotoAdapter(this);

      // Spacing decoration is added only in grid mode, matching the layout manager chosen above.
      if (layoutMode == 1) {
        recycler.addItemDecoration(new GridSpacingDecoration(this));
      }
      recycler.setAdapter(adapter);
    }

    // The ad is loaded even when the recycler is missing from the layout.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Pairs with registerReceiver in onCreate; without it the activity would stay registered after
    // it is destroyed.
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
  public void onRequestPermissionsResult(
      int requestCode, String permissions[], int[] grantResults) {
    // Android may deliver an empty grantResults array when the request is interrupted; the length
    // check then skips the wallpaper rather than indexing past the end.
    switch (requestCode) {
      case 2:
          if (grantResults.length > 0 &&
              grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(selectedPosition);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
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
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery121648_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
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
    // Delegates to the shared static helper, passing the fixed key "material".
    return helper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Does nothing while the wallpaper option is off. On the chooser path the image must first exist
   * as a MediaStore entry so that other apps can open it through a content URI.
   */
  private void setWallpaper(final int position) {
    if (wallpaperEnabled) {
      // Newer devices hand the image to a "set as" chooser, older ones set it directly.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.prefersChooser()) {
        if (wallpaperEnabled) {
          String assetPath = getAssetPath(position);
          if (assetPath != "") {
            // With wallpaper set to true the copy is named wallpaper, wallpaper1, wallpaper2 and
            // so on, keeping the asset's extension, so an earlier copy is never overwritten.
            Uri fileUri = copyAssetToGallery(position, wallpaperEnabled);
            File targetFile = new File(fileUri.getPath());
            String filePath = targetFile.getAbsolutePath();
            Uri imageFileUri = null;

            // Looks for an existing MediaStore row whose DATA column equals the copy's absolute
            // path. If there is one, its _ID is appended to the external images URI; otherwise a
            // new row is inserted, but only if the copy still exists on disk.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              imageFileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
              if (targetFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              }
            }
            if (cursor != null) {
              cursor.close();
            }

            if (imageFileUri != null) {
              // ACTION_ATTACH_DATA with an image type lists apps that can use a picture, such as
              // "set as wallpaper" handlers. The "mimeType" extra repeats the type for receivers
              // that read it from the extras.
              Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
              wallpaperIntent.setDataAndType(imageFileUri, "image/*");
              wallpaperIntent.putExtra("mimeType", "image/*");

              Intent chooserIntent = Intent.createChooser(wallpaperIntent,
                  getString(R.string.set_as_chooser_title));
              // The chooser starts in a new task, so the chosen app runs outside this activity's
              // back stack.
              chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              getActivityTitleForAnalytics();
              try {
                startActivity(chooserIntent);
              } catch (ActivityNotFoundException e) {
                // No app can receive ATTACH_DATA. The configured fallback is shown if one exists;
                // otherwise the asset is written through WallpaperManager as on older devices.
                if (WallpaperSupport.hasFallback()) {
                  WallpaperSupport.showFallback(this);
                } else {
                  try {
                    if (assetPath != "") {
                      try {
                        // The flag is raised before setStream so that the WALLPAPER_CHANGED
                        // broadcast this causes finds it set. It is cleared on failure so that a
                        // later unrelated change gets no success toast.
                        wallpaperPending = true;
                        InputStream bitmapData = getResources().getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                        try {
                          // setStream reads the stream to the end; the finally block closes the
                          // asset stream even when setStream throws.
                          wallpaperManager.setStream(bitmapData);
                        } finally {
                          bitmapData.close();
                        }
                        getActivityTitleForAnalytics();
                      } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException npe) {
                    // NOP
                  }
                }
              }
            }
          }
        }
      } else {
        // Direct path: the asset stream goes straight to WallpaperManager with no copy in storage,
        // and the receiver's toast confirms the change.
        if (wallpaperEnabled) {
          String assetPath = getAssetPath(position);
          if (assetPath != "") {
            try {
              wallpaperPending = true;
              InputStream bitmapData = getResources().getAssets().open(assetPath);
              WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

              try {
                wallpaperManager.setStream(bitmapData);
              } finally {
                bitmapData.close();
              }
              getActivityTitleForAnalytics();
            } catch (IOException ioe) {
              wallpaperPending = false;
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
          }
        }
      }
    }
  }

  private Uri copyAssetToGallery(final int position, boolean wallpaper) {
    Uri result = null;
    File targetFile = null;
    String assetPath = getAssetPath(position);
    if (assetPath != "") {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null) {
        String fileName = assetUri.getLastPathSegment();
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));

        if (wallpaper) {
          if (fileName != null && !"".equals(fileName)) {
            fileExtension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          } else {
            fileName = "wallpaper";
            fileExtension = ".jpg";
          }
        } else {
          if (fileName != null && !"".equals(fileName)) {
            // NOP
          } else {
            fileName = "image";
            fileExtension = ".jpg";
          }
        }

        File rootFile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          // On FROYO and later the platform reports the public Pictures directory; older builds
          // assemble the same path from the external storage root.
          rootFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "How to Draw a Superhero");
        } else {
          final String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
          rootFile = new File(externalStorageDirectory + File.separator + "Pictures" + File.separator +
              "How to Draw a Superhero");
        }

        if (!rootFile.exists()) {
          rootFile.mkdirs();
        }

        String directoryPath = rootFile.getAbsolutePath();
        String targetFileUri = null;
        if (directoryPath != null) {
          targetFileUri = uniqueFileUri(directoryPath, fileName, fileExtension);
        }
        if (targetFileUri != null) {
          result = Uri.parse(targetFileUri);
          if (result != null) {
            targetFile = new File(result.getPath());
          }
        }

        if (targetFile != null) {
          try {
            // openFd works only for assets stored uncompressed in the package; otherwise it throws
            // an IOException, which takes the catch below.
            AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(assetPath);
            Gallery121648.copyStream(fileDescriptor, targetFile);
            // Asks the media scanner to index the new file so that it shows up in gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
          } catch (IOException ioe) {
            // The URI is still returned after a failed copy, whose partial file is deleted.
            // setWallpaper checks that the file exists before inserting it into MediaStore.
            ioe.printStackTrace();
            targetFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return result;
  }

  /**
   * Maps a grid position to the full-size asset: the photo_files entry is prefixed with the
   * gallery asset folder, and an empty entry gives "". The position must index that array.
   * Thumbnails come from a different array, so the two must stay aligned for the action to hit the
   * photo that was pressed.
   */
  private String getAssetPath(final int position) {
    String assetPath = "";
    // Original asset paths.
    final String[] photoFiles = getResources().getStringArray(R.array.Gallery121648_photo_files);
    assetPath = !"".equals(photoFiles[position]) ? "Gallery121648/gallery_728244_656757_121648/" + photoFiles[position] : "";
    return assetPath;
  }

  /**
   * Copies in 8 KB chunks until read returns -1, then closes the input and output streams in that
   * order. Errors are printed and rethrown, so the caller decides cleanup; copyAssetToGallery
   * deletes the partial file.
   */
  private static void copyStream(AssetFileDescriptor inputFileDescriptor, File outputFile) throws IOException {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    try {
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream(inputFileDescriptor.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(outputFile));
      int n = 0;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException ioe) {
        ioe.printStackTrace();
        throw ioe;
      }
    }
  }

  private static String uniqueFileUri(String directoryPath, String fileName, String fileExtension) {
    int counter = 0;
    File targetFile = null;
    String targetFileName = fileName + fileExtension;

    targetFile = new File(directoryPath, targetFileName);
    while (targetFile.exists()) {
      counter++;
      targetFileName = fileName + counter + fileExtension;
      targetFile = new File(directoryPath, targetFileName);
    }

    return "file://" + directoryPath + File.separator + targetFileName;
  }

  /**
   * BroadcastReceiver for confirmation messages and reporting back to the user.
   *
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the direct WallpaperManager paths raise the flag, so a wallpaper set through the
      // chooser gets no toast here. Clearing the flag limits each set to one toast.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
            .show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Adapter for the {@link Gallery121648} {@link RecyclerView}.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter {
    /**
     * The name array is read once when the adapter is built; its length is the item count, and
     * positions index it directly.
     */
    private Context context;
    private final LayoutInflater inflater;

    /** ImageCache instance */
    private ImageCache imageCache = null;

    /** Image asset paths. */
    int photoFilesArrayId = R.array.Gallery121648_photo_index_files;
    Resources resources = getResources();
    String[] photoFiles = resources.getStringArray(photoFilesArrayId);

    /**
     * Constructor.
     *
     */
    public PhotoAdapter(Context context) {
      super();

      this.context = context;
      inflater = LayoutInflater.from(context);

      imageCache = ImageCache.getInstance(context);
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
      // The tag records which asset the view expects. If the cache returns a bitmap at once, it is
      // shown and the tag cleared; if it returns null, the tag stays and the task handed to
      // getBitmap is left with the cache.
      ThumbnailHolder thumbnailHolder = (ThumbnailHolder) vh;
      if (thumbnailHolder != null) {
        if (thumbnailHolder.thumbnail != null) {
          String assetName = "Gallery121648/gallery_728244_656757_121648/" + photoFiles[position];
          ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, assetName);
          thumbnailHolder.thumbnail.setTag(assetName);
          BitmapDrawable img = imageCache.getBitmap(assetName, task);
          if (img != null) {
            thumbnailHolder.thumbnail.setImageDrawable(img);
            thumbnailHolder.thumbnail.setTag(null);
          }
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The entry is inflated without attaching it, since the RecyclerView adds item views itself.
      View view = LayoutInflater
          .from(parent.getContext())
          .inflate(R.layout.index_grid_entry, parent, false);

      ThumbnailHolder holder = new ThumbnailHolder(view);
      return holder;
    }

    /**
     * Item renderer interior class.
     *
     */
    public final class ThumbnailHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
      /** Thumbnail image reference. */
      ImageView thumbnail = null;

      /**
       * Constructor for the setup of the onClick and onCreateContextMenu listeners.
       *
       * @param itemView the item view being prepared for displaying
       */
      public ThumbnailHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);

        // The long-press menu is hooked up only when at least one option is enabled; otherwise a
        // long press opens no menu.
        if (wallpaperEnabled || shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }

        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Each thumbnail is forced to the square size computed in onCreate, so cells tile the
          // width exactly.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      @Override
      public final void onClick(View view) {
        int position = getAdapterPosition();

        Intent detailIntent = null;
        try {
          // The detail activity is looked up by name at run time. It gets the pressed position in
          // "index_position", and CLEAR_TOP reuses an existing instance on the stack. If the class
          // cannot be found the click does nothing.
          detailIntent = new Intent(Gallery121648.this,
              Class.forName("com.QualeRa.shazfa.Gallery121648_Content"));
          detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          detailIntent.putExtra("index_position", position);
          ContentLauncher.launch(Gallery121648.this, detailIntent);
        } catch (ClassNotFoundException e) {
          // NOP
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        int position = getAdapterPosition();

        // Each item gets the holder's adapter position as its item id, and group 1 or 3 as the
        // action, which onContextItemSelected decodes; that method also handles NO_POSITION when
        // the holder is unbound.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
}
