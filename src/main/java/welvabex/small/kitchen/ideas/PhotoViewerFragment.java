/*
 * newInstance stores the path, title, caption and caption state in the arguments Bundle.
 * onCreateView reads them back to fill the page, loading the photo from ImageCache or through an
 * ImageLoadTask. setCaptionsShown keeps the Bundle in step with the panel, so a rebuilt view keeps
 * the current state.
 */
package welvabex.small.kitchen.ideas;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ASSET_PATH = "assetPath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_SHOWN = "captionsShown";

	/**
	 * Not kept in the arguments, so a fragment the system recreates has null here until
	 * onCreateView falls back to the shared instance.
	 */
	private ImageCache imageCache;
	private View captionPanel;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionsShown, ImageCache imageCache) {
		Bundle args = new Bundle();
		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_SHOWN, captionsShown);

		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		String assetPath = args.getString(ASSET_PATH);
		View view = inflater.inflate(R.layout.photo_viewer, container, false);

		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// The tag must be set before load, so that a task finishing later matches this path.
		photo.setTag(assetPath);
		if (imageCache == null) {
			imageCache = ImageCache.getInstance(getActivity());
		}
		BitmapDrawable drawable = imageCache.load(assetPath, new ImageLoadTask(photo, assetPath));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
		}

		((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
		captionPanel = view.findViewById(R.id.caption_panel);
		captionPanel.setVisibility(args.getBoolean(CAPTIONS_SHOWN) ? View.VISIBLE : View.GONE);

		// The whole page is registered, so a long press anywhere on it opens the activity's
		// context menu.
		getActivity().registerForContextMenu(view);
		return view;
	}

	/**
	 * Shows or hides the title and caption; force applies the state even when it is unchanged.
	 */
	public void setCaptionsShown(boolean shown, boolean force) {
		Bundle args = getArguments();
		if (!force && args.getBoolean(CAPTIONS_SHOWN) == shown) {
			return;
		}
		args.putBoolean(CAPTIONS_SHOWN, shown);
		// Before onCreateView the panel is null; the stored Bundle value is then applied when the
		// view is built.
		if (captionPanel != null) {
			captionPanel.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
}
