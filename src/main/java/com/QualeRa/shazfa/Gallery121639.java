/*
 * Shows the image assets listed in a string array as a RecyclerView grid and lets the user open,
 * share or set one as wallpaper. onCreate sizes square thumbnails from the display and wires a
 * layout manager and PhotoAdapter, whose view holders launch a content activity on tap and build a
 * context menu. That menu encodes the action as the group id (1 wallpaper, 3 share) and the
 * adapter position as the item id, which onContextItemSelected decodes. Wallpaper requests pass a
 * storage permission check, keep the position in pendingItemId until the permission result
 * arrives, then either stream the asset to WallpaperManager or export it to public Pictures and
 * offer an ATTACH_DATA chooser. The wallpaperPending flag is read by a receiver for
 * wallpaper-change broadcasts, registered in onCreate and unregistered in onDestroy, which shows
 * one success toast.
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

public class Gallery121639 extends AndromoActivity {
	/**
	 * Static, so every instance of this activity uses the same helper; here it only answers
	 * isParentReachable.
	 */
	private static NavigationHelper sharedHelper = new NavigationHelper();
	
	/**
	 * -1 means not loaded yet; onCreate fills it from AppConfig only while it still holds -1.
	 */
	int windowColor = -1;
    
	private int lastIndex = -1;
	/**
	 * Gates the wallpaper menu entry and both wallpaper paths; it is the negation of
	 * FeatureFlags.isWallpaperDisabled().
	 */
	private boolean canSetWallpaper = ! FeatureFlags.isWallpaperDisabled();
    /**
     * Gates the share menu entry and the share branch of onContextItemSelected, and together with
     * canSetWallpaper decides whether holders get a context menu at all.
     */
    private boolean canShare = true;
    /**
     * Set true just before a direct WallpaperManager call and cleared on IOException or by the
     * receiver, so the success toast only follows a wallpaper set from this screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Assigned in the instance initializer at the end of the class, which runs during
     * construction, so it already exists when onCreate registers it.
     */
    private final BroadcastReceiver wallpaperReceiver;
    
    /**
     * Side length in pixels of each square cell; computed in onCreate before the adapter exists,
     * and each new holder reads it.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

	/** Adapter for the media table view. */
	PhotoAdapter adapter;
	/**
	 * 1 selects a grid of columnCount columns with spacing decoration; 0 or any other value gives
	 * a plain vertical list.
	 */
	private int layoutType = 1;

	/**
	 * Request code used when the rationale dialog asks for permission; it is set to 2 to match the
	 * case handled in onRequestPermissionsResult.
	 */
	int pendingPermissionRequest;
	/**
	 * Adapter position saved before asking for permission, so the result callback knows which
	 * photo to use.
	 */
	private int pendingItemId;
	
    @Override
    protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
    
    @Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
    
    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable() {
		return sharedHelper.isParentReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Stays true, marking the item consumed, unless a branch hands it to the superclass.
		boolean handled = true;
		// The item id carries the adapter position that onCreateContextMenu passed to menu.add.
		int itemId = item.getItemId();
		// NO_POSITION comes from a holder with no adapter position, so there is no photo to act
		// on.
		if (itemId != RecyclerView.NO_POSITION) {
			// Group ids match the ones used in onCreateContextMenu; group 2 is consumed without
			// any action.
			switch (item.getGroupId()) {
			case 1:
				// Set as wallpaper.
				if (canSetWallpaper) {
					pendingPermissionRequest = 2;
					pendingItemId = itemId;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						// With a rationale due, the dialog asks first and only its OK button sends
						// the request; break leaves now and the wallpaper is set later in
						// onRequestPermissionsResult.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery121639.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionRequest);
										break;
									default:
										break;
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							break;
						}
						// No rationale needed, so the request is made at once; its result arrives
						// with code 2.
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						break;
					}
					// Permission already granted, so the wallpaper is set immediately.
					setAsWallpaper(pendingItemId);
				}
				break;
			case 2:
				break;
			case 3:
				// Share.
				if (canShare) {
					Intent intent;
					if (canShare) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						// An empty path means the photo_files entry is empty, in which case no
						// intent is built and nothing starts.
						String path = getAssetPath(itemId);
						if (path != "") {
							// The asset-relative path is appended to the provider URI; for an
							// entry "a.jpg" the stream becomes the provider URI plus
							// "/Gallery121639/gallery_728244_656757_121639/a.jpg".
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/" + path));
							// A chooser makes the user pick the target app each time, rather than
							// going to a default.
							intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							intent = null;
						}
					} else {
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
    public void onCreate(Bundle savedState) {
    	super.onCreate(savedState);
		IntentFilter filter;
		// Fires whenever the system wallpaper changes, whoever changed it; the receiver filters by
		// wallpaperPending.
		filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, filter);
        if (windowColor == -1) {
            windowColor = AppConfig.getWindowColor(this);
        }
        
        setToolbarTitle(R.string.Gallery121639_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if(recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int maxWidth;
            
            // Cell width is a third of the shorter side, and the column count is rounded up.
            // Example 1080x1920: min(360, 640) = 360, 1080 / 360 = 3 exactly, so 3 columns of 360.
            // Example 1920x1080: maxWidth 360, 1920 / 360 = 5 but 5.33 as a double, so 6 columns
            // of 1920 / 6 = 320.
            maxWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / maxWidth;
            // Rounds up when the width is not an exact multiple, so cells shrink to fill the row
            // rather than leave a gap.
            if (columnCount < (double) display.getWidth() / maxWidth) {
                columnCount ++;
            }

            // Adjust the maximum thumbnail size based on the screen width and column count.
            maxWidth = display.getWidth() / columnCount;
            // Must be set before the adapter creates holders, since each holder sizes its
            // thumbnail from it.
            thumbnailSize = maxWidth;
            
            // Improve performance in cases where recyclerView content changes but RecyclerView's layout size doesn't.
            recyclerView.setHasFixedSize(true);
            
            // Set up a layout manager for the RecyclerView.
            switch (layoutType) {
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
            
		    // Create an adapter and supply the data to be displayed.
		    adapter = new PhotoAdapter(this);
            
            if (layoutType == 1) {
			    // Spacing is added only for the grid layout.
			    recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
		    
		    // Connect the RecyclerView to the adapter.
		    recyclerView.setAdapter(adapter);
        }
        
        // Load ads into the layout.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Runs even when the recycler view is missing from the layout.
        AdLoader.loadAd(this, adLayout);
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
		// Matches the registerReceiver in onCreate, so the receiver lives only as long as the
		// activity.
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
		// Code 2 is the wallpaper storage request from onContextItemSelected.
		case 2:
		{
			// If the request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Uses the position saved before the request; on denial or cancellation nothing
				// happens.
				setAsWallpaper(pendingItemId);
			}
			return;
		}
		default:
			// Any other request code goes to the superclass.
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
     * Inner, non-static adapter that reads the outer activity's thumbnailSize, canSetWallpaper and
     * canShare; its items are the entries of the index files array, one per position.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
    	
		private Context context;
		private final LayoutInflater inflater;
    	
    	private ImageCache imageCache = null;
        
        int photoFilesResId = R.array.Gallery121639_photo_index_files;
    	Resources resources = getResources();
    	
    	/**
    	 * Loaded once when the adapter is built; getAssetPath reads a separate photo_files array
    	 * with the same positions.
    	 */
    	String photoFiles[] = resources.getStringArray(photoFilesResId);
    	
        public PhotoAdapter(Context context) {
    		this.context = context;
    		this.inflater = LayoutInflater.from(context);
    		
    		// Shared cache instance obtained for this context, used for every bind.
    		this.imageCache = ImageCache.getInstance(context);
    	}
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Create a new view.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
	        if (viewHolder != null && viewHolder.thumbnail != null) {
	    		// Uses the same asset folder prefix as getAssetPath, so thumbnails and shared or
	    		// exported files resolve under one directory.
	    		final String path = "Gallery121639/gallery_728244_656757_121639/" + photoFiles[position];
	    		final ImageView imageView = viewHolder.thumbnail;
	    		final ImageLoadTask task = new ImageLoadTask(imageView, path);
	    		
	    		// The tag records which path this view is waiting for; on a cache hit the drawable
	    		// is shown at once and the tag is cleared.
	    		imageView.setTag(path);
		        
		        final BitmapDrawable cachedDrawable = imageCache.getBitmap(path, task);
		        if (cachedDrawable != null) {
			        imageView.setImageDrawable(cachedDrawable);
			        imageView.setTag(null);
		        }
	        }
        }

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public final int getItemCount() {
			// One item per entry in the index files array, so an empty array gives an empty grid.
			return photoFiles.length;
		}
        
	    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
	        ImageView thumbnail = null;

	        public PhotoViewHolder(View view) {
	            super(view);

                // Set the ViewHolder class as the click listener for the Views.
	            view.setOnClickListener(this);
                
                // A context menu is attached only when at least one action is enabled, so with
                // both off a long press shows nothing.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
	            
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		                
		        if (thumbnail != null) {
		            // Size the thumbnail to a square grid cell.
		            thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
		        }
	        }
	        
	        @Override
	        public final void onClick(View view) {
                int index;
                
                // Current adapter position, passed to the content activity as "index_position".
                index = getAdapterPosition();
                try {
					// Get a reference to the content activity class to launch.
					Class<?> contentClass = Class.forName("com.QualeRa.shazfa.Gallery121639_Content");
					Intent intent = new Intent(Gallery121639.this, contentClass);
			        // Restart the activity if it's already present in the backstack.
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            intent.putExtra("index_position", index);
		            ContentLauncher.launch(Gallery121639.this, intent);
                } catch (ClassNotFoundException e) {
                }
	        }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int index;
                
                // The position becomes each entry's item id and the action becomes its group id (1
                // wallpaper, 3 share), both read back in onContextItemSelected.
                index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
	                menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
    	            menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
	        }
		}
    }
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery121639_activity_title);
	}
	
	private static String uniqueFileUri(String dirPath, String baseName, String extension) {
		int count;
		File file;
		String fullName;
		
		count = 0;
		fullName = baseName + extension;
		file = new File(dirPath, fullName);
		while (file.exists()) {
			count ++;
			fullName = baseName + count + extension;
			file = new File(dirPath, fullName);
		}
		
		return "file://" + dirPath + File.separator + fullName;
	}
    
    /**
     * Copies in 8192-byte chunks and closes both streams in finally; read or write errors are
     * logged and rethrown so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
		InputStream input = null;
		BufferedOutputStream output = null;
		
		try {
			input = new BufferedInputStream(afd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
			
			byte[] buf = new byte[8192];
			int len;
			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

    /**
     * Copies the asset into the public Pictures folder under a new unique name and returns its
     * file URI. Returns null when the index has no asset path. With wallpaper set the base name is
     * always "wallpaper"; otherwise it is the asset's last path segment.
     */
    private Uri exportImageUri(int index, boolean wallpaper) {
    	AssetFileDescriptor afd = null;
    	File dir;
    	File targetFile = null;
        Uri targetUri = null;
        String path = getAssetPath(index);
        
        if (path != "") {
			Uri assetUri = Uri.parse(path);
			String path2;
			String baseName;
			String extension;
			
			if (assetUri != null) {
				path2 = assetUri.getLastPathSegment();
				// The extension runs from the last dot of the final segment, e.g. "a.png" gives
				// ".png", so the wallpaper export becomes "wallpaper.png" before the uniqueness
				// suffix.
				extension = path2.substring(path2.lastIndexOf("."));
		        if (wallpaper) {
			        if (path2 == null || "".equals(path2)) {
			        	extension = ".jpg";
			        	baseName = "wallpaper";
			        } else {
			        	// Extract extension.
			        	extension = path2.substring(path2.lastIndexOf("."));
			        	baseName = "wallpaper";
			        }
		        } else {
			        if (path2 == null || "".equals(path2)) {
			        	extension = ".jpg";
			        	baseName = "image";
			        } else {
		        		baseName = path2;
			        }
		        }
	        	
        		// Pick the target directory in the public pictures folder.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        			// Exports go to a named subfolder of the public Pictures directory; older
        			// releases build the same location from the external storage root.
        			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "How to Draw a Superhero");
        		} else {
        			dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "How to Draw a Superhero");
        		}
            	if (!dir.exists()) {
        			// Creates any missing parent directories as well.
        			dir.mkdirs();
            	}
            	path2 = dir.getAbsolutePath();
            	if (path2 != null) {
            		path2 = uniqueFileUri(path2, baseName, extension);
            	}
            	if (path2 != null) {
    				targetUri = Uri.parse(path2);
                	if (targetUri != null) {
	                	targetFile = new File(targetUri.getPath());
                	}
            	}
            	
            	if (targetFile != null) {
	    	        try {
	    	        	// Opens the asset by its relative path, which must be stored uncompressed
	    	        	// in the package for openFd to succeed.
	    	        	afd = getResources().getAssets().openFd(path);
		    	        copyAssetToFile(afd, targetFile);
			    		// The scan broadcast asks the media scanner to index the new file so
			    		// gallery apps can see it.
			    		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
			    		sendBroadcast(mediaScanIntent);
	    	        } catch (IOException e) {
	    	        	e.printStackTrace();
	    	        	// On a failed copy the partial file is removed and the user sees the
	    	        	// failure toast.
	    	        	targetFile.delete();
	    	        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    	        }
            	}
                
            	return targetUri;
			}
		}
        
        return null;
	}

	/**
	 * Reads the photo_files array on each call; an empty entry yields "", and index must be within
	 * the array's bounds.
	 */
	private String getAssetPath(int index) {
		String photoFiles[];
		String path = "";
        photoFiles = getResources().getStringArray(R.array.Gallery121639_photo_files);
        
		if (!"".equals(photoFiles[index])) {
			path = "Gallery121639/gallery_728244_656757_121639/" + photoFiles[index];
		}
		return path;
	}

    private void setAsWallpaper(int index) {
    	Intent intent;
    	
		// The asset is streamed straight to WallpaperManager only on releases before Gingerbread
		// when WallpaperSupport does not prefer a chooser; otherwise the export-and-chooser path
		// runs.
		if (canSetWallpaper && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperSupport.prefersChooser()) {
			// Set the wallpaper directly from the asset.
			String path = getAssetPath(index);
            if (path != "") {
            	try {
            		// Set before setStream so the resulting change broadcast produces the success
            		// toast.
            		wallpaperPending = true;
            		
        			InputStream is = getResources().getAssets().open(path);
        			try {
        				WallpaperManager.getInstance(this).setStream(is);
        			} finally {
        				is.close();
        			}
        			
            		getActivityTitleForAnalytics();
            	} catch (IOException e) {
            		wallpaperPending = false;
            		
	        		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            	}
            }
		} else if (canSetWallpaper) {
			// Export the image to external storage and offer it to apps that can set it as wallpaper.
			String path = getAssetPath(index);
            if (path != "") {
    			// In this branch canSetWallpaper is true, so the export always uses the base name
    			// "wallpaper".
    			Uri imageUri = exportImageUri(index, canSetWallpaper);
            	
				File localFile = new File(imageUri.getPath());
    			String filePath = localFile.getAbsolutePath();
    			
				ContentResolver cr = getContentResolver();
				// Looks for an existing MediaStore row whose DATA column equals the exported path,
				// so its content URI can be reused.
				Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				    new String[] { filePath }, null);
				if (cursor != null && cursor.moveToFirst()) {
			        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
				} else if (localFile.exists()) {
		            // No row yet but the file exists, so a new MediaStore row holding the path is
		            // inserted, giving a content URI.
		            ContentValues values = new ContentValues();
		            values.put(MediaStore.Images.Media.DATA, filePath);
		            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} else {
					imageUri = null;
				}
				if (cursor != null) {
					cursor.close();
				}

				if (imageUri != null) {
					// ATTACH_DATA with an image type lets other apps offer actions such as setting
					// it as wallpaper.
					intent = new Intent(Intent.ACTION_ATTACH_DATA);
			        intent.setDataAndType(imageUri, "image/*");
			        intent.putExtra("mimeType", "image/*");
					
					// Launch a system activity to handle wallpaper setting, by exhibiting a Chooser which can be canceled by the user.
					intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			        // Starts the chooser in a new task.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
	    			getActivityTitleForAnalytics();
		    		
		            try {
		            	startActivity(intent);
		            } catch (ActivityNotFoundException e) {
		    			// No app handles the chooser: open the wallpaper settings or set the asset directly.
		    			if (WallpaperSupport.hasFallback()) {
		    				WallpaperSupport.showFallback(this);
		    			} else {
		    		    	try {
					            if (path != "") {
					            	try {
					            		// Set before setStream, as in the direct branch, so the
					            		// change broadcast triggers the success toast.
					            		wallpaperPending = true;
	    			        			InputStream is = getResources().getAssets().open(path);
	    			        			try {
	    			        				WallpaperManager.getInstance(this).setStream(is);
	    			        			} finally {
	    			        				is.close();
	    			        			}
	    			        			
	    			            		getActivityTitleForAnalytics();
	    			            	} catch (IOException e2) {
	    			            		wallpaperPending = false;
	    			            		
	    				        		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    			            	}
					            }
		    		    	} catch (NullPointerException e2) {
		    		    		// Ignored.
		    		    	}
		    			}
		            }
				}
            }
		}
	}

	/**
	 * Shows the success toast only while wallpaperPending is true and then clears the flag, so
	 * later wallpaper changes made elsewhere stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
        	}
		}
	}
	
	{
		// Instance initializer; it runs during construction, before onCreate registers the
		// receiver.
		wallpaperReceiver = new WallpaperReceiver();
    }
}
