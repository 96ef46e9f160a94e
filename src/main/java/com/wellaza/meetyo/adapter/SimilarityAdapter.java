/*
 * Shows users as rows with a similarity percentage, age, gender-styled nickname, points, signature
 * and small avatar. getView recycles rows through a ViewHolder, and upData swaps in a new list and
 * redraws. Avatars are taken from catchMap by path_small. Otherwise the path, the view and the map
 * are passed to ToolsUtil.loadBitmap.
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

import com.wellaza.meetyo.R;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.ToolsUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimilarityAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<UserEntity> list;
	/**
	 * Bitmap cache shared by all rows for the adapter's lifetime and keyed by path_small values.
	 * Nothing in this class removes entries.
	 */
	private Map<String, Bitmap> catchMap = new HashMap<String, Bitmap>();
	
	public SimilarityAdapter(Context context, List<UserEntity> list) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	
	
	public void upData(List<UserEntity> list) {
		// Keeps the caller's list reference, so changes the caller makes later show on the next
		// redraw.
		this.list = list;
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.xiangsi_item, null);
			holder.age = convertView.findViewById(R.id.xiangsi_item_age);
			holder.similarNum = convertView.findViewById(R.id.xiangsi_item_similar);
			holder.icon = convertView.findViewById(R.id.xiangsi_item_pic);
			holder.nickName = convertView.findViewById(R.id.xiangsi_item_nickname);
			holder.shuoshuo = convertView.findViewById(R.id.xiangsi_item_shuoshuo);
			holder.point = convertView.findViewById(R.id.xiangsi_item_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserEntity user = getItem(position);
		// A similar value of 85 is shown as "85%".
		holder.similarNum.setText(user.similar + "%");
		
		// If the birthday does not parse, the age is left blank.
		try {
			// calcAge may throw ParseException for the birthday string. The suffix is appended to
			// the age it returns.
			holder.age.setText(ToolsUtil.calcAge(user.birthday) + "岁");
		} catch (ParseException e) {
			e.printStackTrace();
			holder.age.setText("");
		}
		// Any gender other than "1", including null, is styled as "2".
		if ("1".equals(user.gender)) {
			ToolsUtil.setGender("1", context, holder.nickName);
		} else {
			ToolsUtil.setGender("2", context, holder.nickName);
		}
		
		holder.nickName.setText(user.nickname);
		holder.point.setText(user.point);
		// The placeholder goes in first, so a recycled row shows the default image until this
		// user's bitmap is set.
		holder.icon.setImageResource(R.drawable.qianse2);
		holder.icon.setTag(user.path_small);
		
		// When the value is "保密", the signature is left blank.
		if (!user.getPorp().get("qm").equals("保密")) {
			holder.shuoshuo.setText(user.getPorp().get("qm")
					.toString());
		} else {
			holder.shuoshuo.setText("");
		}
		// The isEmpty test only skips the lookup. The get result alone decides between the cached
		// bitmap and a load.
		if (!(catchMap.isEmpty()) && catchMap.get(user.path_small)!=null) {
			holder.icon.setImageBitmap(catchMap.get(user.path_small));
		} else {
			ToolsUtil.loadBitmap(user.path_small, holder.icon, catchMap);
		}
		
		return convertView;
	}

	public class ViewHolder {
		private TextView age;
		private TextView similarNum;
		private ImageView icon;
		private TextView nickName;
		private TextView shuoshuo;
		private TextView point;
	}
}
