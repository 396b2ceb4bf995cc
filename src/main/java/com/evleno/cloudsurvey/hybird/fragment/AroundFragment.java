/*
 * Shows a list of AroundBean items in a ListView backed by AroundAdapter, inflating its layout
 * once and reusing that view each time the fragment's view is recreated. The host pushes data with
 * setItems and wires clicks with setItemClickListener. Both do nothing until onCreateView has
 * built the list and adapter, and getItems returns null before then.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.AroundAdapter;
import com.evleno.cloudsurvey.hybird.vo.AroundBean;

import java.util.List;

/**
 * 周边调查或周边楼栋
 *
 */
public class AroundFragment extends Fragment {

	Context context;
    ListView listView;
	AroundAdapter adapter;

	private View rootView; // 缓存Fragment view

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	/**
	 * Returns null until onCreateView has created the adapter.
	 */
	public List<AroundBean> getItems() {
		return adapter == null ? null : adapter.getItems();
	}

	/**
	 * 设置列表条目点击监听
	 *
	 * @param listener
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener, PoiOverlay overlay) {
		if (listView != null) {
			listView.setOnItemClickListener(listener);
			// The overlay is stored as the list's tag, so a click listener can read it back from
			// the AdapterView it receives.
			listView.setTag(overlay);
		}
	}

	/**
	 * 设置周边楼栋或者调查信息
	 * @param items
	 */
	public void setItems(List<AroundBean> items) {
		if (adapter != null) {
			adapter.setItems(items);
		}
	}

	/** 供 AroundFragmentClosure 回调 */
	static View createView(AroundFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, org.aspectj.lang.JoinPoint joinPoint) {
		// Goes through onCreateView, so the cached-view rules below apply to this path too.
		return fragment.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_around, container, false);
			listView = (ListView) rootView.findViewById(R.id.lv_fragment);
			// Starts with no items; data arrives later through setItems.
			adapter = new AroundAdapter(null, context);
			listView.setAdapter(adapter);
		} else {
			// A reused view may still be attached to its previous container; removing it first
			// avoids the exception Android throws when a view with a parent is added to another
			// parent.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
}
