/*
 * Shows a grid of photo thumbnails read from bundled assets, opens a detail screen when a cell is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. The adapter gets
 * its file list from a string array resource and loads each image through ImageCache, tagging each
 * ImageView with its file name so a late load can find its view. A wallpaper request first checks
 * the storage write permission, then setAsWallpaper either streams the asset straight into
 * WallpaperManager or exports a copy, registers it with the media store and opens a chooser.
 * selectedPosition and wallpaperPending are shared by the menu handler, the permission callback
 * and the broadcast receiver.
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
import java.io.OutputStream;

/**
 * An activity that displays a grid of photo thumbnails.
 */
public class Gallery121650 extends AndromoActivity {
	/**
	 * Static, so one helper serves every instance of this activity; it is used only for the
	 * parent-reachability check.
	 */
	private static NavigationHelper helper = new NavigationHelper();
	
	/**
	 * Request code used by the rationale dialog's permission request; it is set to 2 before the
	 * dialog can be shown, which is the code onRequestPermissionsResult handles.
	 */
	int pendingRequestCode;
	/**
	 * Saved when the wallpaper item is chosen, so the photo can still be found after the
	 * permission callback returns.
	 */
	private int selectedPosition;
	int windowColor = -1;
	private int lastIndex = -1;
	/**
	 * Read once when the activity is built; when false, no wallpaper menu item is added and
	 * setAsWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or by
	 * WallpaperReceiver, so only wallpaper changes started here produce the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Side of each square thumbnail in pixels; it stays 0 until onCreate computes it, and view
	 * holders read it when they are created.
	 */
	private int thumbnailWidth = 0;
	private int columnCount = 0;
	/**
	 * 1 selects the grid layout and its spacing decoration; 0 or any other value gives a plain
	 * list.
	 */
	private int layoutType = 1;
	
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recycler;
	GalleryAdapter adapter;

	/**
	 * Maps each entry of the photo index array to one cell, so the item count is the length of
	 * that array.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {
		
		/**
		 * Holds one cell's ImageView, sized square to thumbnailWidth, and handles tap and long
		 * press for that cell.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
    		
    		ImageView thumbnail = null;
    		
    		public PhotoViewHolder(View itemView) {
    			super(itemView);
    			itemView.setOnClickListener(this);
    			// The context menu listener is attached only when at least one of its items would
    			// be added, so with both features off a long press opens no menu.
    			if (wallpaperEnabled || shareEnabled) {
    				itemView.setOnCreateContextMenuListener(this);
    			}
    			
    			this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
    			if (this.thumbnail != null) {
    				// thumbnailWidth must already be set by onCreate before holders are created;
    				// at 0 the image would get no size.
    				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth);
        			this.thumbnail.setLayoutParams(params);
    			}
    		}
    		
    		@Override
			public final void onClick(View view) {
    			// getAdapterPosition gives the item's current index; it is passed to the detail
    			// screen as "index_position".
    			int position = getAdapterPosition();
    			
    			// launch detail view
    			try {
					// The detail class is looked up by name at runtime; if it cannot be found, the
					// empty catch leaves the tap with no effect.
					Class<?> cls = Class.forName("com.QualeRa.shazfa.Gallery121650_Content");
					
    				Intent intent = new Intent(Gallery121650.this, cls);
    				// CLEAR_TOP brings back an existing detail activity from the back stack rather
    				// than stacking a new one above it.
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				intent.putExtra("index_position", position);

    		        // launch this intent
    				ContentLauncher.launch(Gallery121650.this, intent);
    			} catch (ClassNotFoundException e) {
				}
    		}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
				int position = getAdapterPosition();
				
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// The group id selects the action in onContextItemSelected (1 wallpaper, 3 share)
				// and the item id carries the adapter position, so no per-menu state is kept.
				if (wallpaperEnabled) menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if (shareEnabled) menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
    		
    	}
		
		private ImageCache imageCache = null;
		private final LayoutInflater inflater;
		private Context context;
		
		/**
		 * This index array lists the thumbnail files; getAssetPath reads a separate full-size
		 * array indexed by the same positions.
		 */
		int photoArrayId = R.array.Gallery121650_photo_index_files;
		
	    // get resources
	    Resources resources = getResources();
	    
	    // load string array
	    String[] photoFiles = resources.getStringArray(photoArrayId);

		public GalleryAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			// The adapter and the load tasks share this cache, which serves repeated requests for
			// the same file name.
			this.imageCache = ImageCache.getInstance(context);
		}

        @Override
		public final int getItemCount() {
            return photoFiles.length;
		}

        @Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        	if (viewHolder != null) {
        		if (viewHolder.thumbnail != null) {
        			// Asset path relative to the asset root: the folder prefix plus the array
        			// entry for this position.
        			String fileName = "Gallery121650/gallery_728244_656757_121650/" + photoFiles[position];
        			
        			// The task is handed to the cache, which can run it when the image is not
        			// already held.
        			ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, fileName);
        			
        			// store the file name in the view so the load task can match it
        			viewHolder.thumbnail.setTag(fileName);
        			
                	// A non-null result is shown at once and the tag is cleared; on null the tag
                	// stays, so the pending task can check that the recycled view still wants this
                	// file before setting it.
                	BitmapDrawable thumbnail = imageCache.getBitmap(fileName, task);
                	if (thumbnail != null) {
                		viewHolder.thumbnail.setImageDrawable(thumbnail);
			    		
                		// clear the tag since we've completed the image update
                		viewHolder.thumbnail.setTag(null);
                	}
        		}
        	}
        }
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// grab the view
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			// The holder reads thumbnailWidth at this point, so the size is fixed per holder when
			// it is created.
			PhotoViewHolder holder = new PhotoViewHolder(itemView);

			return holder;
		}

	}

	/**
	 * Copies the asset at position into the public Pictures folder and returns a file URI for the
	 * copy. Wallpaper copies are named "wallpaper" and keep the asset's extension. The result is
	 * set once a target path is chosen, even if the copy throws (its partial file is then deleted),
	 * so callers check that the file exists.
	 */
	private Uri exportPhoto(int position, boolean isWallpaper) {
		Uri result = null;
		// An empty string means the array entry at this position is blank, and nothing is
		// exported.
		String assetFileName = getAssetPath(position);
		if (assetFileName != "") {
			Uri imageUri = Uri.parse(assetFileName);
			if (imageUri != null) {
				String fileName = imageUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "cat.png" gives ".png".
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));
				
				// For wallpaper the name is replaced but the extension kept, so "cat.png" is saved
				// as wallpaper.png, or wallpaper1.png if that name is taken.
				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
					else {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}
				
				String picturesPath = null;
				File picturesDir = null;
	    		File imageFile = null;
				
				// initialize the folder on the external storage
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
	    			// From Froyo on, the platform's public Pictures directory is used; older
	    			// versions build the same path by hand from the storage root.
	    			picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "How to Draw a Superhero");
	    		} else {
	    			picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "How to Draw a Superhero");
	    		}
	    		
	    		// make sure we have a folder to work with
	    		if (!picturesDir.exists()) {
	    			// mkdirs also creates any missing parent folders.
	    			picturesDir.mkdirs();
	    		}
	    		
	    		picturesPath = picturesDir.getAbsolutePath();
	    		
				if (picturesPath != null) {
				    // get path to target image
				    String uriString = Gallery121650.uniqueFileUri(picturesPath, fileName, fileExtension);
					
					if (uriString != null) {
						Uri imageFileUri = Uri.parse(uriString);
						if (imageFileUri != null) {
							imageFile = new File(imageFileUri.getPath());
						}
						
						if (imageFile != null) {
							// copy the file over
							try {

                                // openFd works only for assets stored uncompressed in the package;
                                // otherwise it throws IOException, which is handled below like a
                                // failed copy.
                                Gallery121650.copyAsset(getResources().getAssets().openFd(assetFileName), imageFile);

				        		// add to the media store
				        		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
				        		// Asks the media scanner to index the new file so gallery apps can
				        		// list it.
				        		sendBroadcast(intent);
							} catch (IOException e) {
								e.printStackTrace();
								imageFile.delete();
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
						result = imageFileUri;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Maps a position to its full-size asset path, or "" when that entry is blank; a position
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int position) {
		final String[] values = getResources().getStringArray(R.array.Gallery121650_photo_files);
		String assetFileName = !"".equals(values[position]) ? "Gallery121650/gallery_728244_656757_121650/" + values[position] : "";
		return assetFileName;
	}

	private static String uniqueFileUri(String folder, String fileName, String extension) {
		String newFileName = fileName + extension;
		File checkFile = new File(folder, newFileName);
    	int counter = 0;
    	while(checkFile.exists()){
    		counter++;
        	newFileName = fileName + counter + extension;
        	checkFile = new File(folder, newFileName);
    	}
		return "file://" + folder + File.separator + newFileName;
	}

	/**
	 * Streams the asset into outputFile in 8 KB chunks, creating or overwriting it. An IOException
	 * is printed and rethrown, and the finally block closes both streams on the error path too.
	 */
	private static void copyAsset(AssetFileDescriptor inputAssetFd, File outputFile) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		InputStream is = null;
		OutputStream out = null;
		try {
			is = new BufferedInputStream(inputAssetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) is.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Below Gingerbread, unless the chooser is preferred, the asset is streamed straight into
	 * WallpaperManager; otherwise the photo is exported, found in or added to the media store, and
	 * offered to other apps through an ATTACH_DATA chooser.
	 */
	private void setAsWallpaper(int position) {
		// make sure wallpaper is enabled at the moment
		if (wallpaperEnabled) {
			// older platforms set the wallpaper directly from the asset
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
				String assetFileName = getAssetPath(position);
				if (assetFileName != "") {
			        try {
			        	// Set before setStream so the WALLPAPER_CHANGED broadcast caused by this
			        	// write finds it true.
			        	wallpaperPending = true;
			            // open asset as stream
			            InputStream stream = Gallery121650.this.getResources().getAssets().open(assetFileName);

			    		WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery121650.this);
			    		try {
			    			wallpaperManager.setStream(stream);
			    		} finally {
			    			// Closes the asset stream whether or not setStream throws.
			    			stream.close();
			    		}
			            
			            Gallery121650.this.getActivityTitleForAnalytics();
			        } catch (IOException e) {
			        	wallpaperPending = false;
			            Toast.makeText(Gallery121650.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			        }
			    }
			}
			else if (wallpaperEnabled) {
				String assetFileName = getAssetPath(position);
				if (assetFileName != "") {
					// wallpaperEnabled is true on this path, so the export is named "wallpaper".
					Uri exportedUri = Gallery121650.this.exportPhoto(position, wallpaperEnabled);
					
					File imageFile = new File(exportedUri.getPath());
 		            String imageFileAbsolutePath = imageFile.getAbsolutePath();
 		            Uri imageUri = null;
 		            
 		            ContentResolver resolver = Gallery121650.this.getContentResolver();
 		            
 		            // Looks for a media store row whose DATA column equals the file path, so an
 		            // existing row is reused rather than a duplicate inserted.
 		            Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { imageFileAbsolutePath }, null);
 		            if (c != null && c.moveToFirst()) {
 		            	int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
 		            	imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
 		            }
 		            else {
 		            	// A row is inserted only if the copy exists, so a failed export leaves
 		            	// imageUri null and no chooser opens.
 		            	if (imageFile.exists()) {
 		            		ContentValues values = new ContentValues();
 		            		values.put(MediaStore.Images.Media.DATA, imageFileAbsolutePath);
 		            		imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
 		            	}
 		            }
 		            if (c != null) {
 		            	c.close();
 		            }
 		            
 		            if (imageUri != null) {
 		            	// ATTACH_DATA with an image content URI lets the user choose which app
 		            	// receives the photo to use it.
 		            	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
 		            	intent.setDataAndType(imageUri, "image/*");
 		            	intent.putExtra("mimeType", "image/*");
 		            	Intent chooserIntent = Intent.createChooser(intent, Gallery121650.this.getString(R.string.set_as_chooser_title));
 		            	// NEW_TASK lets the chosen app start in its own task.
 		            	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 		            	
			            Gallery121650.this.getActivityTitleForAnalytics();
 		            	
 		            	try {
 		            		startActivity(chooserIntent);
 		            	}
 		            	catch(ActivityNotFoundException anfe) {
 		            		// When no app can take the chooser, a fallback screen is shown if one
 		            		// exists; otherwise the asset is written directly, as on the
 		            		// older-platform path.
 		            		if (WallpaperSupport.hasFallback())
 		            			WallpaperSupport.showFallback(Gallery121650.this);
 		            		else {
				            	try {
				            		if (assetFileName != "") {
								        try {
								        	// Same flag rule as the direct path: set before the
								        	// write, cleared if it fails.
								        	wallpaperPending = true;
								            // open asset as stream
								            InputStream stream = Gallery121650.this.getResources().getAssets().open(assetFileName);

								    		WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery121650.this);
								    		try {
								    			wallpaperManager.setStream(stream);
								    		} finally {
								    			stream.close();
								    		}
								            
								            Gallery121650.this.getActivityTitleForAnalytics();
								        } catch (IOException e) {
								        	wallpaperPending = false;
								            Toast.makeText(Gallery121650.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								        }
								    }
				            	} catch (NullPointerException npe) {
     			            }
 		            		}
 		             }
	        		}
				}
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery121650_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The item id is the adapter position stored by onCreateContextMenu.
	    int position = item.getItemId();
	    Intent intent = null;

	    // NO_POSITION is the position a holder reports when it is not bound to an item. Such
	    // items go to the base class instead.
	    if (position == RecyclerView.NO_POSITION) {
	        return super.onContextItemSelected(item);
	    }

	    switch(item.getGroupId()) {
	        case 1: //wallpaper
	        	if (wallpaperEnabled) {
	        		// 2 is the code onRequestPermissionsResult handles; storing it lets the
	        		// dialog's listener request the permission later.
	        		pendingRequestCode = 2;
	        		selectedPosition = position;
	        		
	        		// check permission for storage
	        		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	           		    // Should we show an explanation?
	           			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	           				String permissionRequestMessage = getString(R.string.file_save_permission_request);
	           				
	           				final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The permission is requested only after the user accepts
										// the explanation; cancel leaves the wallpaper unchanged.
										ActivityCompat.requestPermissions(Gallery121650.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
										break;

									default:
										break;
									}
								}
	           				};
	           				
	           				new android.support.v7.app.AlertDialog.Builder(this)
		           				.setMessage(permissionRequestMessage)
		           				.setPositiveButton(android.R.string.ok, onClickListener)
		           				.setNegativeButton(android.R.string.cancel, onClickListener)
		           				.create().show();
	           			} else {
	           				// The literal 2 matches pendingRequestCode, so the callback resumes
	           				// the same wallpaper request.
	           				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	           			}
	           		} else {
	           			// Permission is already held, so the wallpaper is set at once.
	           			this.setAsWallpaper(selectedPosition);
	           		}
	        	}
	        	break;
	        // Returns true without doing anything; no menu item is added with this group.
	        case 2: // copy

	            break;
	        case 3: // share
	        	if (shareEnabled) {
	        		if (this.shareEnabled) {
	        			intent = new Intent(Intent.ACTION_SEND);
	        			// image/jpeg is declared for every photo, whatever the asset's extension.
	        			intent.setType("image/jpeg");
	        			String assetFileName = this.getAssetPath(position);
	        			if (assetFileName != "") {
	        				// The receiving app reads the image through this content provider
	        				// path, built from the asset path, rather than through a file.
	        				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/" + assetFileName));
	        				intent = Intent.createChooser(intent, getString(R.string.share_using));
	        			}
	        			else
	        				intent = null;
	        		}
	        		if (intent != null) {
	        			this.startActivity(intent);
	        		}
	        	}
	        	break;
	        default:
	            return super.onContextItemSelected(item);	        	
	    }
	    // Every handled group, including the empty copy group, consumes the selection.
	    return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
	    // activity.
	    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    registerReceiver(this.wallpaperReceiver, filter);
	    
	    // -1 marks that the window color has not been fetched yet, so it is fetched once per instance.
	    if (windowColor == -1) {
	    	windowColor = AppConfig.getWindowColor(this);
	    }
	    
	    setToolbarTitle(R.string.Gallery121650_activity_title);
	    
	    // get the layout view
        this.recycler = (RecyclerView) this.findViewById(R.id.recycler);
        // need to control grid and item sizing in code
        if (this.recycler != null) {
		    // initialize with 3 tiles along the smaller dimension
		    Display display =  ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		    // Example at 1000x1500: min(333, 500) gives 333, 1000/333 gives 3 columns, 1000/333.0
		    // is about 3.003 so a fourth column is added, and the width becomes 1000/4 = 250. At
		    // 1080x1920 the division is exact: 3 columns of 360.
		    this.thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
		    this.columnCount = display.getWidth() / this.thumbnailWidth;
		    // Adds a column when the width does not divide evenly, so tiles shrink rather than
		    // leave a gap at the edge.
		    if (this.columnCount < ((double)display.getWidth() / this.thumbnailWidth)) {
		    	this.columnCount++;
		    }
		    // adjust for whole numbers
		    this.thumbnailWidth = display.getWidth() / this.columnCount;
		    
	        // improve performance if we know the layout will not change size
	        this.recycler.setHasFixedSize(true);
	        
        	// create and attach the LayoutManager to the RecyclerView
        	switch (this.layoutType) {
        	case 0: // list
        		this.layoutManager = new LinearLayoutManager(this);
        		break;
        		
        	case 1: // grid
        		// The grid uses the column count computed above, which matches the recomputed
        		// thumbnailWidth.
        		this.layoutManager = new GridLayoutManager(this, this.columnCount);
        		break;
        		
        	default: // default to list view
        		this.layoutManager = new LinearLayoutManager(this);
        		break;
        	}
            this.recycler.setLayoutManager(this.layoutManager);
            
            // create and attach the Adapter to the RecyclerView to map data to entry views
            this.adapter = new GalleryAdapter(this);
            
            // add spacing
            if (layoutType == 1) {
            	// Spacing is added only in grid mode.
            	this.recycler.addItemDecoration(new GridSpacingDecoration(this));
            }
            
        	// The adapter is attached after the layout manager and decoration are set.
        	this.recycler.setAdapter(this.adapter);
        }
	    
	    AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // Pairs with the registration in onCreate.
	    unregisterReceiver(this.wallpaperReceiver);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			// An empty grantResults, as when the request is interrupted, counts as a denial and
			// nothing happens.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		    	// set wallpaper
		    	this.setAsWallpaper(selectedPosition);
		    }
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// WALLPAPER_CHANGED arrives for any wallpaper change; the flag limits the toast to
			// changes this activity started, and clearing it gives one toast per request.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

}
