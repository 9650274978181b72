/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121638. */
public class Gallery121638_Content extends PhotoViewer {
    public Gallery121638_Content() {
        super("Gallery121638/gallery_728244_656757_121638/", R.array.Gallery121638_photo_files,
                R.string.Gallery121638_activity_title);
    }
}
