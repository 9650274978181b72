/*
 * Points PhotoViewer at this gallery's asset folder, photo-name array and title; the trailing
 * slash lets names append.
 */
package com.QualeRa.shazfa;

/** The photo viewer of Gallery121636. */
public class Gallery121636_Content extends PhotoViewer {
    public Gallery121636_Content() {
        super("Gallery121636/gallery_728244_656757_121636/", R.array.Gallery121636_photo_files,
                R.string.Gallery121636_activity_title);
    }
}
