/*
 * Builds the launcher's list in code, with no layout. Each title resource is resolved to text and
 * shown in a plain ListView, and a tap starts the gallery class at the same position.
 */
package com.QualeRa.shazfa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the galleries by title, and a tap opens one.
 */
public class Dashboard extends AppCompatActivity {
    /**
     * Kept in the same order as TITLES, because a tapped row's position indexes this array;
     * reordering one array without the other opens the wrong gallery.
     */
    private static final Class<?>[] GALLERIES = {Gallery121636.class, Gallery121638.class,
            Gallery121639.class, Gallery121640.class, Gallery121641.class, Gallery121644.class,
            Gallery121648.class, Gallery121650.class, Gallery121654.class};
    private static final int[] TITLES = {R.string.Gallery121636_activity_title,
            R.string.Gallery121638_activity_title, R.string.Gallery121639_activity_title,
            R.string.Gallery121640_activity_title, R.string.Gallery121641_activity_title,
            R.string.Gallery121644_activity_title, R.string.Gallery121648_activity_title,
            R.string.Gallery121650_activity_title, R.string.Gallery121654_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved up front because ArrayAdapter shows strings, not resource ids; for example,
        // TITLES[5] becomes the Gallery121644 title in row 5.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 5 starts GALLERIES[5], Gallery121644, since both arrays share positions.
                startActivity(new Intent(Dashboard.this, GALLERIES[position]));
            }
        });
        setContentView(list);
    }
}
