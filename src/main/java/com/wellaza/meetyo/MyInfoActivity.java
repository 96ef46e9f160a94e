/*
 * Shows and edits the logged-in user's profile, which is held in the app-wide user entity.
 * onCreate builds the three tabbed pages and the photo strip through initView, then fills them in
 * initDate. loadUserInfo copies the entity's maps into the text rows, and it runs again from
 * onResume after each onStop, so edits made in other screens show on return. Row taps go to
 * onClick, which opens a text editor screen, the birthday dialog, the love-status wheel or an
 * action sheet. Action-sheet picks and their photo results meet through the shared id field, and
 * each server change goes through the inherited client and touches the views and the cached entity
 * only when the JSON reply's key is "1".
 */
package com.wellaza.meetyo;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.baoyz.actionsheet.ActionSheet;
import com.baoyz.actionsheet.ActionSheet.ActionSheetListener;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.control.Controller;
import com.wellaza.meetyo.control.Event;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.PicTools;
import com.wellaza.meetyo.tools.TakePicTools;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen: shows the cached user (app.getUserEntity()), a photo strip and three tabbed pages.
 * Each row opens an editor or dialog. The photo strip uses fixed view ids: 999 is the head icon,
 * 888 is the "add" button, and 0..n-1 are photos whose id is their index in imgs (renumbered after
 * a delete).
 */
public class MyInfoActivity extends BaseActivity implements OnClickListener,ActionSheetListener{
	ViewPager pager = null;  
	PagerTabStrip tabStrip = null;  
	ArrayList<View> viewContainter = new ArrayList<View>();  
	ArrayList<String> titleContainer = new ArrayList<String>();
	public String TAG = "tag";
	/**
	 * These fields are reassigned every time initPageView runs.
	 */
	public TextView nickName,birthday,gender,visit_addr,birth_addr,qm;
	public TextView brand,star,game,food;
	public TextView tour,sport,book,music;
	public TextView move,mettle,love;
	/**
	 * One 420x420 pixel layout, with 10 pixel margins at right, top and bottom, shared by every
	 * ImageView placed in the photo strip.
	 */
	private LinearLayout.LayoutParams lp;	
	private LinearLayout myPhotos,qmll,nickNamell,birthdayll,visit_addrll,birth_addrll,genderll;
	private LinearLayout brandll,starll,gamell,foodll,tourll,sportll,bookll,musicll,movell,lovell,mettlell;
	/**
	 * Photo records from the user entity, one map per photo; the code reads path_small for the
	 * thumbnail and img_index for deletion, and list index i matches strip view id i.
	 */
	private List<Map<String,String>> imgs;
	/**
	 * Profile values keyed by field name (birthday, qm, love_status, movie_type and so on); the
	 * dialogs here write into this map and push it back with setPorp.
	 */
	private Map<String,String> porp;
	private List<Map<String,String>> lbls;
	private String[] lls;
	private UserEntity entity;
	/**
	 * Last bitmap returned by takePic.onResult; the upload callbacks read this field when the
	 * server answers, not when the request starts.
	 */
	private Bitmap headIcon;
	/**
	 * Id of the strip view last tapped. showActionSheet sets it, and onOtherButtonClick, delPhoto
	 * and onActivityResult read it later, so a second tap before a result arrives changes which
	 * branch runs.
	 */
	private int id;
	private String picIndex;
	AlertDialog.Builder builder;//日期dialog
	AlertDialog alertDialog;
	boolean isScroll = false;
	/**
	 * True means the text rows must be filled again. It starts true for the first fill in
	 * initDate, loadUserInfo clears it and onStop sets it again.
	 */
	private boolean isRefrish = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		setTheme(R.style.ActionSheetStyleIOS7);
		lp = new LinearLayout.LayoutParams(420,420);
		lp.setMargins(0, 10, 10, 10);
		takePic = new TakePicTools(this);
		// Must exist before initView, because initView calls initDateDialog, which builds the
		// birthday dialog from this builder.
		builder=new AlertDialog.Builder(context);//日期dialog
		// initView runs first so the add button is already in myPhotos; initDate then places the
		// head icon and the photos in front of it.
		initView();
		initDate();
	}
	private TakePicTools takePic;
	private void initDate(){
		entity = app.getUserEntity();
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(lp);
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setId(999);
		iv.setOnClickListener(this);
		// The head icon is read from a local file named after the user name, not fetched from the
		// server.
		app.getImageLoader().displayImage("file:///sdcard/MeetYo/userHead/"+app.getUserEntity().userName+".png", iv);
		myPhotos.addView(iv, 0);
		imgs = entity.getImgs();
		porp = entity.getPorp();
		// Each photo goes in at childCount-1, just before the add button. Example with two photos:
		// head (999) at child 0, photos 0 and 1 at children 1 and 2, add (888) last.
		for (int i = 0; i < imgs.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setLayoutParams(lp);
			imageView.setId(i);
			imageView.setOnClickListener(this);
			app.getImageLoader().displayImage(Method.imgHeadUrl+imgs.get(i).get("path_small"), imageView);
			myPhotos.addView(imageView,myPhotos.getChildCount()-1);
		}
		// On the first create this fills the rows and loadUserInfo clears the flag, so the
		// onResume that follows onCreate does not fill them a second time.
		if (isRefrish) {
			loadUserInfo();
		}
		// At six or more photos the add button is removed, so no upload can start from the strip;
		// delPhoto puts it back once the count drops below six.
		if (imgs.size() >= 6) {
			myPhotos.removeView(findViewById(888));
		}		
	}
	/**
	 * 加载用户的信息
	 */
	private void loadUserInfo() {
		// Reads the entity and porp captured in initDate; only the label list is fetched from the
		// entity again on each call.
		lbls = entity.getLbls();
		nickName.setText(entity.nickname);
		birthday.setText(porp.get("birthday"));
		// Any other gender value, null included, shows as female.
		String g = entity.gender;
		if ("1".equals(g)) {
			gender.setText("男");
		}else {
			gender.setText("女");
		}
		visit_addr.setText(porp.get("visit_addr"));
		birth_addr.setText(porp.get("birth_addr"));
		qm.setText(porp.get("qm"));
		// Starts as null on purpose. The first label is joined to "null", and lastIndexOf(",")
		// below strips that tail. Example: labels [A, B] give "A,null", then "B,A,null", then
		// "B,A". The order comes out reversed. With no labels, myLbls stays null and mettle is
		// cleared.
		String myLbls = null;
		for (int i = 0; i < lbls.size(); i++) {
			Map<String,String> label = lbls.get(i);
			myLbls = label.get("lblName") + "," + myLbls;
		}
		if (myLbls != null) {
			int index = myLbls.lastIndexOf(",");
			mettle.setText(myLbls.substring(0, index));
		} else {
			mettle.setText("");
		}
		String love_status = porp.get("love_status");
		love.setText(ToolsUtil.setLove_status(love_status));
		move.setText(porp.get("movie_type"));
		music.setText(porp.get("music"));
		book.setText(porp.get("book"));
		sport.setText(porp.get("sport"));
		tour.setText(porp.get("tour"));
		food.setText(porp.get("food"));
		game.setText(porp.get("game"));
		star.setText(porp.get("star"));
		brand.setText(porp.get("brand"));
		isRefrish = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Makes onResume reload the rows after the user returns from an editor screen such as
		// ChangeActivity or MyTypeChoose.
		isRefrish = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (isRefrish) {
			loadUserInfo();
		}
	}
	/**
	 * initDateDialog is called first and depends on the builder created in onCreate; the left
	 * title button closes the screen and the right one opens EditShuoShuo.
	 */
	private void initView(){
		//初始化日期dialog
		initDateDialog();
		((TextView) findViewById(R.id.pub_title)).setText("个人信息");
		initViewPager();
		myPhotos = findViewById(R.id.my_info_photos);
		// The add button is the strip's only child at this point; initDate later inserts views
		// before it, so it stays last.
		addAdd(0);
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		findViewById(R.id.iv_right).setVisibility(View.GONE);
		TextView textR = findViewById(R.id.text_right);
		textR.setVisibility(View.VISIBLE);
		textR.setText("写说说");
		findViewById(R.id.rl_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rl_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyInfoActivity.this, EditShuoShuo.class);
				startActivity(i);
			}
		});
	}
	/**
	 * Creates the add button (id 888) at the given child index: 0 during setup, and the child
	 * count after a delete so that it lands last.
	 */
	private void addAdd(int index){
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(lp);
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setImageResource(R.drawable.add_pic);
		iv.setId(888);
		iv.setOnClickListener(this);
		myPhotos.addView(iv,index);
	}
	private void initViewPager() {  
        pager = findViewById(R.id.my_info_pager);  
        tabStrip = findViewById(R.id.my_info_pagertabstrip);  
        tabStrip.setTextColor(Color.WHITE);
        //取消tab下面的长横线  
        tabStrip.setDrawFullUnderline(false);  
        //设置tab的背景色  
        tabStrip.setBackgroundColor(Color.argb(255, 25, 139, 202));  
        //设置当前tab页签的下划线颜色  
        tabStrip.setTabIndicatorColor(Color.YELLOW);  
        tabStrip.setTextSpacing(200);
          
        // Pages are inflated without a parent and kept in viewContainter for the activity's life,
        // so the TextView fields bound in initPageView stay valid when the pager removes and
        // re-adds a page.
        View view1 = LayoutInflater.from(this).inflate(R.layout.my_info_item_myinfo, null);  
        View view2 = LayoutInflater.from(this).inflate(R.layout.my_info_item_emotion, null); 
        View view3 = LayoutInflater.from(this).inflate(R.layout.my_info_item_hobby, null);
          
        // Binds the row fields and click listeners before any page is attached; this is the only
        // call, so each field is set once per activity.
        initPageView(view1, view2, view3);
          
        viewContainter.add(view1);  
        viewContainter.add(view2);  
        viewContainter.add(view3);  
        // Titles are matched to viewContainter by position: 0 is the profile page, 1 the emotion
        // page, 2 the hobby page.
        titleContainer.add("个人资料");  
        titleContainer.add("情感专区");  
        titleContainer.add("兴趣爱好");  
          
        pager.setAdapter(new PagerAdapter() {  

            @Override  
            public int getCount() {  
				return viewContainter.size();
            }  

            @Override  
            public void destroyItem(ViewGroup container, int position, Object object) {  
                ((ViewPager)container).removeView(viewContainter.get(position));  
            }  

            @Override  
            public Object instantiateItem(ViewGroup container, int position) {  
                ((ViewPager)container).addView(viewContainter.get(position));  
                return viewContainter.get(position);  
            }  

            @Override  
            public boolean isViewFromObject(View view, Object object) {  
                return view == object;  
            }  

            @Override  
            public int getItemPosition(Object object){  
                return super.getItemPosition(object);  
            }  

            @Override  
            public CharSequence getPageTitle(int position) {
                return titleContainer.get(position);  
            }  
              
        });  
        pager.setOnPageChangeListener(new OnPageChangeListener() {  
            @Override  
            public void onPageScrollStateChanged(int arg0) {  
            }  
  
            @Override  
            public void onPageScrolled(int arg0, float arg1, int arg2) {  
            }  
  
            @Override  
            public void onPageSelected(int arg0) {  
            }  
        });  
    }  
	private void initPageView(View view1,View view2,View view3) {
		nickName = view1.findViewById(R.id.my_info_nickname);
		birthday = view1.findViewById(R.id.my_info_birthday);
		gender = view1.findViewById(R.id.my_info_gender);
		visit_addr = view1.findViewById(R.id.my_info_visit_addr);
		birth_addr = view1.findViewById(R.id.my_info_birth_addr);
		qm = view1.findViewById(R.id.my_info_qm);
		mettle = view2.findViewById(R.id.my_info_mettle);
		love = view2.findViewById(R.id.my_info_love_status);
		move = view3.findViewById(R.id.my_info_move);
		music = view3.findViewById(R.id.my_info_music);
		book = view3.findViewById(R.id.my_info_book);
		sport = view3.findViewById(R.id.my_info_sport);
		tour = view3.findViewById(R.id.my_info_tour);
		food = view3.findViewById(R.id.my_info_food);
		game = view3.findViewById(R.id.my_info_game);
		star = view3.findViewById(R.id.my_info_star);
		brand = view3.findViewById(R.id.my_info_brand);
		qmll = view1.findViewById(R.id.qmll);
		qmll.setOnClickListener(this);
		nickNamell = view1.findViewById(R.id.nicknamell);
		nickNamell.setOnClickListener(this);
		birthdayll = view1.findViewById(R.id.birthdayll);
		birthdayll.setOnClickListener(this);
		genderll = view1.findViewById(R.id.genderll);
		genderll.setOnClickListener(this);
		visit_addrll = view1.findViewById(R.id.visitll);
		visit_addrll.setOnClickListener(this);
		birth_addrll = view1.findViewById(R.id.birth_addrll);
		birth_addrll.setOnClickListener(this);
		
		mettlell = view2.findViewById(R.id.mettlell);
		mettlell.setOnClickListener(this);
		lovell = view2.findViewById(R.id.love_statusll);
		lovell.setOnClickListener(this);
		
		movell = view3.findViewById(R.id.movell);
		movell.setOnClickListener(this);
		musicll = view3.findViewById(R.id.musicll);
		musicll.setOnClickListener(this);
		bookll = view3.findViewById(R.id.bookll);
		bookll.setOnClickListener(this);
		sportll = view3.findViewById(R.id.sportll);
		sportll.setOnClickListener(this);
		tourll = view3.findViewById(R.id.tourll);
		tourll.setOnClickListener(this);
		foodll = view3.findViewById(R.id.foodll);
		foodll.setOnClickListener(this);
		gamell = view3.findViewById(R.id.gamell);
		gamell.setOnClickListener(this);
		starll = view3.findViewById(R.id.startll);
		starll.setOnClickListener(this);
		brandll = view3.findViewById(R.id.brandll);
		brandll.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// One intent is built per tap. The editor rows pass the row's current text as "s" and the
		// profile key as "type" to ChangeActivity, and the other cases ignore the intent.
		Intent intent = new Intent(this, ChangeActivity.class);
		switch (view.getId()) {
		case R.id.nicknamell:
			intent.putExtra("s", nickName.getText().toString());
			intent.putExtra("type", "nickname");
			startActivity(intent);
			break;
		case R.id.qmll:
			intent.putExtra("s", qm.getText().toString());
			intent.putExtra("type", "qm");
			startActivity(intent);
			break;
		// The gender row has no editor; the tap is taken and nothing happens.
		case R.id.genderll:
			break;
		case R.id.visitll:
			intent.putExtra("s", visit_addr.getText().toString());
			intent.putExtra("type", "visit_addr");
			startActivity(intent);
			break;
		case R.id.birth_addrll:
			intent.putExtra("s", birth_addr.getText().toString());
			intent.putExtra("type", "birth_addr");
			startActivity(intent);
			break;
		case R.id.love_statusll:
			intiWheel();
			break;
		case R.id.movell:
			intent.putExtra("s", move.getText().toString());
			intent.putExtra("type", "movie_type");
			startActivity(intent);
			break;
		case R.id.musicll:
			intent.putExtra("s", music.getText().toString());
			intent.putExtra("type", "music");
			startActivity(intent);
			break;
		case R.id.bookll:
			String cs7 = book.getText().toString();
			intent.putExtra("type", "book");
			intent.putExtra("s", cs7);
			startActivity(intent);
			break;
		case R.id.sportll:
			String cs8 = sport.getText().toString();
			intent.putExtra("type", "sport");
			intent.putExtra("s", cs8);
			startActivity(intent);
			break;
		case R.id.tourll:
			String cs9 = tour.getText().toString();
			intent.putExtra("type", "tour");
			intent.putExtra("s", cs9);
			startActivity(intent);
			break;
		case R.id.foodll:
			String cs10 = food.getText().toString();
			intent.putExtra("type", "food");
			intent.putExtra("s", cs10);
			startActivity(intent);
			break;
		case R.id.gamell:
			String cs11 = game.getText().toString();
			intent.putExtra("type", "game");
			intent.putExtra("s", cs11);
			startActivity(intent);
			break;
		case R.id.startll:
			String cs12 = star.getText().toString();
			intent.putExtra("type", "star");
			intent.putExtra("s", cs12);
			startActivity(intent);
			break;
		case R.id.brandll:
			String cs13 = brand.getText().toString();
			intent.putExtra("type", "brand");
			intent.putExtra("s", cs13);
			startActivity(intent);
			break;
		case R.id.mettlell:
			Intent intent2 = new Intent(context, MyTypeChoose.class);
			context.startActivity(intent2);
			break;
		// The head icon and the add button both get the camera/album sheet through
		// showActionSheet.
		case 999:
			showActionSheet(view.getId());
			break;
		case 888:
			showActionSheet(view.getId());
			break;
		case R.id.birthdayll:
			alertDialog.show();
			break;
		// Any other id reaching here belongs to a photo, whose id is its index in imgs, so the
		// sheet offers deletion.
		default:
			showActionSheet(view.getId());
			break;
		}
	}
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (index == 0) {
			if (id == 888||id == 999) {
				takePic.takeCamera();
			}else {
				delPhoto();
			}
		}else if (1 == index) {
			takePic.takePhoto();
		}

	}
	/**
	 * 删除用户相册其一
	 */
	private void delPhoto(){
		// Deletes the photo at index id on the server by its img_index; the local list and the
		// strip change only after the reply's key is "1".
		client.post(Method.delPhoto(entity.userName, imgs.get(id).get("img_index")), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String key = new JSONObject(new String(responseBody)).getString("key");
					if ("1".equals(key)) {
						// id is an int, so this removes by index, not by value.
						imgs.remove(id);
						ImageView delView = findViewById(id);
						myPhotos.removeView(delView);
						// The photos follow the head icon, so the one at child i+1 is imgs' entry i.
						for (int i = 0; i < imgs.size(); i++) {
							// Example: imgs a, b, c with photo 1 deleted leaves children head, a
							// (id 0), c (id 2), add; the loop sets c's id to 1, so ids match
							// indexes again.
							myPhotos.getChildAt(i + 1).setId(i);
						}
						// The null check stops a second add button from appearing when the strip
						// still has one; inserting at the child count puts it last.
						if (imgs.size() < 6&&findViewById(888)==null) {
							addAdd(myPhotos.getChildCount());
						}
						ToolsUtil.showToast(context, "删除成功");
					}else {
						ToolsUtil.showToast(context, "删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToolsUtil.showToast(context, "网络错误请重试");
			}

			@Override
			public void onFinish() {
				// The library calls onFinish after both success and failure, which closes the
				// progress dialog that onStart opened.
				pd.dismiss();
			}

			@Override
			public void onStart() {
				pd.setMessage("正在删除");
				pd.show();
			}
			
		});
	}
	
	/**
	 * Stores the tapped id before showing the sheet: camera and album buttons for 999 and 888, a
	 * single delete button for any photo id.
	 */
	public void showActionSheet(int i) {
		id = i;
		switch (i) {
		case 888:
			ActionSheet.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("相机", "相册")
						.setCancelableOnTouchOutside(true)
						.setListener(this).show();
			break;
		case 999:
			ActionSheet.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("相机", "相册")
						.setCancelableOnTouchOutside(true)
						.setListener(this).show();
			break;
		default:
			ActionSheet.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("删除")
						.setCancelableOnTouchOutside(true)
						.setListener(this).show();
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onResult turns the camera or album result into a bitmap; a null return leaves the strip
		// and the head icon untouched.
		headIcon = takePic.onResult(requestCode, resultCode, data);
		if (headIcon != null) {
			if (id == 999) {
				changeHeadIcon();
			}else if (id == 888) {
				RequestParams p = new RequestParams();
				//转码
				p.add("base64img", PicTools.bitmaptoString(headIcon));
				client.post(Method.upNewPhoto(entity.userName), p, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject jb = new JSONObject(new String(responseBody));
							System.out.println(jb.toString());
							String key = jb.getString("key");
							if ("1".equals(key)) {
								ImageView newImage = new ImageView(context);
								newImage.setScaleType(ScaleType.FIT_XY);
								newImage.setLayoutParams(lp);
								// Example: with two photos the children are head, 0, 1, add (count
								// 4), so the new view gets id 2, the index its record takes in
								// imgs below, and it goes in at child 3, just before the add
								// button.
								newImage.setId(myPhotos.getChildCount()-2);
								newImage.setOnClickListener(MyInfoActivity.this);
								myPhotos.addView(newImage,myPhotos.getChildCount()-1);
								takePic.post2ImageView(headIcon, newImage);
								Map<String,String> newPhoto = new HashMap<String, String>();
								JSONObject inJb = jb.getJSONObject("result");
								// Copies every field of the reply's result object as a string, so
								// the path_small and img_index read elsewhere have to come from
								// this object.
								Iterator<String> it = inJb.keys();
								while (it.hasNext()) {
									String name = it.next();
									newPhoto.put(name, inJb.getString(name));
								}
								imgs.add(newPhoto);
								// Pushes the grown list back to the app-wide user entity so other
								// screens see the new photo.
								app.getUserEntity().setImgs(imgs);
								if (imgs.size() >= 6) {
									myPhotos.removeView(findViewById(888));
								}
							}else {
								ToolsUtil.showToast(context, "修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}

					@Override
					public void onFinish() {
						pd.dismiss();
					}

					@Override
					public void onStart() {
						pd.setMessage("正在添加请稍后");
						pd.show();
					}
					
				});
			}
		}
	}
	/**
	 * 修改头像
	 */
	private void changeHeadIcon(){
		RequestParams p = new RequestParams();
		p.add("base64img", PicTools.bitmaptoString(headIcon));
		// Uploads headIcon as base64 to replace the head image; only a reply key of "1" repaints
		// view 999 and rewrites the cached entity's path fields.
		client.post(Method.changeHeadIcon(entity.userName), p, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jb = new JSONObject(new String(responseBody));
					String key = jb.getString("key");
					if ("1".equals(key)) {
						// Paints the picked bitmap straight into the head view instead of
						// downloading the uploaded copy.
						takePic.post2ImageView(headIcon, (ImageView)findViewById(999));
						JSONObject inJb = jb.getJSONObject("result");
						// The _nohttp fields keep the bare server paths; the other fields prefix
						// the same paths with Method.imgHeadUrl.
						app.getUserEntity().path_small_nohttp = inJb.getString("path_small");
						app.getUserEntity().path_nohttp = inJb.getString("path_header");
						app.getUserEntity().path_small = Method.imgHeadUrl + inJb.getString("path_small");
						app.getUserEntity().path = Method.imgHeadUrl + inJb.getString("path_header");
						app.getUserEntity().setPathSmall(Method.imgHeadUrl+ inJb.getString("path_small"));
						// Tells Controller's handler that the head icon changed.
						Message msg = Controller.handler.obtainMessage();
						msg.what = Event.LOGIN_SUCCESS_TO_CHANGE_HEAD_ICON;
						msg.sendToTarget();
					}else {
						ToolsUtil.showToast(context, "修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				pd.dismiss();
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToolsUtil.showToast(context, "网络错误请重试");
			}
			
			@Override
			public void onStart() {
				pd.setMessage("正在修改请稍后");
				pd.show();
			}
		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	private void initDateDialog(){
		View dateView = LayoutInflater.from(context).inflate(R.layout.datapick_view, null);
		final DatePicker dp = dateView.findViewById(R.id.datePicker1);
		try {
			// The earliest selectable birthday is the start of 1970, parsed in the device's
			// default time zone.
			dp.setMinDate(new SimpleDateFormat("yyyy-MM-dd").parse("1970-01-01").getTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The upper limit is the moment the dialog is built, which happens once, during initView.
		dp.setMaxDate(System.currentTimeMillis());
		// Built once and reused, so on later openings the picker shows the last date chosen, not
		// the saved birthday.
		alertDialog = builder.setView(dateView)
		.setTitle("选择出生日期")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//注意dp.getMonth()+1
				final String date = String.format("%d-%02d-%02d",dp.getYear(),dp.getMonth()+1,dp.getDayOfMonth());
				//提交修改
				RequestParams p = new RequestParams();
				p.add("birthday", date);
				client.post(Method.changeUserInfo(app.getUserEntity().userName), p, new AsyncHttpResponseHandler(){
					
					@Override
					public void onStart() {
						pd.setMessage("正在修改");
						pd.show();
					}
					@Override
					public void onFinish() {
						pd.dismiss();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject jb = new JSONObject(new String(responseBody));
							System.out.println(jb.toString());
							String key = jb.getString("key");
							if ("1".equals(key)) {
								// The local map, the cached entity and the row change only after
								// the server confirms with key "1".
								porp.put("birthday", date);
								app.getUserEntity().setPorp(porp);
								ToolsUtil.showToast(context, "修改成功");
								birthday.setText(date);
							}else {
								ToolsUtil.showToast(context, "修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				});
			}
		}).create();
	}
	/**
	 * Builds a new dialog on each tap with a five-item wheel that starts at item 0, not at the
	 * saved status. The chosen position, 0 to 4, is sent as love_status and stored in porp, and on
	 * success the row shows the matching label.
	 */
	private void intiWheel(){
		Builder b = new Builder(context);
		View v=LayoutInflater.from(context).inflate(R.layout.wheel, null);
		final AbstractWheel loveWheel = v.findViewById(R.id.city);
		
		final String[] loveStatuses = new String[]{"保密","单身","热恋","冷战","已婚"};
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,loveStatuses);
		loveWheel.setViewAdapter(adapter);
		loveWheel.setVisibleItems(3);
		adapter.setTextSize(18);
		loveWheel.setCurrentItem(0);
		// Marks whether the wheel is moving; the confirm handler resets the flag.
		loveWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
            	isScroll = true;
            }
            public void onScrollingFinished(AbstractWheel wheel) {
            	isScroll = false;
            }
        });
		b.setMessage("选择情感状态")
		.setView(v)
		.setNegativeButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isScroll = false;
				RequestParams p = new RequestParams();
				// The value sent is the wheel index as a string, so the order of loveStatuses
				// fixes which label each stored number shows here.
				p.add("love_status", loveWheel.getCurrentItem()+"");
				System.out.println(p.toString());
				client.post(Method.changeUserInfo(app.getUserEntity().userName), p, new AsyncHttpResponseHandler(){
					
					@Override
					public void onStart() {
						pd.setMessage("正在修改");
						pd.show();
					}
					@Override
					public void onFinish() {
						pd.dismiss();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject jb = new JSONObject(new String(responseBody));
							System.out.println(jb.toString());
							String key = jb.getString("key");
							if ("1".equals(key)) {
								porp.put("love_status", loveWheel.getCurrentItem()+"");
								app.getUserEntity().setPorp(porp);
								ToolsUtil.showToast(context, "修改成功");
								love.setText(loveStatuses[loveWheel.getCurrentItem()]);
							}else {
								ToolsUtil.showToast(context, "修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				});
			}
		}).create().show();
	}
}
