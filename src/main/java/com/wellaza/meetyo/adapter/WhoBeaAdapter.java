/*
 * Lists challenge records. Each row pairs a challenger and an observed user with avatars,
 * nicknames, scores, a time and a horizontal bar that splits the two scores. A delete mode,
 * switched by del() and reported by getFlag, shows a checkbox area whose clicks write each
 * entity's checked flag. Outside that mode, every bind clears all checked flags. The challenger
 * avatar comes from the user's local head file when its path matches the user's own. Other avatars
 * come from catchBit or ToolsUtil.loadBitmap, keyed by urlHttp plus the path.
 */
package com.wellaza.meetyo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.R;
import com.wellaza.meetyo.entity.His_Who_BeaEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.wellaza.meetyo.view.HorizontalProBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhoBeaAdapter extends BaseAdapter {

	private Context context;
	private List<His_Who_BeaEntity> entities;
	private LayoutInflater inflater;
	/**
	 * Delete mode. When false, the checkbox area is hidden and the selections are cleared on each
	 * bind.
	 */
	private boolean delFlag = false;
	/**
	 * Bitmap cache shared by both avatars of every row and keyed by the full urlHttp-prefixed
	 * address.
	 */
	private Map<String, Bitmap> catchBit = new HashMap<String, Bitmap>();
	
	public WhoBeaAdapter(List<His_Who_BeaEntity> entities,Context ctx) {
		super();
		this.context = ctx;
		this.entities = entities;
		inflater = LayoutInflater.from(context);
	}
	

	public void upDate(List<His_Who_BeaEntity> entities){
		// Keeps the caller's list reference, then redraws.
		this.entities = entities;
		notifyDataSetChanged();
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

	public boolean getFlag() {
		return delFlag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.history_who_bea_item, null);
			holder.me = convertView
					.findViewById(R.id.his_beame);
			holder.you = convertView
					.findViewById(R.id.his_beayou);
			holder.meN = convertView.findViewById(R.id.his_beameN);
			holder.youN = convertView.findViewById(R.id.his_beayouN);
			holder.time = convertView.findViewById(R.id.his_bea_time);
			holder.meS = convertView.findViewById(R.id.his_beameS);
			holder.youS = convertView.findViewById(R.id.his_beayouS);
			holder.cb = convertView.findViewById(R.id.his_beacheck);
			holder.beall = convertView
					.findViewById(R.id.his_bea_ll);
			holder.probar = convertView
					.findViewById(R.id.his_beapro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		His_Who_BeaEntity entity = getItem(position);
		// The tags carry the relative paths. The placeholders are set before any image, so
		// recycled rows start with the default avatar.
		holder.me.setTag(entity.challengeP);
		holder.you.setTag(entity.observeP);
		holder.me.setImageResource(R.drawable.qianse2);
		holder.you.setImageResource(R.drawable.qianse2);
		// Only the challenger side is compared with the logged-in user's path_nohttp. The observed
		// avatar always goes through the cache or the loader.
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
		holder.probar.setNoNum();
		// Both scores must parse as doubles, or a NumberFormatException is thrown. The bar's max
		// is their summed value truncated, and the progress is the challenger score truncated. For
		// example, "30.5" and "19.5" give max 50 and progress 30, so the challenger fills 60%.
		int max = (int) (Double.parseDouble(entity.challengeS) + Double
				.parseDouble(entity.observeS));
		holder.probar.setMax(max);
		holder.probar.setProgress((int) Double.parseDouble(entity.challengeS));

		holder.meS.setText(entity.challengeS);
		holder.youS.setText(entity.observeS);
		holder.meN.setText(entity.challengeNKName);
		holder.youN.setText(entity.observeNKName);
		holder.time.setText(entity.pkTime);
		// setChecked does not fire the listener, so this only mirrors the entity's flag on the
		// box.
		holder.cb.setChecked(entity.checked);
		if (!delFlag) {
			// Clearing on every bind means leaving delete mode drops every selection.
			for (int i = 0; i < entities.size(); i++) {
				entities.get(i).checked = false;
			}
			holder.beall.setVisibility(View.GONE);
		} else {
			holder.beall.setVisibility(View.VISIBLE);
			// The listener is attached only in delete mode and is bound to this row's position.
			setChoose(holder, position);
		}
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView me;
		private CircleImageView you;
		private TextView meS;
		private TextView youS;
		private TextView meN;
		private TextView youN;
		private TextView time;
		private CheckBox cb;
		private LinearLayout beall;
		private HorizontalProBar probar;
	}

	/**
	 * The box has already toggled when onClick runs, so its new state is copied into the entity at
	 * the captured position.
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

}
