/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121640. */
public class Gallery121640_Content extends PhotoViewer {
    public Gallery121640_Content() {
        super("Gallery121640/gallery_728244_656757_121640/", R.array.Gallery121640_photo_files,
                R.string.Gallery121640_activity_title);
    }
}
