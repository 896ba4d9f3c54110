/*
 * Fills a TableLayout with name/value rows. Each row is inflated from a row layout. A RowHolder
 * stored as the row's tag caches the row's name and value TextViews, so later value updates skip
 * findViewById.
 */
package com.ixdafen.rxdrone.ui.widget.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixdafen.rxdrone.R;

public class MediaInfoTable {
	/**
	 * table and container always refer to the same TableLayout passed to the constructor.
	 */
	public TableLayout table;
	public ViewGroup container;
	private Context context;

	public MediaInfoTable(Context context, TableLayout container) {
		this.context = context;
		this.container = container;
		table = container;
	}

	public View addRow(String name, String value) {
		return inflateRow(R.layout.table_media_info_row2, name, value);
	}

	public View addRowWithLabelRes(int labelResId, String value) {
		return addRow(context.getString(labelResId), value);
	}

	public View inflateRow(int layoutResId, String name, String value) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The table is passed so the row gets its layout params, but attachToRoot is false, so the
		// row is added explicitly on the next lines.
		ViewGroup tableRow = (ViewGroup)inflater.inflate(layoutResId, table, false);
		setRowText(tableRow, name, value);
		table.addView(tableRow);
		return tableRow;
	}

	/**
	 * Creates the holder on first use and stores it as the tag. A row whose tag holds another type
	 * fails on the cast. A missing name or value view stays null, and the holder's setters then
	 * skip it.
	 */
	public RowHolder getRowHolder(View tableRow) {
		RowHolder holder = (RowHolder)tableRow.getTag();
		if (holder == null) {
			holder = new RowHolder();
			holder.nameView = (TextView)tableRow.findViewById(R.id.name);
			holder.valueView = (TextView)tableRow.findViewById(R.id.value);

			tableRow.setTag(holder);
		}
		return holder;
	}

	public void setRowText(View tableRow, String name, String value) {
		RowHolder holder = getRowHolder(tableRow);
		holder.setNameText(name);
		holder.setValueText(value);
	}

	public void setRowValue(View tableRow, String value) {
		RowHolder holder = getRowHolder(tableRow);
		holder.setValueText(value);
	}

	private static class RowHolder {
		public TextView nameView;
		public TextView valueView;

		public void setNameText(String text) {
			if (nameView != null)
				nameView.setText(text);
		}

		public void setValueText(String text) {
			if (valueView != null)
				valueView.setText(text);
		}
	}
}
