/*
 * Runs Dashboard under Robolectric and checks three things: its list has nine rows, row 5 shows
 * the Gallery121644 title, and tapping row 5 starts that gallery.
 */
package com.QualeRa.shazfa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void listsTheNineGalleriesAndATapOpensOne() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ViewGroup content = (ViewGroup) dashboard.findViewById(android.R.id.content);
        // Dashboard sets its ListView as the whole content view, so the list is the content
        // frame's first child.
        ListView list = (ListView) content.getChildAt(0);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(dashboard.getString(R.string.Gallery121644_activity_title),
                list.getAdapter().getItem(5));

        // No row view is needed, because performItemClick hands position 5 straight to the
        // listener.
        list.performItemClick(null, 5, 5);

        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Gallery121644.class.getName(), started.getComponent().getClassName());
    }
}
