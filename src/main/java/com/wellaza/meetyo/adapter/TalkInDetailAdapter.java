/*
 * Lists reply entries with the author's nickname, reply time, text and head icon, recycling rows
 * through a ViewHolder. An icon is taken from catchBit when one is stored under the entry's img
 * value. Otherwise it is requested through ToolsUtil.loadBitmap with the current user's urlHttp
 * prefixed to img, passing the same map.
 */
package com.wellaza.meetyo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.R;
import com.wellaza.meetyo.entity.ReplyEntity;
import com.wellaza.meetyo.tools.ToolsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkInDetailAdapter extends BaseAdapter {
	private Context context;
	private List<ReplyEntity> list;
	private LayoutInflater inflater;
	/**
	 * Bitmap cache shared by all rows for the adapter's lifetime. The lookup in getView uses the
	 * bare img value as its key.
	 */
	private Map<String, Bitmap> catchBit = new HashMap<String, Bitmap>();

	public TalkInDetailAdapter(Context context, List<ReplyEntity> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ReplyEntity getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.talk_in_detail_item, null);
			holder.content = convertView
					.findViewById(R.id.talk_in_detail_content);
			holder.time = convertView
					.findViewById(R.id.talk_in_detail_time);
			holder.nickName = convertView
					.findViewById(R.id.talk_in_detail_nickname);
			holder.headIcon = convertView
					.findViewById(R.id.talk_in_detail_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReplyEntity re = getItem(position);
		// The tag and placeholder are set before any bitmap, so a recycled icon starts from the
		// default image.
		holder.headIcon.setTag(re.img);
		holder.headIcon
				.setImageResource(R.drawable.qianse2);
		if (!(catchBit.isEmpty()) && catchBit.get(re.img) != null) {
			holder.headIcon.setImageBitmap(catchBit.get(re.img));
		} else {
			// The address is urlHttp from the logged-in user's entity followed by the reply's img
			// path, so App must already hold a user entity when rows are drawn.
			ToolsUtil.loadBitmap(App.getInstance().getUserEntity().urlHttp + re.img, holder.headIcon,
					catchBit);
		}
		System.out.println(App.getInstance().getUserEntity().urlHttp + re.img);
		holder.time.setText(re.replyDT);
		holder.nickName.setText(re.fromNKName);
		holder.content.setText(re.desc_);
		return convertView;
	}

	private class ViewHolder {
		private TextView content;
		private TextView time;
		private TextView nickName;
		private ImageView headIcon;
	}
}
