/*
 * Shows files as list rows with the file name and, where the layout has the field, a readable
 * size. When the inherited search results are set, getCount, getItem and getItemId read them
 * instead of the files list, and addAll clears them before appending. On tablets each row has a
 * menu arrow, and the row whose menu is open is tracked in selectedIndex. Taps on rows and arrows
 * are reported to the Context, which must implement ListMenuListener.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseAdapter;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.models.platform.MFFile;

import java.util.List;

public class FilesAdapter extends MFBaseAdapter {
	private List<MFFile> files;
	private static final int SELECTED_NONE = -1;
	/**
	 * Position of the row whose menu is open, or SELECTED_NONE (-1) when no menu is open.
	 */
	private int selectedIndex = SELECTED_NONE;

	public FilesAdapter(Context context, List<MFFile> files) {
		super();
		this.context = context;
		this.files = files;
		// The cast throws ClassCastException when the Context does not implement ListMenuListener.
		this.mListener = (ListMenuListener) context;
	}

	public void add(MFFile file) {
		files.add(file);
	}

	public void remove(MFFile file) {
		files.remove(file);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A non-null view from the base adapter is returned unchanged, which skips the file
		// binding below.
		View rowView = super.getView(position, convertView, parent);
		if (rowView != null) {
			return rowView;
		}

		rowView = convertView;
		// A row is inflated only when no recycled view is given; the fields below are then rebound
		// for this position.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_files_row, parent, false);
		}

		rowView.findViewById(R.id.rowContainer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.onItemClick(files.get(position));
					}
				});

		TextView textViewFirstColumnFirstRow = (TextView) rowView
				.findViewById(R.id.textViewFirstColumnFirstRow);
		TextView textViewFourthColumnSecondRow = (TextView) rowView
				.findViewById(R.id.textViewFourthColumnSecondRow);
		
		// The menu arrow exists only when the is_tablet resource is true; phone rows skip this
		// block.
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			final ImageView imageViewMenu = (ImageView) rowView
					.findViewById(R.id.imageViewMenu);

			if (position != selectedIndex) {
				imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
				imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
			} else {
				imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
				imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
			}

			imageViewMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView imageView = ((ImageView) v);
					// Tapping the open row's arrow closes it; tapping another row's arrow moves
					// the open menu to that row.
					if (position == selectedIndex) {
						selectedIndex = SELECTED_NONE;
						
						imageView.setBackgroundColor(context.getResources().getColor(R.color.pink));
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
						
						mListener.onMenuClickCloseModel(files.get(position));
					} else {
						// notifyDataSetChanged runs before the tapped view is restyled; because
						// selectedIndex is already updated, the redraw paints the former open row
						// closed and this row open.
						selectedIndex = position;
						notifyDataSetChanged();
						
						imageView.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
						
						mListener.onMenuClickOpenModel(files.get(position));
					}
				}
			});
		}

		textViewFirstColumnFirstRow.setText(files.get(position).getFilename());
		
		// The size is shown only by layouts that contain this field, formatted by
		// CommonHelper.readableFileSize.
		if (textViewFourthColumnSecondRow != null)
			textViewFourthColumnSecondRow.setText(CommonHelper.getInstance().readableFileSize(files.get(position).getSize()));
		
		return rowView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addAll(List results) {
		// Clearing the search first makes getCount and getItem read the full files list again,
		// which includes the new entries.
		eraseSearchResult();

		files.addAll(results);
	}

	@Override
	public void removeAll() {
		files.clear();
	}

	@Override
	public long getItemId(int position) {
		// While a search is active, positions index the search results and ids come from
		// getObjectID.
		if (searchResults != null) {
			return searchResults.get(position).getObjectID();
		}

		return files.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		if (searchResults != null) {
			return searchResults.get(position);
		}

		return files.get(position);
	}

	@Override
	public int getCount() {
		if (searchResults != null) {
			return searchResults.size();
		}

		return files.size();
	}

	@Override
	public void resetSelection() {
		// Clears the base selection state and the open menu, then redraws so that every arrow
		// shows the closed look.
		super.resetSelection();
		selectedIndex = SELECTED_NONE;
		notifyDataSetChanged();
	}

}
