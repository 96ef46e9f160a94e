/*
 * Binds SSEntity posts to list rows: getView recycles row views through a ViewHolder, fills the
 * text fields, loads the poster's head image and shows or hides a delete checkbox area. An edit
 * flag, set by isEdit or setEdit, makes that area visible. In edit mode, clicking a row's box
 * writes that entity's isDele flag, and getChoosed later collects the SpeechIDs of the flagged
 * posts. Outside edit mode, every bind clears all isDele flags.
 */
package com.wellaza.meetyo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.R;
import com.wellaza.meetyo.entity.SSEntity;

import java.util.List;

public class SSAdapter extends BaseAdapter {

	private List<SSEntity> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Edit mode. isEdit(boolean) and setEdit(boolean) both set it and redraw, and getDel reads it
	 * back.
	 */
	private boolean isEdit =false;
	public SSAdapter(List<SSEntity> list,Context ctx){
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	public void removeItem(){
		
	}
	@Override
	public SSEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id refers to a different post once the list is reordered
		// or shortened.
		return position;
	}

	public void isEdit(boolean is){
		isEdit = is;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_shuoshuo, null);
			holder.content = convertView.findViewById(R.id.ss_content);
			holder.time = convertView.findViewById(R.id.ss_time);
			holder.nickName = convertView.findViewById(R.id.ss_nickName);
			holder.zanNum = convertView.findViewById(R.id.ss_zanNum);
			holder.plNum = convertView.findViewById(R.id.ss_plNum);
			holder.head = convertView.findViewById(R.id.ss_head);
			holder.ss_dele = convertView.findViewById(R.id.ss_dele);
			holder.ss_check = convertView.findViewById(R.id.ss_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SSEntity ssEntity = getItem(position);
		holder.content.setText(ssEntity.content);
		holder.nickName.setText(ssEntity.nickName);
		holder.plNum.setText(ssEntity.plNum);
		holder.time.setText(ssEntity.time);
		holder.zanNum.setText(ssEntity.point);
		if(ssEntity.userHead == null){
			// no remote head image: use the locally cached one of the current user
			App.getInstance().getImageLoader().displayImage("file:///sdcard/MeetYo/userHead/"+App.getInstance().getUserEntity().userName+".png", holder.head);
		}else{
			App.getInstance().getImageLoader().displayImage(Method.imgHeadUrl+ssEntity.userHead, holder.head);
		}
		// setChecked does not fire the OnClickListener, so restoring the box from isDele leaves
		// the entity unchanged.
		holder.ss_check.setChecked(ssEntity.isDele);
		if (!isEdit) {
			// Every bind outside edit mode clears all flags, so leaving edit mode drops the whole
			// selection and getChoosed returns null after the next redraw.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).isDele = false;
			}
			holder.ss_dele.setVisibility(View.GONE);
		}else{
			holder.ss_dele.setVisibility(View.VISIBLE);
			// The click listener is attached only in edit mode, when the box's container is
			// visible.
			setChoose(holder,position);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView content;
		private TextView time;
		private TextView nickName;
		private TextView zanNum;
		private TextView plNum;
		private ImageView head;
		private LinearLayout ss_dele;
		private CheckBox ss_check;
	}
	
	/**
	 * position is captured as final, so the listener updates the entity bound when it was
	 * attached. Binding a recycled row again in edit mode replaces the listener.
	 */
	private void setChoose(final ViewHolder holder,final int position){
		holder.ss_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(holder.ss_check.isChecked()){
					getItem(position).isDele = true;
				}else{
					getItem(position).isDele = false;
				}
			}
		});
	}
	
	// comma-prefixed ids of all items marked for deletion, or null if none
	public String getChoosed(){
		String ss = null;
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isDele){
				// With SpeechIDs 5 and 9 flagged, ss goes from null to ",5" and then to ",5,9".
				ss = (ss == null ? "" : ss)+","+list.get(i).SpeechID;
			}
		}
		return ss;
	}
	
	public boolean getDel(){
		return isEdit;
	}
	
	public void setEdit(boolean isEdit){
		this.isEdit = isEdit;
		this.notifyDataSetChanged();
	}
}
