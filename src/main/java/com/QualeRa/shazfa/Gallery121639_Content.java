/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121639. */
public class Gallery121639_Content extends PhotoViewer {
    public Gallery121639_Content() {
        super("Gallery121639/gallery_728244_656757_121639/", R.array.Gallery121639_photo_files,
                R.string.Gallery121639_activity_title);
    }
}
