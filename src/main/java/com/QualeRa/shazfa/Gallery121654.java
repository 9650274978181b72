/*
 * Shows the app's bundled gallery images as a grid of square thumbnails and lets the user open one
 * in a detail screen, set it as wallpaper or share it. onCreate sizes the thumbnails from the
 * display, then wires a RecyclerView to PhotoAdapter, whose view holders handle taps and build the
 * long-press context menu. A wallpaper request first passes a storage permission check. It then
 * copies the asset into the public Pictures folder, finds or creates its MediaStore row, and
 * offers a "set as" chooser; if nothing can handle that, it falls back to WallpaperManager.
 * selectedPosition and permissionRequestCode carry the chosen item across the asynchronous
 * permission request. wallpaperPending links a direct wallpaper write to the success toast shown
 * by the broadcast receiver, which is registered in onCreate and unregistered in onDestroy.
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
import java.io.OutputStream;

public class Gallery121654 extends AndromoActivity {
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();
	/**
	 * -1 means the colour has not been read yet; onCreate replaces it with the configured window
	 * colour.
	 */
	int windowColor = -1;
	private int lastIndex = -1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Stays null when the layout has no recycler view.
	 */
	PhotoAdapter adapter;
	/**
	 * Fixed when the activity is constructed. Later changes in FeatureFlags are not picked
	 * up.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * The request code that onRequestPermissionsResult matches to resume setting the wallpaper.
	 */
	private static final int PERMISSION_STORAGE_FOR_WALLPAPER = 2;
	/**
	 * Set just before the wallpaper stream is written and cleared on failure, so the receiver's
	 * success toast appears for this activity's own change and not for other wallpaper changes.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Final, so the same receiver object registered in onCreate is the one unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Adapter position of the item picked from the context menu, kept so a granted permission can
	 * resume with the same image.
	 */
	private int selectedPosition;
	/**
	 * Read by the rationale dialog's listener, which runs after onContextItemSelected has
	 * returned.
	 */
	int permissionRequestCode;

	/**
	 * Both stay 0 until onCreate computes them; each view holder sizes its thumbnail from
	 * thumbnailSize.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;

	// Layout style: 0 = linear, 1 = grid. Default to grid.
	private int layoutStyle = 1;

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery121654_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Supplies the base activity with the class names listed in the activity_000_classes array.
	 */
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isParentReachable() {
		return navHelper.isParentReachable(this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Called by the base activity to inflate this screen's layout.
	 */
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; leaving out either call would leak the
		// receiver or throw on unregistering.
		registerReceiver(wallpaperReceiver, filter);

		// Reads the configured colour only while the field still holds the -1 sentinel.
		if (windowColor == -1) {
			windowColor = AppConfig.getWindowColor(this);
		}

		// Set toolbar title
		setToolbarTitle(R.string.Gallery121654_activity_title);

		// Link to the RecyclerView
		recyclerView =  (RecyclerView) findViewById(R.id.recycler);

		// Without a recycler view, all grid setup is skipped, but the ad below is still loaded.
		if (recyclerView != null) {
			// Compute thumbnail and layout dimensions based on device's display
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// First, calculate the size of the largest square thumbnail that will fit a minimum of three
			// times into the smaller of the two dimensions. This is our desired size when there are only
			// three thumbnails across in either orientation.
			thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);

			// columnCount equals an integral number of thumbnails that will fit in the display width.
			columnCount = display.getWidth() / thumbnailSize;
			// Rounds the column count up when the width does not divide evenly. For a 1080x1920
			// display: thumbnailSize = min(360, 640) = 360 and 1080/360 = 3 exactly, so 3 columns
			// of 360. For 1920x1080: min(640, 360) = 360 and 1920/360 = 5 while 5.33 is larger, so
			// 6 columns and thumbnailSize becomes 1920/6 = 320.
			if (columnCount < ((double)display.getWidth() / thumbnailSize)) {
				columnCount++;
			}

			// At this point, columnCount and thumbnailSize will correspond to the largest possible
			// thumbnails that will fit an integral number of times into the display width.

			// But if we use the full display width, we can get an even bigger thumbnail. Here we recompute
			// the thumbnail such that the width fits exactly with no leftover.
			thumbnailSize = display.getWidth() / columnCount;

			// The recycler's own size does not depend on adapter contents, which lets RecyclerView
			// skip re-measuring itself when items change.
			recyclerView.setHasFixedSize(true);
			// layoutStyle is fixed at 1, so the grid branch is the one taken; any value other than
			// 0 or 1 falls back to a list.
			switch (layoutStyle) {
				case 0:
					// Linear
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					// Grid
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					// Linear
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this);

			// The spacing decoration is added for the grid layout but not for the list.
			if (layoutStyle == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);
		}

		// Check for Ads
		LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The ad container is looked up and filled whether or not the gallery was set up.
		AdLoader.loadAd(this, bannerAdLayout);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem itm) {
		switch (itm.getItemId()) {
		default:
			return super.onOptionsItemSelected(itm);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregister the wallpaper change receiver
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Receives every ACTION_WALLPAPER_CHANGED broadcast and shows the toast only when this
	 * activity has a direct write pending.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Give a status message
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private Uri copyToPictures(int position, boolean wallpaper) {
		// See if we can find the asset
		Uri assetUri = null;
		String assetPath = getAssetPath(position);
		if (assetPath != "" && (assetUri = Uri.parse(assetPath)) != null) {
			// Get the filename and extension from the assetPath
			String filename = assetUri.getLastPathSegment();
			String extension = filename.substring(filename.lastIndexOf("."));
			if (wallpaper) {
				if (filename != null && !"".equals(filename)) {
					extension = filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				}
				else {
					filename = "wallpaper";
					extension = ".jpg";
				}
			}
			else {
				if (filename == null || "".equals(filename)) {
					filename = "image";
					extension = ".jpg";
				}
			}
			File dir;
			// FROYO and later use the public Pictures directory API; older releases build the same
			// path from the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "How to Draw a Superhero");
			}
			else {
				dir = new File(Environment.getExternalStorageDirectory() + File.separator +
						"Pictures" + File.separator + "How to Draw a Superhero");
			}

			// Creates the folder tree on first use.
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String destPath = dir.getAbsolutePath();
			if (destPath != null) {
				destPath = uniqueFileName(destPath, filename, extension);
			}
			Uri dest = null;
			File destFile = null;
			if (destPath != null) {
				dest = Uri.parse(destPath);
				if (dest != null) {
					destFile = new File(dest.getPath());
				}
			}

			if (destFile != null) {
				// Copy to new file
				try {
					// The scan broadcast asks the media scanner to index the new file, so
					// setWallpaper's MediaStore query can find it. When the copy fails, the
					// partial file is deleted and a toast is shown, but dest is still returned.
					copyAsset(getResources().getAssets().openFd(assetPath), destFile);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest));
				} catch (IOException e) {
					e.printStackTrace();
					destFile.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}

			return dest;
		}
		else {
			return null;
		}
	}

	/**
	 * Returns "" when the photo_files entry at position is empty, and otherwise the entry under
	 * the gallery asset folder. Position must be a valid index into that array, which is indexed
	 * by the same position as the adapter's index array.
	 */
	private String getAssetPath(int position) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery121654_photo_files);
		String assetPath = "";
		if (!"".equals(photoFiles[position])) {
			assetPath = "Gallery121654/gallery_728244_656757_121654/" + photoFiles[position];
		}
		return assetPath;
	}

	private static String uniqueFileName(String dir, String fileName, String extension) {
		String filename = fileName + extension;
		File file = new File(dir, filename);
		int index = 0;
		while (file.exists()) {
			index++;
			filename = fileName + index + extension;
			file = new File(dir, filename);
		}
		return "file://" + dir + File.separator + filename;
	}

	/**
	 * Streams the asset through an 8 KiB buffer until read returns -1. Both streams are closed in
	 * finally, and closing the buffered output flushes its last bytes to disk. I/O errors are
	 * printed and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor srcFd, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8*1024];
			in = new BufferedInputStream(srcFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private void setWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}

		// The chooser path runs on GINGERBREAD and newer, or when
		// WallpaperSupport.prefersChooser() is true; other cases write the asset straight to
		// WallpaperManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) { // Gingerbread or newer, or attach-data support available
			if (wallpaperEnabled) {
				String assetPath = getAssetPath(position);
				if (assetPath == "") {
					return;
				}
				// Attempt to copy the file to the filesystem
				Uri dest = copyToPictures(position, wallpaperEnabled);
				File destFile = new File(dest.getPath());

				String filePath = destFile.getAbsolutePath();
				Uri mediaUri = null;
				// Looks up the copied file's MediaStore row by its exact absolute path; a hit with
				// _ID 42 gives EXTERNAL_CONTENT_URI + "/42".
				Cursor cur = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[]{filePath}, null);
				if (cur != null && cur.moveToFirst()) {
					int id = cur.getInt(
							cur.getColumnIndex(MediaStore.MediaColumns._ID));
					mediaUri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				}
				else if (destFile.exists()) {
					// The scanner may not have indexed the copy yet, so a row is inserted with its
					// path to obtain a content URI directly.
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					mediaUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				// The cursor is closed whether or not a row was found.
				if (cur != null) {
					cur.close();
				}
				// If no media URI could be found or created, nothing further happens and no
				// message is shown.
				if (mediaUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					Intent chooser = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					// Lets the chooser start as a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);

					} catch (ActivityNotFoundException e1) {
						// Couldn't find an activity to handle the image
						if (WallpaperSupport.hasFallback()) {
							WallpaperSupport.showFallback(this);
						}
						else {
							// Can't find gallery and couldn't get official wallpaper app - just try with the
							// classic method...

							try {
								if (assetPath != "") {
									try {
										// Set before setStream so the broadcast that the write
										// triggers finds the flag and shows the success toast.
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(assetPath);
										try {
											WallpaperManager.getInstance(this).setStream(is);
										} finally {
											is.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException ef) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException en) {
							}
						}
					}
				}
			}
		} else {
			// Rely on old ways to set wallpaper (doesn't allow cropping or positioning)
			String assetPath = getAssetPath(position);
			// The direct write uses the asset itself, without a copy in Pictures or a MediaStore
			// row.
			try {
				if (assetPath != "") {
					wallpaperPending = true;
					InputStream is = getResources().getAssets().open(assetPath);
					try {
						WallpaperManager.getInstance(this).setStream(is);
					} finally {
						is.close();
					}
					getActivityTitleForAnalytics();
				}
			} catch (IOException e) {
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The menu item's id holds the adapter position and its group id holds the action: 1 for
	 * wallpaper, 2 for save (handled with no action), and 3 for share.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// NO_POSITION is the value getAdapterPosition returns for an unbound holder. Such
			// items go straight to the default handling.
			case RecyclerView.NO_POSITION:
				return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				// Wallpaper
				// Verify that the app has been granted the permission to write to external storage
				if (wallpaperEnabled) {
					// The position is stored before the permission check, so both the immediate
					// path and the deferred path use the same item.
					this.selectedPosition = item.getItemId();
					this.permissionRequestCode = PERMISSION_STORAGE_FOR_WALLPAPER;
					// Three outcomes: permission already granted sets the wallpaper now; a needed
					// rationale shows a dialog first; otherwise permission is requested directly.
					// Both request paths continue in onRequestPermissionsResult.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// Permission not granted yet, so let's ask permission
						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String msg = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener =
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Only the OK button sends the request; Cancel closes
											// the dialog, and no wallpaper is set.
											switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													ActivityCompat.requestPermissions(Gallery121654.this,
															new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
															permissionRequestCode);
													break;
												default:
													break;
											}
										}
									};
							new android.support.v7.app.AlertDialog.Builder(Gallery121654.this)
									.setMessage(msg)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();
						} else {
							// No rationale needed. Request permission.
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									PERMISSION_STORAGE_FOR_WALLPAPER);
						}
					} else {
						// Permission previously granted
						setWallpaper(this.selectedPosition);
					}
				}
				return true;
			case 2:
				// Save
				return true;
			case 3:
				// Share
				if (shareEnabled) {
					Intent intent = null;
					if (shareEnabled) {
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");

						// The asset is shared through a content URI served by the FileAssetProvider
						int position = item.getItemId();

						String assetPath = getAssetPath(position);
						if (assetPath == "") {
							// Couldn't lookup the asset path, so abort.
							return true;
						}
						// The asset path is appended unchanged after the provider authority, so
						// the provider receives it as the URI path; the declared type is
						// image/jpeg whatever the file's extension.
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/" + assetPath));

						intent = Intent.createChooser(intent, getString(R.string.share_using));
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Resumes the wallpaper request for selectedPosition when the first result is a grant. A
	 * denial, or an empty result array from a cancelled request, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_STORAGE_FOR_WALLPAPER: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, now continue setting the wallpaper
					setWallpaper(this.selectedPosition);
				}
				return;
			}
			default: {
				// Other request codes go to the base activity.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Adapter for the gallery thumbnail RecyclerView
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;

		private ImageCache imageCache = null;

		private Context context;

		/**
		 * Read when the adapter is constructed; its length is the item count, and each position
		 * also indexes the photo_files array used for wallpaper and sharing.
		 */
		int arrayId = R.array.Gallery121654_photo_index_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(arrayId);

		public PhotoAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Takes the ImageCache instance for this context; onBindViewHolder looks up thumbnails
			// through it.
			imageCache = ImageCache.getInstance(context);
		}

		/**
		 * View holder for a gallery thumbnail; also provides its context menu
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			/**
			 * Every item opens the detail screen on tap; the long-press menu is attached only when
			 * at least one menu action is enabled. The thumbnail is given square layout params of
			 * thumbnailSize on each side.
			 */
			public PhotoViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					thumbnail.setLayoutParams(
							new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// May be RecyclerView.NO_POSITION for an unbound holder; it becomes the menu item
				// id, which onContextItemSelected checks first.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// Group ids 1 and 3 select the wallpaper and share cases in
					// onContextItemSelected.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}

			@Override
			public void onClick(View view) {
				int position = getAdapterPosition();

				try {
					Class contentClass = null;

					// The detail activity is found by class name at run time; if that class is
					// missing, the tap is ignored without any message.
					contentClass = Class.forName("com.QualeRa.shazfa." + "Gallery121654" + "_Content");

					final Intent i = new Intent(Gallery121654.this, contentClass);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("index_position", position);
					ContentLauncher.launch(Gallery121654.this, i);
				} catch (ClassNotFoundException e) {
				}
			}
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder ph = (PhotoViewHolder) holder;
			if (ph != null) {
				if (ph.thumbnail != null) {
					String assetPath;

					// Uses the same folder prefix as getAssetPath, but with a file name from the
					// index array.
					assetPath = "Gallery121654/gallery_728244_656757_121654/" + this.photoFiles[position];
					ImageLoadTask task = new ImageLoadTask(ph.thumbnail, assetPath);

					ph.thumbnail.setTag(assetPath);

					// The task is passed along with the path key; a non-null result means a cached
					// drawable is available now.
					BitmapDrawable cached = imageCache.getBitmap(assetPath, task);
					if (cached != null) {
						ph.thumbnail.setImageDrawable(cached);
						ph.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView attaches item views itself.
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(itemView);
		}

		@Override
		public final int getItemCount() {
			// One item per entry in the index array, including any empty entries.
			return this.photoFiles.length;
		}
	}
}
