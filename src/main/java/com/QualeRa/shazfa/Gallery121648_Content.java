/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121648. */
public class Gallery121648_Content extends PhotoViewer {
    public Gallery121648_Content() {
        super("Gallery121648/gallery_728244_656757_121648/", R.array.Gallery121648_photo_files,
                R.string.Gallery121648_activity_title);
    }
}
