/*
 * Opens each gallery's thumbnail screen under Robolectric and checks five things: the grid's size
 * and column count, that thumbnails show decoded asset pixels and then come from the cache, that
 * taps open the viewer at the right position, that a late decode does not replace a newer image,
 * and that GridSpacingDecoration spreads gaps evenly. Background decoding is driven by hand
 * through the Photos helper.
 */
package welvabex.small.kitchen.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {
	private Photos photos;

	@Before
	public void holdBackgroundTasks() {
		// Each test gets a fresh Photos, whose pending tasks the tests run with finishTasks or
		// runTask.
		photos = new Photos();
	}

	private static RecyclerView grid(AndromoActivity gallery) {
		return (RecyclerView) gallery.findViewById(R.id.recycler);
	}

	@Test
	public void eachGridShowsASquareCellPerIndexEntryInColumnsFromTheDisplay() {
		for (Class<?> galleryClass : Dashboard.GALLERIES) {
			AndromoActivity gallery = Robolectric.buildActivity(galleryClass.asSubclass(AndromoActivity.class)).setup().visible().get();
			RecyclerView grid = grid(gallery);
			int width = gallery.getWindowManager().getDefaultDisplay().getWidth();
			int height = gallery.getWindowManager().getDefaultDisplay().getHeight();
			// Cells target a third of the shorter side: a 320 by 470 display gives 320/3 = 106,
			// then ceil(320/106.0) = 4 columns of 80 pixels.
			int columns = (int) Math.ceil(width / (double) (Math.min(width, height) / 3));

			// One cell for each entry in the gallery's index files array.
			assertEquals(Photos.array(galleryClass, "_photo_index_files").length, grid.getAdapter().getItemCount());
			assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
			for (int k = 0; k < grid.getAdapter().getItemCount(); k++) {
				ImageView thumbnail = (ImageView) grid.findViewHolderForAdapterPosition(k).itemView.findViewById(R.id.thumbnail);
				assertEquals(width / columns, thumbnail.getLayoutParams().width);
				assertEquals(width / columns, thumbnail.getLayoutParams().height);
			}
		}
	}

	@Test
	public void eachThumbnailIsDecodedFromItsAssetAndThenServedFromTheCache() throws Exception {
		for (Class<?> galleryClass : Dashboard.GALLERIES) {
			AndromoActivity gallery = Robolectric.buildActivity(galleryClass.asSubclass(AndromoActivity.class)).setup().visible().get();
			// Finishes the pending decodes so that every visible thumbnail holds its bitmap before
			// pixels are compared.
			photos.finishTasks();
			RecyclerView grid = grid(gallery);
			String[] files = Photos.array(galleryClass, "_photo_index_files");

			for (int k = 0; k < files.length; k++) {
				ImageView thumbnail = (ImageView) grid.findViewHolderForAdapterPosition(k).itemView.findViewById(R.id.thumbnail);
				Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
				// The centre pixel ties the shown bitmap to its asset file in the gallery's
				// folder.
				assertEquals(Photos.assetPixel(Photos.folder(galleryClass) + files[k]), Photos.centrePixel(shown));

				RecyclerView.ViewHolder again = grid.getAdapter().createViewHolder(grid, 0);
				grid.getAdapter().bindViewHolder(again, k);
				ImageView second = (ImageView) again.itemView.findViewById(R.id.thumbnail);
				// Binding the same position into a new holder must hit the cache: the same
				// drawable object, with the new view's tag left null.
				assertSame(thumbnail.getDrawable(), second.getDrawable());
				assertNull(second.getTag());
			}
		}
	}

	@Test
	public void tappingACellOpensItsViewerAtThatPosition() {
		for (Class<?> galleryClass : Dashboard.GALLERIES) {
			AndromoActivity gallery = Robolectric.buildActivity(galleryClass.asSubclass(AndromoActivity.class)).setup().visible().get();
			RecyclerView grid = grid(gallery);

			for (int k = 0; k < grid.getAdapter().getItemCount(); k++) {
				grid.findViewHolderForAdapterPosition(k).itemView.performClick();
				Intent opened = shadowOf(gallery).getNextStartedActivity();
				assertEquals(galleryClass.getName() + "_Content", opened.getComponent().getClassName());
				// The viewer class is the gallery's name plus _Content, and index_position carries
				// the tapped index.
				assertEquals(k, opened.getIntExtra("index_position", -1));
			}
		}
	}

	@Test
	public void aViewReboundBeforeItsTaskEndsKeepsTheNewerImage() throws Exception {
		Gallery115399 gallery = Robolectric.setupActivity(Gallery115399.class);
		RecyclerView grid = grid(gallery);
		assertEquals(3, photos.pendingTasks.size());
		// Runs the second pending task before the first, then rebinds cell 0 to position 1 while
		// the first task is still pending.
		photos.runTask(1);

		RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(0);
		grid.getAdapter().bindViewHolder(cell, 1);
		// The first task's late result must not replace photo2.jpg on the rebound cell.
		photos.runTask(0);

		ImageView thumbnail = (ImageView) cell.itemView.findViewById(R.id.thumbnail);
		assertEquals(Photos.assetPixel(Photos.folder(Gallery115399.class) + "photo2.jpg"), Photos.shownPixel(thumbnail));
	}

	@Test
	public void spacingIsEvenBetweenCellsAndNoneAtTheOuterEdges() {
		Gallery115399 gallery = Robolectric.setupActivity(Gallery115399.class);
		// Five plain cells in three columns, laid out at 300 by 300, form rows 0-2 and 3-4, which
		// is enough to check both inner gaps, the outer edges and the second row's top.
		final int columns = 3;
		int spacing = Math.round(2 * gallery.getResources().getDisplayMetrics().density);
		RecyclerView grid = new RecyclerView(gallery);
		grid.setLayoutManager(new GridLayoutManager(gallery, columns));
		grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
				return new RecyclerView.ViewHolder(new android.view.View(parent.getContext())) { };
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

			@Override
			public int getItemCount() {
				return 5;
			}
		});
		grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 300, 300);
		GridSpacingDecoration decoration = new GridSpacingDecoration(gallery);

		Rect[] offsets = new Rect[grid.getChildCount()];
		for (int k = 0; k < offsets.length; k++) {
			offsets[k] = new Rect();
			decoration.getItemOffsets(offsets[k], grid.getChildAt(k), grid, new RecyclerView.State());
		}
		assertEquals(5, offsets.length);
		assertEquals(0, offsets[0].left);
		// A cell's right offset and its neighbour's left offset together must equal one full
		// spacing.
		assertEquals(spacing, offsets[0].right + offsets[1].left);
		assertEquals(spacing, offsets[1].right + offsets[2].left);
		assertEquals(0, offsets[2].right);
		assertEquals(0, offsets[2].top);
		// Only cells after the first row get the top gap.
		assertEquals(spacing, offsets[3].top);
	}
}
