/*
 * Loads the logged-in user's PK records from the server one page at a time and shows them in a
 * pull-to-refresh list. onCreateView inflates the layout and binds the list view, and onResume
 * then requests the current page only while no rows are held. A non-empty JSON array is turned
 * into entities appended to the shared list; the adapter is created for the first batch and
 * notified for later ones, and page moves forward. Because the list and adapter live in the
 * fragment, a later resume only redraws what is already loaded.
 */
package com.wellaza.meetyo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.adapter.WhoBeaAdapter;
import com.wellaza.meetyo.entity.His_Who_BeaEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompaerWhoBeaFragment extends Fragment {

	private int page = 1;
	private int size = 14;

	private List<His_Who_BeaEntity> list = new ArrayList<His_Who_BeaEntity>();
	private List<His_Who_BeaEntity> tempList = new ArrayList<His_Who_BeaEntity>();
	private WhoBeaAdapter adapter;
	private PullToRefreshListView lv;

	private static CompaerWhoBeaFragment fragment;

	/**
	 * Hands out one shared instance, created on the first call and returned on every later call,
	 * so its list and page counter are kept between uses.
	 */
	public static CompaerWhoBeaFragment getInstance() {
		if (fragment == null) {
			fragment = new CompaerWhoBeaFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.who_bea_fragment, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Requests one page for the current user; Method.PKRecord puts page and size into the URL
	 * together with the fixed value 102. Every field is read with getString, so a missing key
	 * throws JSONException, which is only printed, and page then does not advance.
	 */
	private void initDate() {
		new AsyncHttpClient().get(Method.PKRecord(App.getInstance().getUserEntity().userName, page, size,
				102), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONArray ja = new JSONArray(new String(responseBody));
					if (ja.length() != 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							His_Who_BeaEntity entity = new His_Who_BeaEntity();

							entity.challengeNKName = jb
									.getString("challengeNKName");
							entity.challengeP = jb.getString("challengeP");
							entity.challengeS = jb.getString("challengeS");
							entity.challengeU = jb.getString("challengeU");
							entity.del_flag = jb.getString("del_flag");
							entity.observeNKName = jb
									.getString("observeNKName");
							entity.observeP = jb.getString("observeP");
							entity.observeS = jb.getString("observeS");
							entity.observeU = jb.getString("observeU");
							entity.pkID = jb.getString("pkID");
							entity.pkTime = jb.getString("pkTime");
							entity.pkType = jb.getString("pkType");
							list.add(entity);
						}
						if (adapter == null) {
							adapter = new WhoBeaAdapter(list, getActivity());
							lv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// Advances only after a non-empty page, so an empty reply leaves page
						// where it was and the toast says there are no records.
						page++;
					} else {
						ToolsUtil.showToast(getActivity(), "您尚未有比对记录");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToolsUtil.showToast(getActivity(), "网络错误请重试");
			}
		});
	}

	private void initView(View v) {
		lv = v.findViewById(R.id.his_bea_lv);
	}

	@Override
	public void onResume() {
		super.onResume();

		// An empty list triggers a fetch of the current page; otherwise the held rows are only
		// redrawn, so coming back to the screen does not fetch again.
		if (list.isEmpty() == true) {
			initDate();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
