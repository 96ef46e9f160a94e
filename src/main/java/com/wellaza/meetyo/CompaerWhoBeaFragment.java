package com.wellaza.meetyo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaza.meetyo.adapter.WhoBeaAdapter;
import com.wellaza.meetyo.entity.His_Who_BeaEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CompaerWhoBeaFragment extends Fragment {

	private int page = 1;
	private int size = 14;

	private List<His_Who_BeaEntity> list = new ArrayList<His_Who_BeaEntity>();
	private List<His_Who_BeaEntity> tempList = new ArrayList<His_Who_BeaEntity>();
	private WhoBeaAdapter adapter;
	private PullToRefreshListView lv;

	private static CompaerWhoBeaFragment fragment;

	/**
	 * Lazily creates one fragment kept in a static field, so every caller shares the same instance
	 * and its list.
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

	private void initDate() {
	}

	private void initView(View v) {
		lv = (PullToRefreshListView) v.findViewById(R.id.his_bea_lv);
	}

	@Override
	public void onResume() {
		super.onResume();

		// An empty list triggers a load; otherwise the rows already held are only redrawn.
		if (list.isEmpty() == true) {
			initDate();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
