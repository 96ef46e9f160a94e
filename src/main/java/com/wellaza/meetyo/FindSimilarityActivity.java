/*
 * Lists users whose pictures resemble a given one. initData takes a serialized UserEntity from the
 * intent, posts its existsPath as "img" to the image-search endpoint, parses the "result" array
 * with parseUser and binds it to the pull-to-refresh list. Tapping a row opens OtherActivity for
 * that user with flag 0.
 */
package com.wellaza.meetyo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.adapter.SimilarityAdapter;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSimilarityActivity extends BaseActivity {
	
	private List<UserEntity> list = new ArrayList<UserEntity>();
	private PullToRefreshListView prl;
	private SimilarityAdapter adapter;
	private UserEntity entity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.similarity);
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		initView();
		initData();
	}
	private void initView() {
		((TextView) findViewById(R.id.pub_title)).setText("找相似");
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);		
		prl = findViewById(R.id.pull_refresh_list);
		// Sends the adapter item at the reported position as the serialized "entity" extra, so
		// rows must map one-to-one onto adapter items.
		prl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent i = new Intent(FindSimilarityActivity.this, OtherActivity.class);
				i.putExtra("entity", adapter.getItem(position));
				i.putExtra("flag", 0);
				startActivity(i);
			}
		});
	}
	
	private void initData(){
		// The extra key is "Entity" with a capital E, and it must be present, because existsPath
		// is read on the next lines.
		entity = (UserEntity) getIntent().getSerializableExtra("Entity");
		RequestParams params = new RequestParams();
		params.add("img", entity.existsPath);
		System.out.println(params.toString());
		client.post(Method.searchByExistsImg(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				pd.setMessage("正在查找");
				pd.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jb = new JSONObject(new String(responseBody));
					JSONArray ja = jb.getJSONArray("result");
					list = parseUser(ja);
					// The first successful reply creates the adapter around the freshly parsed
					// list and attaches it to the list view.
					if (null == adapter) {
						adapter = new SimilarityAdapter(FindSimilarityActivity.this, list);
						prl.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// A missing "result" array or an unparsable body is shown as an image problem
					// asking the user to choose another picture.
					ToolsUtil.showToast(context, "图片错误请新选择");
				}
			}
			@Override
			public void onFinish() {
				pd.dismiss();
			}
		});
	}
}
