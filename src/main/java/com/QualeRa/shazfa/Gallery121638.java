/*
 * Shows a grid of thumbnails for images bundled as app assets. A tap opens an image, and a
 * long-press menu offers to set it as wallpaper or share it. onCreate sizes the thumbnails from
 * the display and connects a RecyclerView to the inner PhotoAdapter, whose ThumbnailHolder views
 * handle taps and build the context menu. Menu choices return through onContextItemSelected; the
 * wallpaper action checks storage permission first and may resume later in
 * onRequestPermissionsResult before calling setAsWallpaper. The wallpaperPending flag links direct
 * wallpaper writes to the receiver registered in onCreate, which shows a single success toast.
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

/**
 * Gallery index/thumbnail view. Provides a thumbnail for each of the bitmap images
 * available in the gallery asset directory.
 */
public class Gallery121638 extends AndromoActivity {

	/** 
	 * Static reference to a NavigationHelper object which keeps track of the navigation hierarchy of the
	 * application.
	 */
	private static NavigationHelper navigationHelper = new NavigationHelper();

	/** The window color value to use for this activity. */
	int windowColor = -1;

	/** Whether the wallpaper option is enabled on this platform. */
	private boolean allowWallpaper = !FeatureFlags.isWallpaperDisabled();

	/** Whether the share option is enabled on this platform. */
	private boolean allowShare = true;

	/** Whether a change to the wallpaper is pending confirmation that it occurred. */
	private boolean wallpaperPending = false;

	
	/** Desired image view dimension for thumbnail images. (Height == width) */
	private int thumbnailSize = 0;

	/** Targeted number of columns (in grid view) to display. */
	private int columnCount = 0;
	
	/** The adapter for our RecyclerView. */
	PhotoAdapter photoAdapter;
	 
	/** 
	 * Receiver used to receive a notification when the wallpaper has been set/modified, allowing us to notify
	 * the user that the change was successful.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();
 

	/**
	 * Reports the localized activity title as the screen name for analytics; setAsWallpaper also
	 * calls it without using the returned value.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery121638_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	private Uri exportAssetToGallery(int index, boolean wallpaper) {
		String assetUri = getAssetPath(index);
		
		if (assetUri != ""){
			Uri foundUri = Uri.parse(assetUri);
			if (foundUri != null) {
				String baseFileName = foundUri.getLastPathSegment();
				// Keeps the extension including its dot, so "cat.png" gives ".png".
				String fileExt = baseFileName.substring(baseFileName.lastIndexOf("."));
				if (wallpaper) {
					if (baseFileName!=null && !"".equals(baseFileName)) {
						fileExt = baseFileName.substring(baseFileName.lastIndexOf("."));
					} else {
						fileExt = ".jpg";
					}
					// Every wallpaper export shares one base name, so repeated exports become
					// wallpaper.png, wallpaper1.png and so on through uniqueFileUri.
					baseFileName = "wallpaper";
				} else {
					if (baseFileName==null || "".equals(baseFileName)) {
						baseFileName = "image";
						fileExt = ".jpg";
					}
				}
				File sharePhotoDirectory;
				// From API level 8 the platform supplies the public Pictures directory; older
				// versions build the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					sharePhotoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator+"How to Draw a Superhero");
				} else {
					sharePhotoDirectory = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator+"How to Draw a Superhero");
				}
				// The result of mkdirs is not checked; if the folder cannot be created, the copy
				// below throws IOException and is handled in its catch block.
				if (!sharePhotoDirectory.exists()) {
					sharePhotoDirectory.mkdirs();
				}
				String sharePhotoUriString = sharePhotoDirectory.getAbsolutePath();
				if (sharePhotoUriString != null) { 
					sharePhotoUriString = uniqueFileUri(sharePhotoUriString, baseFileName, fileExt);
				}
				Uri sharedUri = null; 
				File targetFile = null;
		        if (sharePhotoUriString != null) {
		        	sharedUri = Uri.parse(sharePhotoUriString);
		        	if (sharedUri != null) { 
		        		targetFile = new File(sharedUri.getPath());
		        	} 
		        }
		        if (targetFile != null) {
			        try {
						copyAssetToFile(getResources().getAssets().openFd(assetUri), targetFile);
						
						 // Asks the media scanner to index the new file so that gallery apps and
						 // MediaStore queries can find it.
						 sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sharedUri));
					} catch (IOException e) {
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					} 
		        }
		        return sharedUri;
			} 
		}
		return null;
	}

	/**
	 * Maps a list position to an asset path by reading the photo_files string array and prefixing
	 * the gallery asset folder. An empty entry yields an empty string, which callers treat as
	 * having no asset. Positions come from PhotoAdapter, whose count is taken from
	 * photo_index_files, so both arrays must have matching lengths or the lookup goes out of
	 * bounds.
	 */
	private String getAssetPath(int index){
		String result = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery121638_photo_files);

		String photoFile = photoFiles[index];
		if (!"".equals(photoFile)){
			result = "Gallery121638/gallery_728244_656757_121638/" + photoFile;
		}

		return result;
	}

	/**
	 * Creates a unique Uri for a file in the given folder. This uses a file:// string format. 
	 * 
	 * @param folderName the folder to place the file in
	 * @param baseName the base name of the file to use
	 * @param extension the file extension to use
	 * 
	 * @return a Uri in a file:// format
	 */
	private static String uniqueFileUri(String folderName, String baseName, String extension) {
		File targetFile = new File(folderName, baseName+extension);
		int counter = 0;
		String updatedName = baseName+extension;
		while (targetFile.exists()) {
			counter++; 
			updatedName = baseName+counter+extension;
			targetFile = new File(folderName, updatedName);
		}
		return "file://"+folderName+File.separator+updatedName;
	}

	/**
	 * Copies the specified asset to the specified file.
	 * 
	 * @param assetFileDescriptor the AssetFileDescriptor of the asset to be copied.
	 * @param destFile the target File to copy the data into.
	 * @throws IOException if an error occurs during the attempted file copy.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
		// Streams the asset through an 8 KB buffer until read returns -1, writing only the bytes
		// actually read on each pass. Errors are printed and rethrown so that the caller can
		// delete the partial file.
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			int read;
			while((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
		catch(IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if(in != null) {
					in.close();
				} 
				// Closing the buffered output flushes any bytes still held in its buffer, so the
				// file is complete only after this call.
				if(out != null) {
					out.close();
				}
			}
			catch(IOException ie) {
				ie.printStackTrace();
				throw ie;
			}
		}
	}

	/**
	 * Sets the image at index as wallpaper by one of two routes. Before Gingerbread, unless
	 * WallpaperSupport prefers a chooser, the asset stream goes straight to WallpaperManager.
	 * Otherwise the asset is exported to Pictures, its MediaStore content Uri is found or
	 * inserted, and an ATTACH_DATA chooser lets another app apply it. The chooser route never sets
	 * wallpaperPending, so a change made that way gets no success toast.
	 */
	private void setAsWallpaper(int index){
		if (allowWallpaper){
			String assetUri = "";
			Intent intent = null;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
				if (allowWallpaper){
					assetUri = getAssetPath(index);
					if (assetUri != ""){
						try {					
							// The flag is raised before the write so that WallpaperReceiver, which
							// reacts to the change broadcast, knows this activity caused the
							// change. It is cleared again if the write fails.
							wallpaperPending = true;
							InputStream stream = getResources().getAssets().open(assetUri);
							// The inner finally closes the asset stream whether or not setStream
							// throws.
							try {
								WallpaperManager.getInstance(this).setStream(stream);
							} finally {
								stream.close();
							}
							getActivityTitleForAnalytics();
						} catch (IOException e) {
							wallpaperPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						} 			
					}
				}
			} else {
				Uri foundUri = null;
				if (allowWallpaper){
					assetUri = getAssetPath(index);
					if (assetUri != ""){
						Uri sharedUri = exportAssetToGallery(index, allowWallpaper);


						File targetFile = new File(sharedUri.getPath());
	                     String absPath =targetFile.getAbsolutePath();

	                    String[] projection = new String[] { MediaStore.Images.Media._ID };
	                    String selection = MediaStore.Images.Media.DATA + "=? ";
	                    String[] selectionArgs = new String[] { absPath };
	                    // Looks for an existing MediaStore row whose DATA equals this path; the
	                    // scan requested during export may or may not have indexed the file yet.
	                    Cursor query = getContentResolver().query(
	                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	                            projection, 
	                            selection, 
	                            selectionArgs, null);

	                    if (query != null && query.moveToFirst()) {
	                        int columnIndex = query.getColumnIndex(projection[0]);
	                        int imageId = query.getInt(columnIndex);
	                        // The content Uri is EXTERNAL_CONTENT_URI with the row id appended; id
	                        // 42, for example, gives EXTERNAL_CONTENT_URI/42.
	                        foundUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	                                String.valueOf(imageId));
	                    } else if (targetFile.exists()) {
	                        // With no row yet but the file present, a row holding only the path is
	                        // inserted so that a content Uri is available without waiting for the
	                        // scanner.
	                        ContentValues values = new ContentValues();

	                        values.put(MediaStore.Images.Media.DATA, absPath);
	                        foundUri = 
	                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	                    }
	                    if (query != null) {
	                        query.close();
	                    }
						
						if (foundUri != null) {
							// ATTACH_DATA with an image type lets the user pick any app that
							// accepts an image to use; the mimeType extra repeats the intent's
							// type.
							Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		                	setAsIntent.setDataAndType(foundUri, "image/*");
		                	setAsIntent.putExtra("mimeType", "image/*");       
		                	intent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title)); 
		                	
			        		// NEW_TASK lets the chosen app start in its own task.
			        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							
			    			getActivityTitleForAnalytics();
			    			
			    			try {
			    				startActivity(intent);
			    			} catch (ActivityNotFoundException anfe) {
			    				// No activity handles the chooser; fall back to another way of setting the wallpaper
			    				if (WallpaperSupport.hasFallback()){
			    					WallpaperSupport.showFallback(this);
			    				} else {
			    					
			    					// Without a fallback, this tries the same direct
			    					// WallpaperManager write as the pre-Gingerbread route,
			    					// including the wallpaperPending handling.
			    					try {
			    						if (assetUri != ""){
			    							try {					
			    								wallpaperPending = true;
			    								InputStream stream = getResources().getAssets().open(assetUri);
			    								try {
			    									WallpaperManager.getInstance(this).setStream(stream);
			    								} finally {
			    									stream.close();
			    								}
			    								getActivityTitleForAnalytics();
			    							} catch (IOException e) {
			    								wallpaperPending = false;
			    								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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

	/**
	 * Delegates to the shared static NavigationHelper with the "material" style to decide whether
	 * a parent screen can be navigated to.
	 */
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}	
	
	/**
	 * The parent candidates are the class names listed in the activity_000_classes string array.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/** Layout of the thumbnails: 0 = linear, 1 = grid. */
	private int layoutType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is registered here and unregistered in onDestroy, so wallpaper changes are
		// observed for the whole life of the activity.
		super.onCreate(savedInstanceState); 
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperChangedReceiver, intentFilter);
		
		// -1 marks the color as unset, so the configured window color is loaded only once.
		if (windowColor == -1) {
			windowColor = AppConfig.getWindowColor(this);
		}
		
		setToolbarTitle(R.string.Gallery121638_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		
		
		if (recyclerView != null) {

            WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            Display d = w.getDefaultDisplay();

            // Each thumbnail starts at a third of the smaller screen side, so the shorter
            // dimension fits about three thumbnails.
            thumbnailSize = Math.min(d.getWidth()/3, d.getHeight()/3);
            
            
            double columnEstimate = 1.0d * d.getWidth() / thumbnailSize;
            columnCount = (int)columnEstimate;
            
            
            // When the thumbnails do not fit the width a whole number of times, one more column is
            // added and the size is shrunk to fill the width exactly. On 1080x1920 the size is 360
            // and the estimate 3.0, giving three columns of 360. On 1920x1080 the size is 360 and
            // the estimate 5.33, giving six columns of 320.
            if (columnCount < columnEstimate) { 
                columnCount++;
                thumbnailSize = d.getWidth() / columnCount;
                 
            } 

            // The item count comes from a string array read once, so the list size does not change
            // while the activity runs.
            recyclerView.setHasFixedSize(true);



			// layoutType is fixed at 1, so the grid branch runs; any unknown value falls back to a
			// vertical list.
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

			photoAdapter = new PhotoAdapter(this);
			
			// Spacing between cells is only added in grid mode.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			
			recyclerView.setAdapter(photoAdapter);
		}

	
		 // The ad is loaded into its container after the gallery has been set up.
		 LinearLayout content = (LinearLayout) findViewById(R.id.contentAdLayout); 
		 AdLoader.loadAd(this, content);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate so the receiver is not left registered
		// after the activity is destroyed.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	protected void setContentView() {
		// Supplies the thumbnail-index layout; onCreate looks up its recycler and contentAdLayout
		// views after super.onCreate.
		setContentView(R.layout.photo_index_main);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private int lastSelectedPosition = -1;

	
	/**
	 * The context menu built by ThumbnailHolder stores the adapter position as the item id and the
	 * action as the group id: 1 for wallpaper and 3 for share. Group 2 is consumed with no action,
	 * and other groups or NO_POSITION go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int itemPosition = item.getItemId();
		if (itemPosition != RecyclerView.NO_POSITION) {	
			int groupId = item.getGroupId();
			switch(groupId) {				
			case 1:
				handled = true;
				if (allowWallpaper){
					 
					// The request code and position are kept in fields because the permission
					// result arrives later, in onRequestPermissionsResult, which needs them to
					// resume.
					permissionRequestCode = PERMISSIONS_REQUEST_SAVE_FILES_FOR_WALLPAPER;
					pendingPhotoIndex = itemPosition;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
		 
				        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				        		Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				            // Show an explanation to the user *asynchronously* -- don't block
				            // this thread waiting for the user's response! After the user
				            // sees the explanation, try again to request the permission.
				        	
				        	String message = getString(R.string.file_save_permission_request); 

				        	// Only the positive button requests the permission; cancel leaves the
				        	// wallpaper unchanged and pendingPhotoIndex unused.
				        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				        	    @Override
				        	    public void onClick(DialogInterface dialog, int which) {
				        	        switch (which){
				        	        case DialogInterface.BUTTON_POSITIVE:
				        	        	ActivityCompat.requestPermissions(Gallery121638.this,
				        	                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				        	                    permissionRequestCode);
				        	            break;

				        	        case DialogInterface.BUTTON_NEGATIVE:
				        	        	
				        	        	break;
				        	        }
				        	    }
				        	};

				        	new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
				        	    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
				        } else {
	 
				            // Requests the permission without an explanation; the outcome comes
				            // back through onRequestPermissionsResult with this code.
				            ActivityCompat.requestPermissions(this,
				                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                    PERMISSIONS_REQUEST_SAVE_FILES_FOR_WALLPAPER);
				        }

					} else {

						// Permission has already been granted
						setAsWallpaper(itemPosition);
					}
				}
				break;	
			case 3:
				handled = true;
				if (allowShare){
					Intent intent = null;
					if (allowShare){

						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String assetUri = getAssetPath(itemPosition);
						if (assetUri != ""){
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.QualeRa.shazfa.provider.FileAssetProvider/" + assetUri)); 
							intent = Intent.createChooser(shareIntent, getString(R.string.share_using)); 
						}

					}

					// intent stays null when the position has no asset path, and then nothing is
					// launched.
					if (intent != null) {
						// Launch the target Activity
						startActivity(intent);
					}
				}
				break;
			case 2: 
				handled = true; 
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
	public void onBackPressed() { 
		super.onBackPressed();
	}

	

	  /**
	   * Identifies the storage-permission request made for wallpaper, both when it is sent and
	   * when its result is matched.
	   */
	  final static int PERMISSIONS_REQUEST_SAVE_FILES_FOR_WALLPAPER = 2;

	int permissionRequestCode;  
	private int pendingPhotoIndex;
	
	
	/**
	 * Resumes the wallpaper action for the position saved in pendingPhotoIndex once the first
	 * permission is granted. An empty result array, meaning the request was cancelled, or a denial
	 * does nothing more.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
        case PERMISSIONS_REQUEST_SAVE_FILES_FOR_WALLPAPER: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            	setAsWallpaper(pendingPhotoIndex);

            }
            break;
        }
        default: {
        	// Results for other request codes are left to the base class.
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults); 
        }
        } 
    }
  
	/**
	 * Supplies one thumbnail per entry in photo_index_files, which is read once when the adapter
	 * is built. Thumbnails come from the shared ImageCache, which is given both the asset path and
	 * an ImageLoadTask for that path.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		/** The array of resource IDs referring to the images to be displayed. */
		int photoFilesArrayId = R.array.Gallery121638_photo_index_files;

		Resources r = getResources();
		String[] imageFiles = r.getStringArray(photoFilesArrayId);
		/** Context the adapter is operating within. */
		private Context mContext;

		// Variables to create and manage views.
		private final LayoutInflater mInflater;

		private ImageCache thumbnailCache = null;
		

		/**
		 * Generic constructor to populate a new adapter.
		 * 
		 * @param context context the adapter is operating within
		 */
		public PhotoAdapter(Context context) {
			mContext = context;

			mInflater = LayoutInflater.from(context);
			thumbnailCache = ImageCache.getInstance(context);
		}

		@Override
		public int getItemCount() {
			return imageFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) viewHolder;
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				String urlString = "Gallery121638/gallery_728244_656757_121638/"+ imageFiles[position];
				ImageLoadTask loadTask = new ImageLoadTask(thumbnailHolder.thumbnail, urlString); 
				// The path is stored as the view's tag before the lookup. On a cache hit the
				// drawable is set at once and the tag is cleared.
				thumbnailHolder.thumbnail.setTag(urlString); 
				
				BitmapDrawable loadedThumb = thumbnailCache.getBitmap(urlString, loadTask);
				if (loadedThumb != null) {
					thumbnailHolder.thumbnail.setImageDrawable(loadedThumb);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}
 
	 
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		    View v = LayoutInflater.from(parent.getContext())
		            .inflate(R.layout.index_grid_entry, parent, false);
		 
		      
		    ThumbnailHolder holder = new ThumbnailHolder(v);
		 
		    return holder;
		}

		 /**
		  * Each item view handles taps itself and, when wallpaper or share is allowed, builds the
		  * long-press context menu. The ImageView is forced to a square of thumbnailSize, which
		  * onCreate computes before the adapter exists.
		  */
		 public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener{
			 

				ImageView thumbnail = null;

			 
		        public ThumbnailHolder(View v) {
		            super(v);
		 
		            v.setOnClickListener(this);
		            if (allowWallpaper || allowShare){
						v.setOnCreateContextMenuListener(this);
					}
		            
		            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

					if (thumbnail != null)
					{
						thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
					}
		        }
		 
		        @Override
		        public void onClick(View v) {
		            // The content screen class is loaded by name and given the adapter position as
		            // "index_position". CLEAR_TOP brings an existing instance forward by closing
		            // the activities above it. If the class is not found, the tap does nothing.
		            final int position = getAdapterPosition();

					try {
						Class<?> contentClass = Class.forName("com.QualeRa.shazfa.Gallery121638_Content");

			            Intent contentIntent = new Intent(Gallery121638.this, contentClass);
						contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            contentIntent.putExtra("index_position", position);
			            ContentLauncher.launch(Gallery121638.this, contentIntent);
					} catch (ClassNotFoundException e) {
					} 
			           
		        }
		 
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
					
					// The adapter position becomes the item id and the group id encodes the
					// action; onContextItemSelected decodes both.
					final int adapterPosition = getAdapterPosition();
					menu.setHeaderTitle(R.string.photo_context_menu_title);
					if (allowWallpaper){
						int menuItemOrder = 0;
						int wallpaperGroupId = 1;
						menu.add(wallpaperGroupId, adapterPosition, menuItemOrder, R.string.photo_context_menu_wallpaper);
					}
					if (allowShare){
						int menuItemOrder = 0;
						int shareGroupId = 3;
						menu.add(shareGroupId, adapterPosition, menuItemOrder, R.string.photo_context_menu_share);	
					}
				}
			 
		    }
	}
 
	
	/**
	 * Shows the success toast only while wallpaperPending is set, then clears the flag. Later
	 * wallpaper changes made elsewhere therefore produce no toast from this activity.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
        @Override 
    	public void onReceive(Context context, Intent intent) {
        	if (wallpaperPending) {
				Toast.makeText(context, 
						R.string.wallpaper_set_successfully, 
						Toast.LENGTH_LONG).show();
				wallpaperPending = false; 
        	}
        }
    }
	
}
