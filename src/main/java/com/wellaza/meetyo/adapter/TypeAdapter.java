/*
 * Shows LableEntity labels as a list of checkboxes and tracks which ones the user ticks. Each
 * click writes the label's isChecked flag and adds the label to, or removes it from, a map keyed
 * by row position, which getWhichChecked exposes.
 */
package com.wellaza.meetyo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.wellaza.meetyo.R;
import com.wellaza.meetyo.entity.LableEntity;

import java.util.HashMap;
import java.util.List;

public class TypeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<LableEntity> type;
	/**
	 * Maps row positions to labels ticked by clicks. A label that starts with isChecked true is
	 * missing here until it is clicked off and on again.
	 */
	private HashMap<Integer, LableEntity> check;

	public TypeAdapter(List<LableEntity> type, Context ctx) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		check = new HashMap<Integer, LableEntity>();
	}

	public HashMap<Integer, LableEntity> getWhichChecked() {
		// Returns the live map, not a copy, so later clicks change what the caller holds.
		return check;
	}

	@Override
	public int getCount() {
		return type.size();
	}

	@Override
	public LableEntity getItem(int position) {
		return type.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.type_item, null);
			holder.cb = convertView.findViewById(R.id.lable_box);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LableEntity lableEntity = getItem(position);
		holder.cb.setText(lableEntity.lblName);
		// setChecked does not invoke the OnClickListener, so this only restores the box and leaves
		// the map unchanged.
		holder.cb.setChecked(lableEntity.isChecked);
		// A new listener is attached on every bind, replacing the one a recycled view carried from
		// its previous position.
		holder.cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					lableEntity.isChecked = true;
					check.put(position, lableEntity);
				} else {
					lableEntity.isChecked = false;
					check.remove(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private CheckBox cb;
	}
}
