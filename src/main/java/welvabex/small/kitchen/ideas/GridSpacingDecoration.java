/*
 * Item offsets for a GridLayoutManager grid: a density-scaled gap is split between neighbouring
 * columns and added above every row after the first.
 */
package welvabex.small.kitchen.ideas;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a grid, none at its outer edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public GridSpacingDecoration(Context context) {
		spacing = Math.round(2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
		int column = position % spanCount;

		// With spacing 2 and 3 columns, the left/right pairs are 0/2, 0/1 and 1/0, so each inner
		// gap sums to 2 and the outer edges get 0.
		outRect.left = column * spacing / spanCount;
		outRect.right = spacing - (column + 1) * spacing / spanCount;
		outRect.top = position >= spanCount ? spacing : 0;
	}
}
