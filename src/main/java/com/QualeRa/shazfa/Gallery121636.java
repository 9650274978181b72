/*
 * Shows the bundled gallery images as a grid of thumbnails and lets the user open one, set it as
 * wallpaper or share it from a long-press menu. onCreate sizes square thumbnails from the display
 * and attaches PhotoAdapter, whose view holders build the menu with the adapter position as item
 * id and the action as group id. onContextItemSelected routes wallpaper requests through a
 * storage-permission check into setAsWallpaper, which either streams the asset into
 * WallpaperManager or copies it to the public Pictures folder via copyImageToStorage and offers a
 * "set as" chooser. Sharing points other apps at FileAssetProvider URIs. selectedItemId carries
 * the position across the permission round trip, and wallpaperChangePending links wallpaper
 * setting to WallpaperChangeReceiver's success toast.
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
import java.io.OutputStream;

public class Gallery121636 extends AndromoActivity
{
	/**
	 * Shared by every instance; only isParentReachable consults it.
	 */
	private static final AndromoActivity.NavigationHelper navigationHelper =
			new AndromoActivity.NavigationHelper();
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 right before the rationale dialog so its listener requests with the code
	 * onRequestPermissionsResult handles.
	 */
	int permissionRequestCode;
	/**
	 * Holds the position chosen for wallpaper so it can be resumed after the permission request
	 * returns.
	 */
	private int selectedItemId;
	/**
	 * -1 means not yet loaded; onCreate fills it from AppConfig.
	 */
	int windowColor = -1;
	private int pendingIndex = -1;
	private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * True only between starting a direct WallpaperManager change and the following
	 * wallpaper-changed broadcast.
	 */
	private boolean wallpaperChangePending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new
			WallpaperChangeReceiver();
	/**
	 * Computed in onCreate and read by each PhotoViewHolder, so holders must be created after
	 * onCreate has sized the grid.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
	 */
	private int layoutType = 1;

	private Uri copyImageToStorage(int selectedItemId, boolean useWallpaperMetadata)
	{
		File returnFile = null;
		String assetPath = getAssetPath(selectedItemId);

		if (assetPath == "")
			return null;

		Uri assetUri = Uri.parse(assetPath);

		if (assetUri == null)
			return null;

		String path = assetUri.getLastPathSegment();
		String name = path;
		// The extension keeps its dot, so "photo.png" gives ".png".
		String extension = path.substring(path.lastIndexOf("."));

		// Wallpaper copies are renamed "wallpaper" with the asset's extension: "photo.png" becomes
		// "wallpaper.png", or "wallpaper1.png" if that name is taken.
		if (useWallpaperMetadata)
		{
			if ((path != null) && (!"".equals(path)))
			{
				extension = path.substring(path.lastIndexOf("."));
				name = "wallpaper";
			}
			else
			{
				name = "wallpaper";
				extension = ".jpg";
			}
		}
		else if ((path == null) || ("".equals(path)))
		{
			name = "image";
			extension = ".jpg";
		}

		File file;

		// From API level 8 the platform's public Pictures directory is used; older releases build
		// the same location from the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			file = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), File.separator + "How to Draw a Superhero");
		else
			file = new File(Environment.getExternalStorageDirectory() +
					File.separator + "Pictures" + File.separator + "How to Draw a Superhero");

		if (!file.exists())
		{
			// Creates the folder the first time an image is saved.
			file.mkdirs();
		}

		String fileName = file.getAbsolutePath();

		if (fileName != null)
			fileName = uniqueFileUri(fileName, name, extension);

		Uri fileUri = null;

		if (fileName != null)
		{
			fileUri = Uri.parse(fileName);

			if (fileUri != null)
				returnFile = new File(fileUri.getPath());
		}

		if (returnFile != null)
		{
			try
			{
				AssetFileDescriptor fileDescriptor = getResources().getAssets().
						openFd(assetPath);
				copyAsset(fileDescriptor, returnFile);

				// The scan lets MediaStore index the new file; setAsWallpaper then looks the file
				// up in MediaStore by its path.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				returnFile.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}

		return fileUri;
	}

	/**
	 * Maps an adapter position to the full image's asset path. Positions come from the adapter,
	 * which lists R.array.Gallery121636_photo_index_files, so that array and
	 * R.array.Gallery121636_photo_files must stay in the same order and length. A blank entry
	 * yields "".
	 */
	private String getAssetPath(int selectedItemId)
	{
		String assetDirectory = "Gallery121636/gallery_728244_656757_121636/";
		String assetPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery121636_photo_files);

		if (!"".equals(photoFiles[selectedItemId]))
			assetPath = assetDirectory + photoFiles[selectedItemId];

		return assetPath;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery121636_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	private static String uniqueFileUri(String path, String name, String ext)
	{
		String fileName = name + ext;
		int index = 0;
		File file = new File(path, fileName);

		while (file.exists())
		{
			index++;
			fileName = name + index + ext;
			file = new File(path, fileName);
		}

		return "file://" + path + File.separator + fileName;
	}

	/**
	 * Copies the asset in 8 KB chunks. Both streams are closed in the finally block, and any
	 * IOException is rethrown so copyImageToStorage can delete the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor fileDescriptor,
	                              File file) throws IOException
	{
		InputStream ins = null;
		OutputStream outs = null;
		byte[] buffer = new byte[8192];

		try
		{
			ins = new BufferedInputStream(fileDescriptor.createInputStream());
			outs = new BufferedOutputStream(new FileOutputStream(file));
			int len;

			while ((len = ins.read(buffer)) != -1)
			{
				outs.write(buffer, 0, len);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			try
			{
				if (ins != null)
					ins.close();

				if (outs != null)
					outs.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	private void setAsWallpaper(int selectedItemId)
	{
		Uri fileUri = null;

		if (!canSetWallpaper)
			return;

		// need to use different code based on what Android API level
		// we're running under

		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
				(!WallpaperSupport.prefersChooser()))
		{
			String assetPath = getAssetPath(selectedItemId);

			if (assetPath != "")
			{
				try
				{
					// Set before setStream so the wallpaper-changed broadcast finds it true and
					// shows the success toast.
					wallpaperChangePending = true;
					InputStream ins = getResources().getAssets().open(assetPath);
					try
					{
						WallpaperManager.getInstance(this).setStream(ins);
					}
					finally
					{
						ins.close();
					}
					getActivityTitleForAnalytics();
				}
				catch (IOException ioex)
				{
					// Cleared on failure so an unrelated wallpaper change later does not show a
					// success toast.
					wallpaperChangePending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (canSetWallpaper)
		{
			String assetPath = getAssetPath(selectedItemId);

			if (assetPath == "")
				return;

			// Writes the copy under a "wallpaper" name because canSetWallpaper is true on this
			// path.
			fileUri = copyImageToStorage(selectedItemId, canSetWallpaper);

			File imageFile = new File(fileUri.getPath());
			String imageFilePath = imageFile.getAbsolutePath();
			ContentResolver contentResolver = getContentResolver();

			Uri contentUri = null;
			// Finds the MediaStore row whose DATA column equals the copied file's path. If the
			// scanner has not indexed the file yet, no row matches and one is inserted below.
			Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new
					String[]{MediaStore.Images.ImageColumns._ID}, MediaStore
					.Images.ImageColumns.DATA + "=? ", new String[]{imageFilePath}, null);

			if (c != null && c.moveToFirst())
			{
				int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
				contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(id));
			}
			else if (imageFile.exists())
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, imageFilePath);

				contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
			}

			if (c != null)
				c.close();

			if (contentUri != null)
			{
				// ACTION_ATTACH_DATA with an image MIME type lets the user pick which installed
				// app applies the image, for example as wallpaper.
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(contentUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();

				try
				{
					startActivity(chooser);
				}
				catch (ActivityNotFoundException ex)
				{
					// When no app can take the image, WallpaperSupport's fallback is shown if it
					// has one; otherwise the asset is streamed into WallpaperManager as on older
					// releases.
					if (WallpaperSupport.hasFallback())
					{
						WallpaperSupport.showFallback(this);
					}
					else
					{
						try
						{
							if (assetPath != "")
							{
								try
								{
									wallpaperChangePending = true;
									InputStream ins = getResources().getAssets().
											open(assetPath);
									try
									{
										WallpaperManager.getInstance(this).setStream(ins);
									}
									finally
									{
										ins.close();
									}
									getActivityTitleForAnalytics();
								}
								catch (IOException ioex)
								{
									wallpaperChangePending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}
						catch (NullPointerException npe)
						{
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Menu item ids carry the adapter position and group ids the action (1 wallpaper, 3 share), as
	 * added in PhotoViewHolder.onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int menuItemIndex = item.getItemId();
		// NO_POSITION comes from a holder that was no longer bound when its menu was built, so
		// there is no photo to act on.
		if (menuItemIndex == RecyclerView.NO_POSITION)
			return super.onContextItemSelected(item);

		switch(item.getGroupId())
		{
			case 1:
				if (!canSetWallpaper)
					return true;

				permissionRequestCode = 2;
				selectedItemId = menuItemIndex;

				// Writing the copy into public external storage needs this permission, so it is
				// checked before any wallpaper work starts.
				if (android.support.v4.content.ContextCompat.
						checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED)
				{
					// The dialog's OK button requests the permission; Cancel only closes the
					// dialog.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						String s = getString(R.string.file_save_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
						{
							@Override
							public final void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery121636.this,
												new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										break;
									default:
										break;
								}
							}
						};

						new android.support.v7.app.AlertDialog.Builder(this)
								.setMessage(s)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.create().show();
					}
					else
					{
						ActivityCompat.requestPermissions(this,
								new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
								2);
					}

					// Consumes the item while the request is pending; onRequestPermissionsResult
					// resumes the wallpaper change on a grant.
					return true;
				}
				else
				{
					setAsWallpaper(selectedItemId);

					return true;
				}

			// Group 2 is consumed without doing anything.
			case 2:
				return true;

			case 3:
				if (!canShare)
					return true;

				Intent share = null;

				if (canShare)
				{
					share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");

					String assetPath = getAssetPath(menuItemIndex);

					if (assetPath != "")
					{
						// FileAssetProvider strips the leading slash from this URI's path and gets
						// back the same asset path.
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse(
								"content://com.QualeRa.shazfa.provider.FileAssetProvider/" + assetPath));

						share = Intent.createChooser(share, getString(R.string.share_using));
					}
					else
					{
						// A blank asset entry leaves share null, so nothing is started.
						share = null;
					}
				}

				if (share != null)
				{
					startActivity(share);
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the activity's whole lifetime; onDestroy unregisters it.
		registerReceiver(wallpaperChangeReceiver, filter);

		if (windowColor == -1)
			windowColor = AppConfig.getWindowColor(this);

		setToolbarTitle(R.string.Gallery121636_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (null != recyclerView) {
			Display display = ((WindowManager)
					this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			int width = display.getWidth();
			int height = display.getHeight();
			// Fits about three thumbnails along the shorter screen side and rounds the column
			// count up. For 1000x1800: min(333, 600) = 333, 1000 / 333 = 3, and since 3 < 3.003
			// the count becomes 4.
			thumbnailSize = Math.min(width / 3, height / 3);
			columnCount = width / thumbnailSize;
			if (columnCount < (double) width / thumbnailSize)
				columnCount++;

			// Re-derives the size so the columns span the width: 1000 / 4 = 250 pixels each.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(Gallery121636.this);

			if (layoutType == 1)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));

			recyclerView.setAdapter(adapter);
		}

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
				// Resumes the wallpaper change for the saved position; a denial does nothing
				// further.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsWallpaper(selectedItemId);

				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Shows the success toast only for a change this activity started, then clears the flag; other
	 * wallpaper changes are ignored.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperChangePending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).
						show();
				wallpaperChangePending = false;
			}
		}
	}

	public final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageCache imageCache = null;
		/**
		 * Thumbnails come from this array, while getAssetPath reads full images from
		 * R.array.Gallery121636_photo_files.
		 */
		int photoIndexArrayId = R.array.Gallery121636_photo_index_files;
		Resources resources = Gallery121636.this.getResources();
		String[] photoFiles = resources.getStringArray(photoIndexArrayId);
		private Context context;
		private final LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			String startDir = "Gallery121636/gallery_728244_656757_121636/";
			PhotoViewHolder viewHolder = (PhotoViewHolder)holder;

			if (viewHolder != null && viewHolder.thumbnail != null)
			{
				String thumbnailPath = startDir + photoFiles[position];
				ImageLoadTask imgLoadTask = new ImageLoadTask(viewHolder.thumbnail,
						thumbnailPath);
				// The path is stored as the view's tag before the cache lookup; a cache hit sets
				// the drawable at once and clears the tag, while a miss leaves the tag set and
				// passes imgLoadTask to the cache.
				viewHolder.thumbnail.setTag(thumbnailPath);
				BitmapDrawable drawable = imageCache.getBitmap(thumbnailPath, imgLoadTask);

				if (drawable != null)
				{
					viewHolder.thumbnail.setImageDrawable(drawable);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,
					parent, false);
			PhotoViewHolder viewHolder = new PhotoViewHolder(view);

			return viewHolder;
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView)
			{
				super(itemView);
				itemView.setOnClickListener(this);

				// The long-press menu is attached only when at least one of its actions is
				// enabled.
				if (canSetWallpaper || canShare)
					itemView.setOnCreateContextMenuListener(this);

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Makes each cell a square of the width computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,
							thumbnailSize));
				}
			}

			@Override
			public final void onClick(View view)
			{
				int position = getAdapterPosition();

				try
				{
					// The detail activity is loaded by name; if the class cannot be found the
					// exception is ignored and the click does nothing.
					Class<?> activityClass = Class.forName("com.QualeRa.shazfa." +
							"Gallery121636_Content");
					Intent intent = new Intent(Gallery121636.this, activityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail screen receives the tapped position under "index_position".
					intent.putExtra("index_position", position);
					ContentLauncher.launch(Gallery121636.this, intent);
				} catch (ClassNotFoundException cnfe) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
			                                      ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes each item's id and the action its group id, which
				// onContextItemSelected decodes.
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper)
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

				if (canShare)
					menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
		}
	}
}
