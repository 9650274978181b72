/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121654. */
public class Gallery121654_Content extends PhotoViewer {
    public Gallery121654_Content() {
        super("Gallery121654/gallery_728244_656757_121654/", R.array.Gallery121654_photo_files,
                R.string.Gallery121654_activity_title);
    }
}
