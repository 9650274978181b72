/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121641. */
public class Gallery121641_Content extends PhotoViewer {
    public Gallery121641_Content() {
        super("Gallery121641/gallery_728244_656757_121641/", R.array.Gallery121641_photo_files,
                R.string.Gallery121641_activity_title);
    }
}
