/*
 * Lists like records with two avatars, nicknames, a time and a circular bar showing the challenger
 * score out of 100, recycling rows through a ViewHolder. A delete mode, switched by del() and
 * reported by getFlag, shows a checkbox on each row. Clicking a box sets that entity's checked
 * flag, and outside the mode each bind clears all flags. Avatars come from the user's local head
 * file or from a catchBit cache keyed by urlHttp plus the path.
 */
package com.wellaza.meetyo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.R;
import com.wellaza.meetyo.entity.His_Who_BeaEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.wellaza.meetyo.view.CircleProgressBarView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhoLikeAdapter extends BaseAdapter {

	private Context context;
	private List<His_Who_BeaEntity> entities;
	private LayoutInflater inflater;
	/**
	 * Delete mode, read back by getFlag.
	 */
	private boolean delFlag = false;
	/**
	 * Cache shared by both avatars of every row, keyed by urlHttp plus the relative path.
	 */
	private Map<String, Bitmap> catchBit = new HashMap<String, Bitmap>();

	public WhoLikeAdapter(List<His_Who_BeaEntity> entities, Context ctx) {
		super();
		this.context = ctx;
		this.entities = entities;
		inflater = LayoutInflater.from(context);
	}

	public void del(boolean delFlag) {
		this.delFlag = delFlag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public His_Who_BeaEntity getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.history_who_like_item, null);
			holder.me = convertView
					.findViewById(R.id.his_like_me);
			holder.you = convertView
					.findViewById(R.id.his_like_you);
			holder.meN = convertView.findViewById(R.id.his_like_meN);
			holder.youN = convertView.findViewById(R.id.his_like_youN);
			holder.bar = convertView
					.findViewById(R.id.his_like_pro);
			holder.time = convertView.findViewById(R.id.his_like_time);
			holder.cb = convertView.findViewById(R.id.his_like_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		His_Who_BeaEntity entity = getItem(position);
		// The defaults are drawn before loading, so a recycled row starts without the previous
		// record's faces.
		holder.me.setImageResource(R.drawable.qianse2);
		holder.you.setImageResource(R.drawable.qianse2);
		holder.me.setTag(entity.challengeP);
		holder.you.setTag(entity.observeP);
		// The challenger avatar comes from the local head file when its path is the logged-in
		// user's own. The observed avatar is always taken from the cache or loaded.
		if(entity.challengeP.equals(App.getInstance().getUserEntity().path_nohttp)){
			App.getInstance().getImageLoader().displayImage("file:///sdcard/MeetYo/userHead/"+App.getInstance().getUserEntity().userName+".png", holder.me);
		}else{
			if (!catchBit.isEmpty() && catchBit.get(App.getInstance().getUserEntity().urlHttp + entity.challengeP) != null) {
				holder.me.setImageBitmap(catchBit.get(App.getInstance().getUserEntity().urlHttp + entity.challengeP));
			} else {
				ToolsUtil.loadBitmap(App.getInstance().getUserEntity().urlHttp
						+ entity.challengeP, holder.me, catchBit);
			}
		}
		
		if (!catchBit.isEmpty() && catchBit.get(App.getInstance().getUserEntity().urlHttp + entity.observeP) != null) {
			holder.you.setImageBitmap(catchBit.get(App.getInstance().getUserEntity().urlHttp + entity.observeP));
		} else {
			ToolsUtil.loadBitmap(App.getInstance().getUserEntity().urlHttp
					+ entity.observeP, holder.you, catchBit);
		}

		// With the max fixed at 100, challengeS acts as a percentage. "87.6" becomes progress 87
		// because the cast truncates, and a non-numeric score throws NumberFormatException.
		holder.bar.setMax(100);
		double s = Double.valueOf(entity.challengeS);
		holder.bar.setProgress((int) s);
		holder.meN.setText(entity.challengeNKName);
		holder.youN.setText(entity.observeNKName);
		holder.time.setText(entity.pkTime);
		// setChecked does not fire the OnClickListener, so this only restores the box from the
		// entity's flag.
		holder.cb.setChecked(entity.checked);
		if (!delFlag) {
			// Clearing on every bind means turning delete mode off discards the selection.
			for (int i = 0; i < entities.size(); i++) {
				entities.get(i).checked = false;
			}
			// The checkbox itself is hidden here, not a surrounding container.
			holder.cb.setVisibility(View.GONE);
		} else {
			holder.cb.setVisibility(View.VISIBLE);
			setChoose(holder, position);
		}
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView me;
		private CircleImageView you;
		private TextView meN;
		private TextView youN;
		private CircleProgressBarView bar;
		private TextView time;
		private CheckBox cb;
	}

	/**
	 * The listener copies the box's post-click state into the entity at the position captured when
	 * it was attached.
	 */
	private void setChoose(final ViewHolder holder, final int position) {
		holder.cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder.cb.isChecked()) {
					getItem(position).checked = true;
				} else {
					getItem(position).checked = false;
				}
			}
		});
	}

	public boolean getFlag() {
		return delFlag;
	}
}
