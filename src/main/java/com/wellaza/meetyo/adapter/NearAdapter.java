package com.wellaza.meetyo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.R;
import com.wellaza.meetyo.entity.UserEntity;

import java.util.List;

/**
 * 附近的人：每格一个头像和昵称
 */
public class NearAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserEntity> list;

	public NearAdapter(Context context, List<UserEntity> list) {
		super();
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * 换成传入的列表（调用方传的是完整列表）
	 */
	public void upData(List<UserEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 最后一个人，列表为空时为null
	 */
	public UserEntity getLastEntity() {
		if (list.isEmpty()) {
			return null;
		}
		return list.get(list.size() - 1);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserEntity getItem(int position) {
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
			convertView = inflater.inflate(R.layout.near_item, parent, false);
			holder.head = convertView.findViewById(R.id.near_item_head);
			holder.nickName = convertView.findViewById(R.id.near_item_nickname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserEntity user = getItem(position);
		holder.nickName.setText(user.nickname);
		App.getInstance().getImageLoader().displayImage(user.path_small, holder.head);
		return convertView;
	}

	public class ViewHolder {
		private ImageView head;
		private TextView nickName;
	}
}
