/*
 * Shows one post ("speech") with its author, text, time, like count and reply count, and lists its
 * replies in a pull-to-refresh list. The post comes from the intent extra "entity". That extra is
 * either a UserEntity, whose last speech is read from a map, or an SSEntity read through its
 * fields. onCreate runs initView before initDate, because initDate writes into the views that
 * initView looks up and replaces the right-button listener that initView sets. The speechID and
 * hasPoint fields, filled by initDate, drive the like toggle and the pull-down reload. The reply
 * list is shared between the adapter and the send and reload handlers.
 */
package com.wellaza.meetyo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.adapter.TalkInDetailAdapter;
import com.wellaza.meetyo.entity.ReplyEntity;
import com.wellaza.meetyo.entity.SSEntity;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkInDetailActivity extends BaseActivity{
	
	private TalkInDetailAdapter adapter;
	
	private PullToRefreshListView listView;
	private  TextView nickName;
	private  TextView time;
	private TextView zanNum;
	private  TextView plNum;
	private  TextView content;
	private  ImageView headIcon,zanIcon;
	/**
	 * The author whose last speech is shown. It is null when the extra is an SSEntity, and then
	 * ssEntity holds the post instead.
	 */
	private UserEntity entity;
	
	private String speechID;
	
	/**
	 * Holds "1" when the current user has liked the post. The like handler flips it between "1"
	 * and "0" after each accepted request.
	 */
	private String hasPoint;
	private InputMethodManager manager;
	private SSEntity ssEntity;//说说实体
	/**
	 * initDate replaces this list with the one taken from the extra and then builds the adapter on
	 * it. Later add and clear calls therefore change the adapter's rows, as long as the field is
	 * not reassigned.
	 */
	private List<ReplyEntity> list=new ArrayList<ReplyEntity>();
	
	private Button send ;
	private EditText pl_content;
	private int position;
	
	private int flag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_in_detail);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//软件盘默认隐藏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		// Must come before initDate, which writes into the views found here.
		initView();
		
		initDate();
	}

	private void initDate() {
		// If the extra is an SSEntity, the cast throws ClassCastException, and the catch reads it
		// as an SSEntity instead.
		try{
			entity=(UserEntity) getIntent().getSerializableExtra("entity");
		}catch(Exception e){
			ssEntity=(SSEntity) getIntent().getSerializableExtra("entity");
		}
		
		// With no usable extra at all, both fields stay null, so the screen shows a toast and
		// closes before any view is filled.
		if(entity==null){
			flag=1;
			ssEntity=(SSEntity) getIntent().getSerializableExtra("entity");
			if(ssEntity==null){
				ToolsUtil.showToast(context, "加载错误，请重试");
				finish();
				return;
			}
		}
		
		if(entity!=null){
			TextView rt=findViewById(R.id.text_right);
			rt.setVisibility(View.VISIBLE);
			rt.setText("更多");
			// Replaces the empty right-button listener set in initView. The "more" button opens
			// EditShuoShuo with who=1 and the author's user name and nickname, then closes this
			// screen.
			findViewById(R.id.rl_right).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(TalkInDetailActivity.this,EditShuoShuo.class);
					i.putExtra("who", 1).putExtra("userName", entity.userName).putExtra("nickName", entity.nickname);
					context.startActivity(i);
					finish();
				}
			});
			
			// The current user's own head picture is loaded from the local file named after the
			// user name. Any other author's picture comes from path_small.
			if(app.getUserEntity().userName.equals(entity.userName)){
				app.getImageLoader().displayImage("file:///sdcard/MeetYo/userHead/"+app.getUserEntity().userName+".png", headIcon);
			}else
				app.getImageLoader().displayImage(entity.path_small, headIcon);
			
			Map<String , Object> lastSpeech = entity.lastSpeech;
			
			// Concatenating with "" turns a missing map key into the text "null" instead of
			// throwing.
			content.setText(lastSpeech.get("content")+"");
			nickName.setText(entity.nickname+"");
			time.setText(lastSpeech.get("pubTime")+"");
			
			zanNum.setText(lastSpeech.get("point")+"");
			plNum.setText(lastSpeech.get("replyNum")+"");
			
			// The speech ID and like flag are cast to String, so a map value of another type would
			// throw ClassCastException here.
			speechID=(String) entity.lastSpeech.get("speechID");
			
			hasPoint = (String)entity.lastSpeech.get("hasPoint");
			System.out.println("hasPoint"+hasPoint);
			//评论
			list=(List<ReplyEntity>) entity.lastSpeech.get("replys");
			
		}else if(ssEntity!=null){
			
			// As in SSAdapter: the entry's own head picture, else the local file of the current user.
			if(ssEntity.userHead == null){
				app.getImageLoader().displayImage("file:///sdcard/MeetYo/userHead/"+app.getUserEntity().userName+".png", headIcon);
			}else
				app.getImageLoader().displayImage(Method.imgHeadUrl+ssEntity.userHead, headIcon);
			
			content.setText(ssEntity.content);
			nickName.setText(ssEntity.nickName);
			time.setText(ssEntity.time);
			zanNum.setText(ssEntity.point);
			plNum.setText(ssEntity.plNum);
			speechID=ssEntity.SpeechID;
			System.out.println(ssEntity.hasPoint);
			hasPoint=ssEntity.hasPoint;
			//评论
			list=ssEntity.getReplys();
		}
		// Only a liked post changes the icon; any other value keeps the layout's default icon.
		if("1".equals(hasPoint)){
			zanIcon.setImageResource(R.drawable.zan_red);
		}
		// On the first call the adapter is always null, so this builds it on the list chosen
		// above.
		if(adapter==null){
			adapter=new TalkInDetailAdapter(context, list);
			listView.setAdapter(adapter);
		}else
			adapter.notifyDataSetChanged();
		
	}

	private void initView() {
		TextView title = findViewById(R.id.pub_title);
		zanIcon=findViewById(R.id.zan_icon);
		title.setText("说说详情");
		listView=findViewById(R.id.ss_pl_listview);
		headIcon=findViewById(R.id.ss_head);
		nickName=findViewById(R.id.ss_nickName);
		time=findViewById(R.id.ss_time);
		content=findViewById(R.id.ss_content);
		zanNum=findViewById(R.id.ss_zanNum);
		plNum=findViewById(R.id.ss_plNum);
		
		findViewById(R.id.ss_zan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送点赞请求
				RequestParams p=new RequestParams();
				// Sends the post ID and the current user. The reply does not say whether the post
				// is now liked, so the new state is worked out locally from hasPoint.
				p.add("speechID", speechID);
				p.add("username", app.getUserEntity().userName);
				client.post(Method.zanSS(), p, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try{
							JSONObject jb=new JSONObject(new String(responseBody));
							String key = jb.getString("key");
							if("1".equals(key)){								
								
								// The count is adjusted from its displayed text. For example, "5"
								// with hasPoint "1" becomes "4" and hasPoint becomes "0", while
								// "5" with hasPoint "0" becomes "6".
								if("1".equals(hasPoint)){
									zanNum.setText((Integer.parseInt(zanNum.getText().toString())-1)+"");
									hasPoint="0";
									zanIcon.setImageResource(R.drawable.zan_shen);
									ToolsUtil.showToast(context, "取消点赞");
								}else{
									zanNum.setText((Integer.parseInt(zanNum.getText().toString())+1)+"");
									hasPoint="1";
									zanIcon.setImageResource(R.drawable.zan_red);
									ToolsUtil.showToast(context, "点赞成功");
								}
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				});
			}
		});
		
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		((ImageView)findViewById(R.id.iv_right)).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Left empty so the right button does nothing until initDate sets a listener for a
		// UserEntity post.
		findViewById(R.id.rl_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		send=findViewById(R.id.send_pl);
		pl_content=findViewById(R.id.pl_content);
		//发送评论
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams p = new RequestParams();
				
				// The reply goes to the post's author, named by toU: the entity's user name or the
				// SSEntity's createUser.
				if(entity!=null){
					p.add("speechID", entity.lastSpeech.get("speechID")+"");
					p.add("username", app.getUserEntity().userName);
					p.add("toU", entity.userName);
					p.add("reply", pl_content.getText().toString());
				}else if(ssEntity!=null){
					p.add("speechID", ssEntity.SpeechID);
					p.add("username", app.getUserEntity().userName);
					p.add("toU", ssEntity.createUser);
					p.add("reply", pl_content.getText().toString());
				}
				
				client.post(Method.replySS(), p,new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						// The progress dialog is shown on start and dismissed in onFinish,
						// whatever the outcome.
						pd.setMessage("正在发送");
						pd.show();
					}
					
					@Override
					public void onFinish() {
						pd.dismiss();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try{
							JSONObject jb = new JSONObject(new String(responseBody));
							String key=jb.getString("key");
							
							if("1".equals(key)){
								ToolsUtil.showToast(context, "发送成功");
								JSONObject ob=jb.getJSONObject("result");
								
								ReplyEntity entity = new ReplyEntity();
								entity.replyID=ob.getString("replyID");
								entity.speechID=ob.getString("speechID");
								entity.desc_=ob.getString("desc_");
								entity.replyDT=ob.getString("replyDT");
								entity.fromU=ob.getString("fromU");
								entity.toU=ob.getString("toU");
								entity.fromNKName=ob.getString("fromNKName");
								entity.img=ob.getString("img");
								entity.toNKName=ob.getString("toNKName");
								
								// The new reply goes to index 0 so it appears first, and the count
								// shows the list size. Three replies become four.
								list.add(0,entity);
								
								if(adapter==null){
									adapter=new TalkInDetailAdapter(context, list);
								}else
									adapter.notifyDataSetChanged();
								plNum.setText(list.size()+"");
								
								pl_content.setText("");
								
								//收回软键盘
								if(getWindow().getAttributes().softInputMode!=WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
									if(getCurrentFocus()!=null)
										manager.hideSoftInputFromWindow(TalkInDetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}else
								ToolsUtil.showToast(context, "发送失败");
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				});
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads the replies for speechID. Failure only shows a toast and leaves the
				// current list as it is.
				client.get(Method.checkSSReply(speechID), new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						pd.setMessage("正在加载请稍候");
						pd.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The old replies are dropped before parsing, so a body that fails to
						// parse leaves the list empty, and the rows and count show that.
						list.clear();
						if(adapter!=null)
							adapter.notifyDataSetChanged();
						plNum.setText(list.size()+"");
						try{
							JSONArray array=new JSONArray(new String(responseBody));
							// An empty array leaves the list cleared.
							if(array.length()!=0){
								// Each parsed reply goes in at index 0, so the order is reversed.
								// An array [a, b, c] becomes the list [c, b, a].
								for(int i=0;i<array.length();i++){
									JSONObject jb = array.getJSONObject(i);
									System.out.println(jb.toString());
									ReplyEntity entity = new ReplyEntity();
									entity.replyID=jb.getString("replyID");
									entity.speechID=jb.getString("speechID");
									entity.desc_=jb.getString("desc_");
									entity.replyDT=jb.getString("replyDT");
									entity.fromU=jb.getString("fromU");
									entity.toU=jb.getString("toU");
									entity.fromNKName=jb.getString("fromNKName");
									entity.img=jb.getString("img");
									entity.toNKName=jb.getString("toNKName");
									
									list.add(0, entity);
									
									// The count is rewritten after each item, so it ends at the
									// number of parsed replies.
									plNum.setText(list.size()+"");
								}
								if(adapter==null){
									adapter=new TalkInDetailAdapter(context, list);
								}else
									adapter.notifyDataSetChanged();
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFinish() {
						pd.dismiss();
						// Runs after success and failure alike, so the dialog closes and the pull
						// indicator stops in both cases.
						listView.onRefreshComplete();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads nothing; it only ends the refresh state so the indicator does not
				// stay visible.
				listView.onRefreshComplete();
			}
		});
	}
}
