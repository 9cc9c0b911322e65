/*
 * Builds a plain list of titles at start-up and maps each tap by its position. The first
 * GALLERIES.length rows open the matching gallery through ActivityLauncher, and any later row
 * opens the store link.
 */
package welvabex.small.kitchen.ideas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the eight galleries and the store link.
 */
public class Dashboard extends AppCompatActivity implements AdapterView.OnItemClickListener {
	static final Class<?>[] GALLERIES = {Gallery115399.class, Gallery115400.class, Gallery115405.class,
			Gallery115406.class, Gallery115407.class, Gallery115408.class, Gallery115409.class, Gallery115411.class};
	/**
	 * Parallel to GALLERIES by index, with one extra title at the end for the store link, so both
	 * arrays must keep the same order.
	 */
	static final int[] TITLES = {R.string.Gallery115399_activity_title, R.string.Gallery115400_activity_title,
			R.string.Gallery115405_activity_title, R.string.Gallery115406_activity_title,
			R.string.Gallery115407_activity_title, R.string.Gallery115408_activity_title,
			R.string.Gallery115409_activity_title, R.string.Gallery115411_activity_title,
			R.string.Market172630_activity_title};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] entries = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			entries[i] = getString(TITLES[i]);
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With eight galleries and nine titles, positions 0 to 7 open a gallery (position 2 opens
		// Gallery115405), and position 8 runs the store intent directly.
		if (position < GALLERIES.length) {
			ActivityLauncher.launch(this, new Intent(this, GALLERIES[position]));
		} else {
			new Market172630().runIntent(this);
		}
	}
}
