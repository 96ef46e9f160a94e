/*
 * A four-step sign-up wizard that shows its steps in a pager the user can't swipe and sends them
 * all to the server at the end. Steps cover phone and SMS-code checking, then password and email,
 * then nickname, birthday, gender and head picture, then labels. A single shared RequestParams
 * collects each step's fields as its next button passes validation, after onCreate has seeded it
 * with location data. The head picture comes from an action sheet, then the camera or album result
 * in onActivityResult, then an upload whose returned url step 3 needs. The label list is fetched
 * on the first visit to the last step, and the done button posts everything to create the user.
 */
package com.wellaza.meetyo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.baoyz.actionsheet.ActionSheet.ActionSheetListener;
import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.adapter.TypeAdapter;
import com.wellaza.meetyo.entity.LableEntity;
import com.wellaza.meetyo.entity.UpLoadHeadIconEntity;
import com.wellaza.meetyo.tools.PicTools;
import com.wellaza.meetyo.tools.TakePicTools;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.wellaza.meetyo.view.NoScrollViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements ActionSheetListener{

	/**
	 * The four step views in step order; the pager adapter serves them by index, so a step's
	 * position here is its page number.
	 */
	private List<View> viewcontents =  new ArrayList<View>();
	private ImageView left_iv;
	private RelativeLayout left_rl;
	private LayoutInflater inflater;
	private NoScrollViewPager pager;
	private EditText phone,nickName,smsNum;
	private EditText psw;
	private EditText mail;
	private Button next,next1,next2,done;
	private Button upSetp1,upSetp2,upSetp3;
	private AlertDialog.Builder bulider;
	private RadioGroup gender;
	private View dateView;
	private TextView data;
	private AlertDialog alertDialog;
	private DatePicker dp;
	/**
	 * Index of the step on screen, 0 to 3. Buttons change it directly before moving the pager, and
	 * onPageSelected sets it again to the selected position.
	 */
	private int currentPage;
	private Context context;
	private AsyncHttpClient client;
	private GridView gdMyType;
	private ProgressDialog pd;
	private TextView title;
	private TypeAdapter adapter1;
	/**
	 * Labels shown on the last step. A non-empty list means the fetch already succeeded, so later
	 * visits to that step do not fetch again.
	 */
	private List<LableEntity> type1 =  new ArrayList<LableEntity>();
	private TakePicTools takePic;
	private ImageView head_icon;
	/**
	 * Filled from the upload response; its url becomes headerPath and its score is shown beside
	 * the picture.
	 */
	private UpLoadHeadIconEntity iconEntity;
	/**
	 * Set as soon as a bitmap arrives. Cleared by the delete action, by a failed upload, or when
	 * the server answers extra "0".
	 */
	private boolean hasPic = false;
	private TextView head_score, sendSms;
	/**
	 * One request body built up across all steps. Each step removes its keys before adding them,
	 * so going back and passing a step again replaces the values instead of sending them twice.
	 */
	private RequestParams params;
	private App app;
	/**
	 * Value sent as gender: "0" for the first radio button, "1" for the second, and "1" if the
	 * group is never touched.
	 */
	private String realGender = "1";
	private String sendPhone;
	int ttime = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		context = this;
		client = new AsyncHttpClient();
		pd =  new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(true);
		// Sets the theme the action sheet takes its style attributes from; views already inflated
		// by setContentView keep their current look.
		setTheme(R.style.ActionSheetStyleIOS7);
		takePic =  new TakePicTools(RegisterActivity.this);
		params =  new RequestParams();
		app = App.getInstance();
		// The location keys are added once here and never removed, so they go out with the final
		// create-user post. app.locationEntity must already be set when this activity starts.
		params.add("province", app.locationEntity.province);
		params.add("city", app.locationEntity.city);
		params.add("district", app.locationEntity.district);
		params.add("latitude", app.locationEntity.getLatitude());
		params.add("longitude", app.locationEntity.getLongitude());
		params.add("street", app.locationEntity.street);
		initView();
	}

	private void initView() {
		currentPage = 0;
		left_iv = findViewById(R.id.iv_left);
		left_iv.setImageResource(R.drawable.back);
		findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
		// Mirrors onBackPressed: on the first step it closes the activity, otherwise it moves back
		// one step.
		findViewById(R.id.rl_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentPage == 0) finish();
				else{
					currentPage--;
					pager.setCurrentItem(currentPage);
				}
			}
		});
		bulider = new AlertDialog.Builder(this);
		inflater =  LayoutInflater.from(this);
		pager = findViewById(R.id.register_pager);
		// The step layouts are inflated without a parent; the pager adapter attaches and detaches
		// them.
		View setp1 = inflater.inflate(R.layout.regist,null);
		View setp2 = inflater.inflate(R.layout.regist3,null);
		View setp3 = inflater.inflate(R.layout.register1,null);
		View setp4 = inflater.inflate(R.layout.my_or_your_type, null);

		phone = setp1.findViewById(R.id.regist_phone);
		sendSms = setp1.findViewById(R.id.regist_sendsms);
		smsNum = setp1.findViewById(R.id.regist_smsnum);
		sendSms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(phone.getText().toString())){
					ToolsUtil.showToast(context, "电话号码不能为空");
					return;
				}
				// Only the length is checked, so any 11-character entry is accepted and sent.
				if(phone.getText().toString().length()!=11){
					ToolsUtil.showToast(context, "请填写正确的电话号码");
					return;
				}
				sendPhone = phone.getText().toString();
				RequestParams p =  new RequestParams();
				p.add("phone", phone.getText().toString());
				// The reply is JSON with a "key" field. "1" means the code was sent; any other key
				// shows the server's "result" text. A body that is not JSON, or has no key, is
				// only logged.
				client.post(Method.sendMessage(), p, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String info = new String( responseBody);
						try {
							JSONObject jb =  new JSONObject(info);
							String key = jb.getString("key");
							if("1".equals(key)){
								ToolsUtil.showToast(context, "验证码已发送");
							}else{
								ToolsUtil.showToast(context, jb.getString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				});
			}
		});
		psw = setp2.findViewById(R.id.regist3_psw);
		mail =  setp2.findViewById(R.id.regist3_email);
		nickName = setp3.findViewById(R.id.register1_nickname);
		head_icon = setp3.findViewById(R.id.register1_head);
		head_score = setp3.findViewById(R.id.register1_headicon_scroe);
		gender = setp3.findViewById(R.id.register1_gender);
		gender.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.register_rb1:
					realGender = "0";
					break;
				case R.id.register_rb2:
					realGender = "1";
				default:
					break;
				}
			}
		});
		head_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionSheet();
			}
		});
		next = setp1.findViewById(R.id.register_next);
		/**
		 * 下一步btn -> 验证码验证
		 */
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(phone.getText().toString())){
					ToolsUtil.showToast(context, "电话号码不能为空");
					return;
				}
				if(TextUtils.isEmpty(smsNum.getText().toString())){
					ToolsUtil.showToast(context, "短信验证码不能为空");
					return;
				}
				// Same phone checks as the send-code button, plus a non-empty code; emptiness is
				// tested before length.
				if(phone.getText().toString().length()!=11){
					ToolsUtil.showToast(context, "请填写正确格式的手机号码");
					return;
				}
				RequestParams p =  new RequestParams();
				p.add("phone", phone.getText().toString());
				p.add("code", smsNum.getText().toString());
				
				// The step advances only when key is "1" and the boolean result is true. The phone
				// number is then stored as username and page 1 is opened.
				client.post(Method.ValidLastMMS(), p, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						pd.setMessage("正在验证");
						pd.show();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String info = new String( responseBody);
						try {
							JSONObject jb =  new JSONObject(info);
							String key = jb.getString("key");
							if("1".equals(key)){
								boolean reslult = jb.getBoolean("result");
								if(reslult){
									params.remove("username");
									params.add("username", phone.getText().toString());
									currentPage =1;
									pager.setCurrentItem(currentPage);
								}else{
									ToolsUtil.showToast(context, "验证码填写错误");
								}
							}else{
								ToolsUtil.showToast(context, jb.getString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
					@Override
					public void onFinish() {
						pd.dismiss();
					}
				});
			}
		});
		next1 = setp2.findViewById(R.id.register3_next);
		next1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the email format is not validated here.
				if(TextUtils.isEmpty(psw.getText().toString())){
					ToolsUtil.showToast(context, "密码不能为空");
					return;
				}else if(TextUtils.isEmpty(mail.getText().toString())){
					ToolsUtil.showToast(context, "邮箱不能为空");
					return;
				}else{
					params.remove("password");
					params.remove("email");
					params.add("password", psw.getText().toString());
					params.add("email", mail.getText().toString());
					currentPage=2;
					pager.setCurrentItem(currentPage);
					}
			}
		});
		next2 = setp3.findViewById(R.id.register1_next);
		next2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the head picture only counts once its upload has returned a url
				if(!hasPic || iconEntity == null){
					ToolsUtil.showToast(context, "请设置头像");
					return;
				}
				if(TextUtils.isEmpty(nickName.getText().toString())){
					ToolsUtil.showToast(context, "请填写昵称");
					return;
				}
				// The birthday text is only ever set by the date dialog's confirm button, so
				// non-empty means a date was picked.
				if(TextUtils.isEmpty(data.getText().toString())){
					ToolsUtil.showToast(context, "请填写出生日期");
					return;
				}
				
				params.remove("nickname");
				params.remove("birthday");
				params.remove("gender");
				params.remove("headerPath");
				params.add("nickname", nickName.getText().toString());
				params.add("birthday", data.getText().toString());
				params.add("gender", realGender);
				params.add("headerPath", iconEntity.url);
				
				// Pre-increment moves from 2 to 3. Opening the last page makes onPageSelected
				// fetch the labels.
				pager.setCurrentItem(++currentPage);
			}
		});
		done = setp4.findViewById(R.id.register2_done);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// labels have not been loaded yet, so nothing can be selected
				if(adapter1 == null){
					ToolsUtil.showToast(context, "请选择我的类型至少一个");
					return;
				}
				// Joins the checked label ids with ";". For checked ids 5 and 9 the loop builds
				// ";5;9" and substring(1) gives "5;9". The order follows the map's iteration
				// order.
				HashMap<Integer, LableEntity> myType = adapter1.getWhichChecked();
				String my = null;
				if(!myType.isEmpty()){
					Iterator<Entry<Integer, LableEntity>> myit = myType.entrySet().iterator();
					while(myit.hasNext()){
						Entry<Integer, LableEntity> myEntity =  myit.next();
						if(my==null)
						my =";"+myEntity.getValue().labelID;
						else my = my+";"+myEntity.getValue().labelID;
					}
					my = my.substring(1);
				}
				else{
					ToolsUtil.showToast(context, "请选择我的类型至少一个");
					return;
				}
				
				params.remove("labelArrStr");
				params.add("labelArrStr", my);
				
				// Final post of every collected field. Any success callback shows the registered
				// toast and closes the activity; onFinish hides the progress dialog in both cases.
				client.post(Method.creatUser(), params, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						pd.show();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println(new String(responseBody));
						ToolsUtil.showToast(context, "注册成功，请在登陆页面登陆");
						finish();
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ToolsUtil.showToast(context, "网络错误连接超时");
					}
					@Override
					public void onFinish() {
						pd.dismiss();
					}
				});
			}
		});
		upSetp1 = setp2.findViewById(R.id.register3_upstep);
		upSetp1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back buttons on steps 2 to 4 step back one page; onPageSelected then writes the
				// same index into currentPage.
				pager.setCurrentItem(--currentPage);
			}
		});
		upSetp2 = setp3.findViewById(R.id.register1_upstep);
		upSetp2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(--currentPage);
			}
		});
		upSetp3 = setp4.findViewById(R.id.register2_upstep);
		upSetp3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(--currentPage);
			}
		});
		// Needs bulider and inflater, which are set above. The dialog reads data only when
		// confirmed, so assigning data just after is enough.
		initDateDialog();
		data = setp3.findViewById(R.id.register_data);
		data.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.show();
			}
		});
		
		viewcontents.add(setp1);
		viewcontents.add(setp2);
		viewcontents.add(setp3);
		viewcontents.add(setp4);

		// Swiping is disabled, so steps change only through the buttons, and those run the
		// validation first.
		pager.setAdapter(new RegisterViewPager());
		pager.setOnPageChangeListener(new PagerChangeListener());
		pager.setEnableScroll(false);
		gdMyType = setp4.findViewById(R.id.my_type);
		title = findViewById(R.id.pub_title);
		// The title starts at "1/4"; onPageSelected keeps it in step with the page.
		title.setText((currentPage+1)+"/4");
	}

	/**
	 * Builds the birthday dialog once, limited to dates from 1970-01-01 up to now. Confirming
	 * writes yyyy-MM-dd into the birthday field. Month is zero-based in DatePicker, hence +1: year
	 * 1990, month 4, day 7 gives "1990-05-07".
	 */
	private void initDateDialog() {
		if(dateView == null)
			dateView = inflater.inflate(R.layout.datapick_view, null);
		dp = dateView.findViewById(R.id.datePicker1);
		try {
			// The pattern and text are fixed literals; the catch only satisfies the checked
			// ParseException.
			dp.setMinDate(new SimpleDateFormat("yyyy-MM-dd").parse("1970-01-01").getTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		dp.setMaxDate(System.currentTimeMillis());
		alertDialog = bulider
		.setView(dateView)
		.setTitle("选择出生日期")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String date = String.format("%d-%02d-%02d", dp.getYear(),dp.getMonth()+1,dp.getDayOfMonth());
				data.setText(date);
			}
		}).create();
	}

	
	/**
	 * Only page selection matters here; it keeps currentPage and the title in sync and triggers
	 * the lazy label fetch.
	 */
	private class PagerChangeListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			title.setText((currentPage+1)+"/4");
			// Fetches only on the last page and only while no labels are held. A failed fetch
			// leaves the list empty, so the next visit tries again.
			if(currentPage == 3&&type1.isEmpty()){
				client.get(Method.getLable(), new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						pd.show();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println(statusCode);
						try {
							// Only a 200 reply is parsed; labels are read from the "key-XG" array,
							// with missing fields turned into empty strings by optString.
							if (200 == statusCode) {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								JSONArray array1 = jsonObject.getJSONArray("key-XG");
								for (int i = 0; i < array1.length(); i++) {
									JSONObject jb =  array1.getJSONObject(i);
									LableEntity lable = new LableEntity();
									lable.labelID = jb.optString("labelID");
									lable.lblName = jb.optString("lblName");
									type1.add(lable);
								}
								JSONArray array2  =jsonObject.getJSONArray("key-XG");
								for (int i = 0; i < array2.length(); i++) {
									JSONObject jb = array2.getJSONObject(i);
									LableEntity lable = new LableEntity();
									lable.labelID = jb.optString("labelID");
									lable.lblName = jb.optString("lblName");
								}
								// The adapter is created once, on the first successful fetch.
								// Until then the done button treats the step as having nothing
								// selected.
								if(adapter1 == null){
									adapter1 = new TypeAdapter(type1, RegisterActivity.this);
									gdMyType.setAdapter(adapter1);
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// The progress dialog is dismissed here and again in onFinish.
					ToolsUtil.showToast(context, "没有网络");
					pd.dismiss();
				}

				@Override
				public void onFinish() {
					pd.dismiss();
				}});
			}
		}
	}
	
	/**
	 * Pager适配器
	 */
	private class RegisterViewPager extends PagerAdapter{
		@Override
		public int getCount() {
			// Always the four step views added in initView.
			return viewcontents.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		/**
		 * The same stored View objects are re-added each time, so text typed on a step survives
		 * when the pager removes and later restores that page.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewcontents.get(position));
			return viewcontents.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewcontents.get(position));
		}
	}
	@Override
	public void onBackPressed() {
		// Reads the pager's own index rather than currentPage; it leaves the activity only from
		// the first step.
		if(pager.getCurrentItem() == 0){
			super.onBackPressed();
		}else{
			currentPage--;
			pager.setCurrentItem(currentPage);
		}
	}
	/**
	 * Button order fixes the indices used in onOtherButtonClick: 0 camera, 1 album, 2 delete.
	 */
	public void showActionSheet() {
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相机","相册" ,"删除")
				.setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			takePic.takeCamera();
			break;
		case 1:
			takePic.takePhoto();
			break;
		case 2:
			// Delete restores the placeholder image and clears hasPic but keeps iconEntity. Step 3
			// still refuses to continue until a new picture is chosen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					head_icon.setImageResource(R.drawable.find_bg);
					hasPic = false;
				}
			}, 100);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// When no bitmap comes back from the camera or album result, nothing else happens.
		Bitmap bp = takePic.onResult(requestCode, resultCode, intent);
		if(bp != null){
			// The picture is shown and hasPic set before the upload answers. Step 3 still waits
			// for iconEntity, which is created only by a successful reply.
			hasPic = true;
			takePic.post2ImageView(bp, head_icon);
			RequestParams par = new RequestParams();
			// The bitmap is sent as a string in the "base64img" field.
			String picStr = PicTools.bitmaptoString(bp);
			par.add("base64img", picStr);
			client.post(Method.upLoadHead(), par, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					pd.show();
				}
				@Override
				public void onFinish() {
					pd.dismiss();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						System.out.println(new String(responseBody));
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						if(iconEntity == null)
							iconEntity =  new UpLoadHeadIconEntity();
						// An "extra" of "0" is treated as a rejected picture and clears hasPic.
						// Otherwise extra is the score shown on screen and result is the url later
						// sent as headerPath.
						if("0".equals(jsonObject.optString("extra"))){
							ToolsUtil.showToast(context, "未找到头像呦，请重试");
							hasPic = false;
						}else{
							iconEntity.score = jsonObject.optString("extra");
							iconEntity.url = jsonObject.optString("result");
							head_score.setText(iconEntity.score);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// The picture shown was not uploaded, so step 3 asks for one again.
					hasPic = false;
					ToolsUtil.showToast(context, "网络错误请重试");
				}
			});
		}
	}
}
