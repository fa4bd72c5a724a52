/*
 * Fills a spinner's closed view and its drop-down list with the same kind of row, built by getRow
 * from the layout given at construction. Titles go to the ArrayAdapter base, so getItem and
 * getCount come from them, while the subtitle and image arrays are held here and read at the same
 * position.
 */
package com.velrorel.btpluginhidd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Spinner rows of an image, a title and a subtitle; the three arrays are read at the same
 * position.
 */
public final class ListenDevSpinnerAdapter extends ArrayAdapter<String> {
	private final Activity mAct;
	private final int mLayoutId;
	private final String[] mSubtitles;
	private final int[] mImages;

	public ListenDevSpinnerAdapter(Activity act, int layoutId, String[] titles, String[] subtitles, int[] images) {
		super(act, layoutId, titles);
		mAct = act;
		mLayoutId = layoutId;
		mSubtitles = subtitles;
		mImages = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, parent);
	}

	private View getRow(int position, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used; the image and subtitle
		// arrays must be at least as long as titles, because getCount counts titles and a shorter
		// array throws ArrayIndexOutOfBoundsException.
		View row = mAct.getLayoutInflater().inflate(mLayoutId, parent, false);
		((ImageView) row.findViewById(R.id.image)).setImageResource(mImages[position]);
		((TextView) row.findViewById(R.id.company)).setText(getItem(position));
		((TextView) row.findViewById(R.id.sub)).setText(mSubtitles[position]);
		return row;
	}
}
