/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121650. */
public class Gallery121650_Content extends PhotoViewer {
    public Gallery121650_Content() {
        super("Gallery121650/gallery_728244_656757_121650/", R.array.Gallery121650_photo_files,
                R.string.Gallery121650_activity_title);
    }
}
