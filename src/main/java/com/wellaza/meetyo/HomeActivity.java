package com.wellaza.meetyo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.adapter.NearAdapter;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.PicTools;
import com.wellaza.meetyo.tools.TakePicTools;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.utils.AppTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements ActionSheet.ActionSheetListener, EMEventListener {
    public static ArrayList<UserEntity> list = new ArrayList<UserEntity>();
    public static ImageView head;
    public static ImageView hasNews;
    private RadioGroup rg;
    private LinearLayout main_ll, main_search_ll;
    private EditText search;
    public static SlidingMenu menu;
    private PopupWindow pop;
    private PullToRefreshGridView prg;
    private RequestParams params;
    private TakePicTools takePic;
    private Bitmap bp;
    private ImageView find;
    private ArrayList<UserEntity> tempList = new ArrayList<>();
    private ArrayList<UserEntity> searchList = new ArrayList<UserEntity>();
    private int page = 1;
    private int size = 15;
    private int whichPage = 1;
    public static HomeActivity home;
    private long exitTime = 0;
    AlertDialog.Builder conflictBuilder;

    private NearAdapter adapter;
    private LinearLayout menu_mine;
    private CheckBox cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setAndShowPop();
        setTheme(R.style.ActionSheetStyleIOS7);
        home = this;
        takePic = new TakePicTools(this);
        initView();
        initData();
    }

    private void initData() {
        boolean isExit = getIntent().getBooleanExtra("isExit", false);
        if (isExit) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(this);
                String st = getResources().getString(R.string.Logoff_notification);
                conflictBuilder.setTitle(st);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        App.getInstance().shared.edit().putBoolean("isLogin", false).commit();
                        Intent i = new Intent(context, LoginActivity.class);
                        finish();
                        context.startActivity(i);
                    }
                }).setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String HXName = App.getInstance().getUserEntity().HX_UserName;
                        String HXPwd = App.getInstance().getUserEntity().HX_PassWord;
                        String url = App.getInstance().getUserEntity().path_small;
                        AppTools tools = new AppTools(App.getInstance().getApplicationContext());
                        tools.login(HXName, HXPwd, url);
                        // Home then loads as on a normal start.
                        getIntent().removeExtra("isExit");
                        initData();
                    }
                });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
            } catch (Exception e) {
            }
        } else {
            TextView nickname = menu.findViewById(R.id.menu_nickname);
            nickname.setText(app.getUserEntity().nickname);
            TextView zan = menu.findViewById(R.id.menu_zan);
            zan.setText(app.getUserEntity().point);
            //绑定头像
            app.getImageLoader().displayImage(app.getUserEntity().path_small, (ImageView) menu.findViewById(R.id.menu_head_icon));
            RequestParams p = new RequestParams();
            int gender = app.shared.getInt("gender", -1);
            if (gender != -1)
                p.add("gender", gender + "");
            p.add("page", String.valueOf(page));
            p.add("size", String.valueOf(size));
            loadUsers(p);
            //附近的人 点击事件
            prg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(HomeActivity.this, OtherActivity.class);
                    intent.putExtra("entity", adapter.getItem(position));
                    startActivity(intent);
                }
            });
        }
    }

    private void loadUsers(RequestParams requestParams) {
        System.out.println(requestParams.toString());
        client.get(Method.SurchUser(), requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                pd.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    list.clear();
                    list = parseUser(new JSONArray(new String(bytes)));
                    adapter = new NearAdapter(HomeActivity.this, list);
                    prg.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToolsUtil.showToast(context, "网络错误请重试");
            }

            @Override
            public void onFinish() {
                pd.dismiss();
                prg.onRefreshComplete();
            }
        });
    }

    private void initView() {
        hasNews = findViewById(R.id.pub_pic);
        find = findViewById(R.id.home_find);
        prg = findViewById(R.id.pull_refresh_grid);
        search = findViewById(R.id.main_search);
        doSearch(search);
        main_ll = findViewById(R.id.main_zhaoren);
        findViewById(R.id.title_ll).setVisibility(View.GONE);
        rg = findViewById(R.id.tab_select);
        rg.setVisibility(View.VISIBLE);
        prg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (adapter == null || adapter.isEmpty()) initData();
                else refresh("areaID");
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (adapter == null || adapter.isEmpty()) initData();
                else refresh("hx_username");
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Before the first load (or after it failed) there is no adapter yet.
                if (adapter == null) {
                    adapter = new NearAdapter(HomeActivity.this, list);
                    prg.setAdapter(adapter);
                }
                switch (checkedId) {
                    case R.id.rb_left: {
                        whichPage = 0;
                        main_ll.setVisibility(View.VISIBLE);
                        adapter.upData(searchList);
                        prg.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    break;
                    case R.id.rb_right: {
                        whichPage = 1;
                        prg.setMode(PullToRefreshBase.Mode.BOTH);
                        main_ll.setVisibility(View.GONE);
                        adapter.upData(list);
                    }
                    break;
                }
            }
        });
        //菜单
        findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menu.isMenuShowing())
                    menu.showContent();
                else
                    menu.showMenu();
            }
        });
        //聊天入口
        findViewById(R.id.rl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HomeActivity.this, com.easemob.chatuidemo.activity.MainActivity.class);
                intent.putExtra("username", app.getUserEntity().HX_UserName);
                intent.putExtra("psw", app.getUserEntity().HX_PassWord);
                startActivity(intent);
            }
        });
        setMenu();
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionSheet();
            }
        });
        findViewById(R.id.home_find_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams p = new RequestParams();
                if (bp != null) {
                    p.add("base64img", PicTools.bitmaptoString(bp));
                    client.post(Method.searchByImg(), p, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            pd.show();
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                JSONObject jo = new JSONObject(new String(bytes));
                                JSONArray ja = jo.getJSONArray("result");
                                searchList = parseUser(ja);
                                adapter.upData(searchList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToolsUtil.showToast(context, "请上传正脸照片，刚才小弟刚才眼拙了。。。");
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            ToolsUtil.showToast(context, "网络错误请重试");
                        }

                        @Override
                        public void onFinish() {
                            pd.dismiss();
                        }
                    });
                } else {
                    ToolsUtil.showToast(context, "请选择人物图片然后查找");
                }
            }
        });
    }

    // 刷新功能
    private void refresh(final String lable) {
        RequestParams p = new RequestParams();
        int gender = app.shared.getInt("gender", -1);
        if (gender != -1)
            p.add("gender", gender + "");
        if ("areaID".equals(lable)) {
            p.put(lable, adapter.getItem(0).HX_UserName);
        } else if ("hx_username".equals(lable)) {
            p.put(lable, adapter.getLastEntity().HX_UserName);
        }
        client.get(Method.reFreshPage(15), p, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    System.out.println("刷新 数据" + new String(bytes));
                    JSONArray array = new JSONArray(new String(bytes));
                    if (array.length() != 0) {
                        tempList = parseUser(new JSONArray(new String(bytes)));
                        if ("areaID".equals(lable)) {
                            list.addAll(0, tempList);
                        } else if ("hx_username".equals(lable)) {
                            list.addAll(tempList);
                        }
                        tempList.clear();
                        adapter.upData(list);
                    } else {
                        ToolsUtil.showToast(context, "当前是最新数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToolsUtil.showToast(context, "网络错误请重试");
            }

            @Override
            public void onFinish() {
                prg.onRefreshComplete();
            }
        });
    }

    private void setMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        // 设置触摸屏幕的模式
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        // 设置滑动菜单视图的宽度
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        //为侧滑菜单设置布局
        menu.setMenu(R.layout.menu);
        initMenuView();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        client.get(Method.checkZan(app.getUserEntity().userName), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                ((TextView) menu.findViewById(R.id.menu_zan)).setText(new String(bytes) + "");
            }
        });

    }

    private void initMenuView() {
        menu.findViewById(R.id.mojing_history_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if(app.isLogin){
                    intent = new Intent(HomeActivity.this,MoJingHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });

        menu.findViewById(R.id.menu_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(app.isLogin){
                    intent = new Intent(HomeActivity.this,MyInfoActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(HomeActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        menu.findViewById(R.id.menu_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    private void doSearch(EditText searchEditText) {
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(HomeActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    RequestParams p = new RequestParams();
                    int gender = app.shared.getInt("gender", -1);
                    if (gender != -1)
                        p.add("gender", gender + "");
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        p.add("page", String.valueOf(page));
                        p.add("size", String.valueOf(size));
                    } else {
                        p.add("page", String.valueOf(page));
                        p.add("size", "1");
                        p.add("nickname", searchEditText.getText().toString());
                    }
                    loadUsers(p);
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setAndShowPop() {
        cb = findViewById(R.id.checkBox1);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_shaixuan, null);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        main_search_ll = findViewById(R.id.main_menu_ll);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.update();
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.showAsDropDown(cb, 0, 0);
            }
        });
        view.findViewById(R.id.pop_nan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = app.shared.edit();
                edit.putInt("gender", 1);
                edit.commit();
                RequestParams p = new RequestParams();
                int gender = app.shared.getInt("gender", -1);
                if (gender != -1)
                    p.add("gender", gender + "");
                p.add("page", String.valueOf(page));
                p.add("size", String.valueOf(size));
                loadUsers(p);
            }
        });
        view.findViewById(R.id.pop_nv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = app.shared.edit();
                edit.putInt("gender", 0);
                edit.commit();
                RequestParams p = new RequestParams();
                int gender = app.shared.getInt("gender", -1);
                if (gender != -1)
                    p.add("gender", gender + "");
                p.add("page", String.valueOf(page));
                p.add("size", String.valueOf(size));
                loadUsers(p);
            }
        });
        view.findViewById(R.id.pop_near).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = app.shared.edit();
                edit.putInt("gender", -1);
                edit.commit();
                RequestParams p = new RequestParams();
                int gender = app.shared.getInt("gender", -1);
                if (gender != -1)
                    p.add("gender", gender + "");
                p.add("page", String.valueOf(page));
                p.add("size", String.valueOf(size));
                loadUsers(p);
            }
        });
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean b) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0://相机
                takePic.takeCamera();
                break;
            case 1:
                takePic.takePhoto();
                break;
            case 2:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        find.setImageResource(R.drawable.find_bg);
                        bp = null;
                    }
                }, 100);
                break;
        }
    }

    public void showActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("相机", "相册", "删除")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bp = takePic.onResult(requestCode, resultCode, data);
        if (bp != null)
            takePic.post2ImageView(bp, find);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - exitTime >= 2000) {
                    ToolsUtil.showToast(context, "再按一次退出");
                    exitTime = currentTime;
                } else {
                    finish();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: {
                EMMessage message = (EMMessage) event.getData();
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                updateUnreadLabel();
                break;
            }
            case EventOfflineMessage:
                System.out.println("Home has news!!!!!");
                break;
            case EventConversationListChanged: {
                System.out.println("Home has news#####");
                updateUnreadLabel();
                break;
            }
        }
    }

    public void updateUnreadLabel() {
        int count = getUnreadMsgCountTotal();
        System.out.println("有" + count + "条信息未读");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0)
                    hasNews.setVisibility(View.VISIBLE);
                else
                    hasNews.setVisibility(View.INVISIBLE);
            }
        });
    }

    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
                chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
        }
        return unreadMsgCountTotal - chatroomUnreadMsgCount;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadLabel();
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged});
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMChatManager.getInstance().unregisterEventListener(this);
    }
}
