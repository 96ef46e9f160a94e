/*
 * Shows a paged list of short posts for either the logged-in user or another user, and on the own
 * list lets the user publish new posts and delete marked ones. onCreate binds the views and click
 * handlers, reads the intent to decide whose posts to load, fetches the first page, then attaches
 * the list's item-click and pull listeners. The list, adapter and page counter are shared by every
 * request handler: pulling down resets page to 1 and reloads, pulling up appends the next page,
 * publishing inserts at the top and deleting removes the entries the server confirmed. Tapping a
 * row opens TalkInDetailActivity with that entry.
 */
package com.wellaza.meetyo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.adapter.SSAdapter;
import com.wellaza.meetyo.entity.ReplyEntity;
import com.wellaza.meetyo.entity.SSEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说说列表（自己的或他人的），可发布和删除自己的说说
 */
public class EditShuoShuo extends BaseActivity{
	
	/**
	 * Rows shown by the adapter; the adapter is built on this same list, so handlers change it in
	 * place and then call notifyDataSetChanged.
	 */
	private List<SSEntity> list = new ArrayList<SSEntity>();
	/**
	 * Staging list used only by the pull-up handler: each page is parsed into it, copied to list
	 * in one addAll, then emptied.
	 */
	private List<SSEntity> templist = new ArrayList<SSEntity>();
	private PullToRefreshListView lv;
	/**
	 * Created by whichever handler first has rows to show, which is why every handler checks it
	 * for null before creating or notifying it.
	 */
	private SSAdapter adapter;
	private EditText content;
	private LinearLayout editLL;
	
	/**
	 * Next page to request, starting at 1; each fully parsed response moves it forward by one, and
	 * a pull-down sets it back to 1.
	 */
	private int page  =1 ;
	private int size = 15;
	private boolean isEdit = false;
	
	/**
	 * Used only to hide the soft keyboard after a successful publish.
	 */
	private InputMethodManager manager;
	
	//进入他人界面
	private int flag;
	/**
	 * Set from the intent only when flag is not -1; it then becomes the username parameter, while
	 * myUsername stays the logged-in user.
	 */
	private String userName;
	private String nickName;
	private ImageView  right_iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_shuoshuo);
		
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens even though an input box is present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 
		// initView binds lv before setListener attaches listeners to it, and initDate starts the
		// first request, whose callbacks also use lv and the adapter.
		initView();
		initDate();
		setListener();
	}
	
	private void setListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				  SSEntity entity = adapter.getItem(position);
                  Intent i = new Intent(EditShuoShuo.this,TalkInDetailActivity.class);
                  i.putExtra("entity", entity);
                  startActivity(i);
			}
		});
		
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With page back at 1, getNetRes replaces the shown rows once the first page
				// arrives, so a failed refresh keeps them.
				page = 1;
				// initDate re-reads the intent extras and rebuilds the parameters, so a refresh
				// fetches the same user's posts as the first load.
				initDate();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			     // Builds the same username and myUsername pair as initDate, from the flag it
			     // saved: the other user's name when flag is not -1, otherwise the logged-in user
			     // for both.
			     RequestParams p = new RequestParams();
			   //判断是不是自己进的说说列表
			     if(-1 != flag){
			    	 p.add("username", userName);
			    	 p.add("myUsername", app.getUserEntity().userName);
			     }else{
			    	 p.add("username", app.getUserEntity().userName);
			    	 p.add("myUsername", app.getUserEntity().userName);
			     }
		     
			     // Uses the same URL builder, progress dialog and JSON layout as getNetRes, but
			     // parses into templist and appends.
			     client.get(Method.mySS(page, size), p, new AsyncHttpResponseHandler(){
				 
				     @Override
				     public void onStart() {
				    	 pd.setMessage("正在加载");
				    	 pd.show();
				     }
				 
				     @Override
				     public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					     pd.dismiss();
					     try {
						     JSONArray array = new JSONArray(new String(responseBody));
						     // The toast does not stop the code below: the loop adds nothing and
						     // page still advances.
						     if(array.length() == 0){
							     ToolsUtil.showToast(context, "所有说说都加载完毕");
						     }
					 
						    for(int i = 0 ;i < array.length() ; i++){
							    JSONObject jb = array.getJSONObject(i);
							    JSONObject jsb = jb.getJSONObject("speech");
							    JSONObject jo = jsb.getJSONObject("head");
							    SSEntity entity = new SSEntity(); 
						 
							    entity.userHead = jo.getString("path_small");
							    entity.time = jsb.getString("pubTime");
							    entity.content = jsb.getString("content");
							    entity.createUser = jsb.getString("createUser");
							    entity.nickName = jsb.getString("nickname");
							    entity.point = jb.getString("point");
							    entity.hasPoint = jb.getString("hasPoint");
							
							    JSONArray reply = jb.getJSONArray("reply");
							    List<ReplyEntity> replys = new ArrayList<ReplyEntity>();
							
							    for(int j = 0 ; j < reply.length() ; j++){
								    ReplyEntity replyEntity = new ReplyEntity();
								
								    replyEntity.desc_ = reply.getJSONObject(j).getString("desc_");
								    replyEntity.speechID = reply.getJSONObject(j).getString("speechID");
								    replyEntity.replyID = reply.getJSONObject(j).getString("replyID");
								    replyEntity.replyDT = reply.getJSONObject(j).getString("replyDT");
								    replyEntity.fromU = reply.getJSONObject(j).getString("fromU");
								    replyEntity.toU = reply.getJSONObject(j).getString("toU");
								    replyEntity.fromNKName = reply.getJSONObject(j).getString("fromNKName");
								    replyEntity.img = reply.getJSONObject(j).getString("img");
								    replyEntity.toNKName = reply.getJSONObject(j).getString("toNKName");
								 
								    replys.add(0,replyEntity);
							    }
							    entity.setReplys(replys);
							    // plNum is the reply count as text; for example, three replies
							    // give "3".
							    entity.plNum = 	reply.length() + "";
							    entity.SpeechID = jb.getString("speechID");
							 
							    templist.add(entity);
						    }
						 
						    // Unlike getNetRes, this path never clears list, so each pulled page
						    // is appended after the rows already shown.
						    list.addAll(templist);
						    templist.clear();
						
						    if(adapter == null){
							    adapter = new SSAdapter(list, context);
							    lv.setAdapter(adapter);
						    }else{
							    adapter.notifyDataSetChanged();
						    }
						    page++;
					
					     } catch (JSONException e) {
						    e.printStackTrace();
					    }
				 
				     }
				 
				     @Override
				     public void onFinish() {
					     // Runs after both success and failure, so the pull indicator is always
					     // ended.
					     lv.onRefreshComplete();
				     }
				 
				     @Override
				     public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					     pd.dismiss();
					     ToolsUtil.showToast(context, "网络错误请重试");
				     }
			     });
			}
		});
	}

	/**
	 * Decides whose posts to show from the "who" extra. -1 or an absent extra means the logged-in
	 * user's own list with the fixed title. Any other value shows userName's posts titled with
	 * nickName and hides the right button and the edit bar, so nothing can be published or deleted
	 * there. It then fetches the current page with getNetRes.
	 */
	private void initDate() {
		  TextView title = findViewById(R.id.pub_title);
		
		  flag = getIntent().getIntExtra("who",-1);
		  RequestParams p = new RequestParams();
		
		  if(flag !=-1){
			  userName = getIntent().getStringExtra("userName");
			  nickName = getIntent().getStringExtra("nickName");
			
			  title.setText(nickName + "的说说");
	          p.add("username", userName);
	          p.add("myUsername", app.getUserEntity().userName);
	        
	          findViewById(R.id.iv_right).setVisibility(View.GONE);
	          findViewById(R.id.editll).setVisibility(View.GONE);
		  }else{
			 title.setText("我的说说");
			 p.add("username", app.getUserEntity().userName);
	         p.add("myUsername", app.getUserEntity().userName);
	       }
		
		  getNetRes(p);
	}
	
	/**
	 * Fetches one page with the given parameters and merges it into list. Each item nests the post
	 * under "speech" and its avatar under "speech.head", while point, hasPoint, reply and speechID
	 * sit on the item itself. A JSONException stops parsing, skips the adapter update and leaves
	 * page unchanged.
	 */
	private void getNetRes(RequestParams p) {
		client.get(Method.mySS(page, size), p, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				// The progress dialog opened here is closed in both onSuccess and onFailure.
				pd.setMessage("正在加载");
				pd.show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				 pd.dismiss();
				try {
					JSONArray array = new JSONArray(new String(responseBody));
					System.out.println(new String(responseBody));
					if(page == 1){
						list.clear();
					}
					for(int i = 0 ;i < array.length() ; i++){
						JSONObject jb = array.getJSONObject(i);
						JSONObject jsb = jb.getJSONObject("speech");
						JSONObject jo = jsb.getJSONObject("head");
						SSEntity entity = new SSEntity(); 
						
						entity.userHead = jo.getString("path_small");
						entity.time = jsb.getString("pubTime");
						entity.content = jsb.getString("content");
						entity.createUser = jsb.getString("createUser");
						entity.nickName = jsb.getString("nickname");
						entity.point = jb.getString("point");
						
						System.out.println("刷新ss的HasPoint" + jb.getString("hasPoint"));
						
						entity.hasPoint = jb.getString("hasPoint");
						
						JSONArray reply = jb.getJSONArray("reply");
						List<ReplyEntity> replys = new ArrayList<ReplyEntity>();
						
						for(int j = 0 ; j < reply.length() ; j++){
							ReplyEntity replyEntity = new ReplyEntity();
							
							replyEntity.desc_ = reply.getJSONObject(j).getString("desc_");
							replyEntity.speechID = reply.getJSONObject(j).getString("speechID");
							replyEntity.replyID = reply.getJSONObject(j).getString("replyID");
							replyEntity.replyDT = reply.getJSONObject(j).getString("replyDT");
							replyEntity.fromU = reply.getJSONObject(j).getString("fromU");
							replyEntity.toU = reply.getJSONObject(j).getString("toU");
							replyEntity.fromNKName = reply.getJSONObject(j).getString("fromNKName");
							replyEntity.img = reply.getJSONObject(j).getString("img");
							replyEntity.toNKName = reply.getJSONObject(j).getString("toNKName");
							
							// Inserting at index 0 stores replies in reverse of the order the
							// server sent them, as the pull-up handler does.
							replys.add(0,replyEntity);
						}
						entity.setReplys(replys);
						entity.plNum = 	reply.length() + "";
						entity.SpeechID = jb.getString("speechID");
						
						list.add(entity);
					}
					if(adapter == null){
						adapter = new SSAdapter(list, context);
						lv.setAdapter(adapter);
					}else{
					   adapter.notifyDataSetChanged();
				    }
					// Reached only after the whole array parsed without error, so a broken
					// response does not skip a page.
					page++;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFinish() {
				// Called after success and after failure, so a failed load still ends the pull
				// indicator.
				lv.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				  pd.dismiss();
				  ToolsUtil.showToast(context, "网络错误请重试");
			}
		});
	}

	/**
	 * Binds the input box, the edit bar and the list, and wires the back, edit/delete and publish
	 * buttons; every handler reads adapter and list when clicked, so it acts on whatever the
	 * latest load produced.
	 */
	private void initView(){
		editLL = findViewById(R.id.editll);
		content = findViewById(R.id.content_ss);
		
		lv = findViewById(R.id.my_ss_listview);
		
        findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//输入框有内容时不退出
				if(TextUtils.isEmpty(content.getText().toString())){
					finish();
				}
			}
		});
        
        right_iv = findViewById(R.id.iv_right);
        
        right_iv.setImageResource(R.drawable.his_edit);
        findViewById(R.id.rl_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right button toggles: the first tap turns on selection mode, the second
				// turns it off and deletes the entries marked isDele. Before a load there is
				// nothing to select.
				if(adapter == null){
					return;
				}
				if(adapter.getDel()){
					// Selection mode is turned off and the icon reset before marked rows are
					// looked for, so a second tap with nothing marked just leaves the mode.
					adapter.setEdit(false);
					right_iv.setImageResource(R.drawable.his_edit);
					//每条ss对应的id
					String ids = null;
					List<SSEntity> delList = new ArrayList<SSEntity>();
					
					// IDs are prepended, so the string holds them in reverse list order; with
					// marked IDs 7 then 9 it grows to "7,null" and then "9,7,null", and the cut
					// below sends "9,7".
					for(int i = 0; i < list.size(); i++){
						if(list.get(i).isDele){
							ids =list.get(i).SpeechID + "," + ids;
							delList.add(list.get(i));
						}
					}
					
					// Returning here also means ids is not null when lastIndexOf runs below.
					if(delList.isEmpty()){
						return;
					}
					
					//ids 以 ",null" 结尾，截掉最后一个逗号及其后内容
					int index = ids.lastIndexOf(",");
					String ssID = ids.substring(0, index);
					
					RequestParams p = new RequestParams();
					p.add("speechID", ssID);
					p.add("username", app.getUserEntity().userName);
					
					// Sends the logged-in username with the comma-separated IDs; on failure only a
					// toast is shown and the marked rows stay in list.
					client.post(Method.delSS(), p, new AsyncHttpResponseHandler(){
						@Override
					    public void onStart() {
						   
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject jb = new JSONObject(new String(responseBody));
								String key = jb.getString("key");
								// Rows leave the screen only when the server answers key "1"; any
								// other key shows the server's "result" text and keeps them.
								if("1".equals(key)){
									// delList holds the very objects taken from list, so removeAll
									// finds them before the adapter redraws.
									list.removeAll(delList);
									delList.clear();
									adapter.notifyDataSetChanged();
								}else{
									ToolsUtil.showToast(context, jb.getString("result"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToolsUtil.showToast(context, "网络错误请重试");
						}
					});
				}else{
					adapter.setEdit(true);
					right_iv.setImageResource(R.drawable.his_delete);
				}
			}
		});
        
        findViewById(R.id.publish_ss).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text sends nothing and shows no message.
				if(TextUtils.isEmpty(content.getText().toString()) == true){
					return ;
				}
					 RequestParams p = new RequestParams();
					 p.add("username", app.getUserEntity().userName);
					 p.add("content", content.getText().toString());
					 
					 // Sends the logged-in username and the text as typed.
					 client.post(Method.PublishSS(), p, new AsyncHttpResponseHandler(){
						@Override
					    public void onStart() {
							pd.setMessage("正在发布呦~~~~~~~~");
							pd.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							pd.dismiss();
							try {
								JSONObject jb = new JSONObject(new String(responseBody));
								String key = jb.getString("key");
								// Only key "1" updates the screen: the new post goes to the top,
								// the adapter is created if no page has loaded yet, and the box is
								// cleared. Any other key just closes the dialog, with no message,
								// and keeps the text.
								if("1".equals(key)){
									persSS(jb);
									if(adapter == null){
									adapter = new SSAdapter(list, context);
									lv.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
									content.setText("");
									
									// The keyboard is hidden only when the window's soft input
									// mode is not SOFT_INPUT_STATE_HIDDEN and some view has focus,
									// because the window token comes from getCurrentFocus.
									if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
											&& getCurrentFocus() != null){
										manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							pd.dismiss();
							ToolsUtil.showToast(context, "网络错误请重试");
							System.out.println("说说 发布失败返回" + (responseBody == null ? "" : new String(responseBody)));
						}
					 });
				 }
		});
	}
	
	/**
	 * Builds the new entry from the publish response: text fields come from its "result" object
	 * and the nickname from the logged-in user, while hasPoint, point and the reply count are read
	 * from the top level. A missing key throws
	 * JSONException, which the caller catches.
	 */
	private void persSS(JSONObject jb) throws JSONException {
		System.out.println(jb.toString());
		JSONObject j = jb.optJSONObject("result");
		SSEntity entity = new SSEntity();
		
		entity.time = j.getString("pubTime");
		entity.content = j.getString("content");
		entity.createUser = j.getString("createUser");
		entity.nickName = app.getUserEntity().nickname;
		entity.SpeechID = j.getString("speechID");
		entity.hasPoint = jb.getString("hasPoint");
		entity.point = jb.getString("point");
		// The reply count is the length of the top-level "reply" array as text; an empty array
		// gives "0".
		entity.plNum = new StringBuilder().append(jb.getJSONArray("reply").length()).toString();
		
		// Index 0 shows the new post above all rows loaded earlier; page is left unchanged.
		list.add(0,entity);
	}
}
