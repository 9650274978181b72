/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121644. */
public class Gallery121644_Content extends PhotoViewer {
    public Gallery121644_Content() {
        super("Gallery121644/gallery_728244_656757_121644/", R.array.Gallery121644_photo_files,
                R.string.Gallery121644_activity_title);
    }
}
