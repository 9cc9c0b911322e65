/*
 * A ViewPager that layouts can inflate through its Context-and-AttributeSet constructor, with a
 * package-visible currentView field.
 */
package welvabex.small.kitchen.ideas;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager.
 */
public class PhotoViewPager extends ViewPager {
	View currentView;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
