/*
 * ArrayAdapter that turns FileItem entries into list rows from a given layout, reusing recycled
 * rows and filling in name, summary, date and an icon looked up by drawable name. It keeps the
 * same list it hands to the superclass, so the rows it renders match the superclass's count.
 */
package com.sybebex.pmanagerinfo.fileexplorer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybebex.pmanagerinfo.R;

import java.util.List;

public class FileItemAdapter extends ArrayAdapter {
	private final Context context;
	private final int layoutResourceId;
	private final List<FileItem> data;


	/**
	 * The raw list is stored as List<FileItem>; any element that is not a FileItem fails with
	 * ClassCastException only when it is read.
	 */
	public FileItemAdapter(final Context context, final int layoutResourceId, final List items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = items;
	}

	/**
	 * Indexes the shared list directly; an out-of-range position throws IndexOutOfBoundsException.
	 */
	public FileItem getItemAt(int position) {
		return data.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		// A row is inflated only when no recycled view is offered; otherwise the recycled row's
		// views are overwritten.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, null);
		}

		final FileItem itemData = data.get(position);
		if (itemData != null) {

			final TextView titleView = (TextView) row.findViewById(R.id.TextView01);
			final TextView summaryView = (TextView) row.findViewById(R.id.TextView02);
			final TextView dateView = (TextView) row.findViewById(R.id.TextViewDate);
			final ImageView imageView = (ImageView) row.findViewById(R.id.fd_Icon1);
			// The icon is resolved by name at runtime: iconName "folder" gives "drawable/folder".
			// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
			// Resources.NotFoundException.
			final String uri = "drawable/" + itemData.getIconName();
			final int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
			Drawable image = context.getResources().getDrawable(imageResource);
			imageView.setImageDrawable(image);

			// Each text view is set only if the layout contains it.
			if (titleView != null) {
				titleView.setText(itemData.getName());
			}

			if (summaryView != null) {
				summaryView.setText(itemData.getSummary());
			}

			if (dateView != null) {
				dateView.setText(itemData.getDate());
			}

		}

		return row;
	}
}
