/*
 * Shows a full-screen list picker whose rows come from TypeSelectAdapter. Callers register an
 * OnSelectListener and pass data with setData, whose type code is read by both the adapter and
 * onItemClick. Tapping a row reports the chosen value to the listener and dismisses; tapping the
 * surrounding layout only dismisses. Only type codes 17 and 18 report a selection.
 */
package com.evleno.cloudsurvey.hybird.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.TypeSelectAdapter;
import com.evleno.cloudsurvey.hybird.vo.ItemVO;
import com.evleno.cloudsurvey.hybird.vo.UseBean;

import java.util.List;

public class SinglePopupWindow extends PopupWindow implements OnClickListener, OnItemClickListener {

    private ListView listView;
    private LinearLayout allLayout;
    private OnSelectListener listener;
    private Context context=null;
    TypeSelectAdapter adapter;
    /**
     * Set by setData and read in onItemClick to decide how to cast the adapter's list; stays 0
     * until setData is called, in which case a row tap reports nothing.
     */
    int type;

    public SinglePopupWindow(final Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.list_type, null);

        bindViews(rootView);
        initAdapter();
        bindClick();

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0X24000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.Single);
    }

    private void initAdapter() {
        adapter=new TypeSelectAdapter(context);
        listView.setAdapter(adapter);
	}

	private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lv_type);
        allLayout = (LinearLayout) rootView.findViewById(R.id.ll_all);
    }

    private void bindClick() {
        listView.setOnItemClickListener(this);
        allLayout.setOnClickListener(this);
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * setSelection(0) scrolls back to the first row, so a reused window does not open at the
     * previous scroll position.
     */
    public void setData(Object obj, int type) {
        this.type = type;
        adapter.setData(obj,type);
        listView.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // type 17 holds ItemVO items, type 18 holds UseBean items
        if (type == 17) {
            // Unchecked cast that relies on the adapter holding ItemVO items for type 17. No
            // header views are added, so the click position is the list index.
            List<ItemVO> list=(List<ItemVO>) adapter.getCurrentList();
            ItemVO itemVO=list.get(arg2);
            // Reports getC() of the item rather than the item itself. The listener must be set
            // before a row is tapped for types 17 and 18.
            listener.onSelect(itemVO.getC(), type);
        } else if (type == 18) {
            List<UseBean> list=(List<UseBean>) adapter.getCurrentList();
            UseBean itemVO=list.get(arg2);
            listener.onSelect(itemVO, type);
        }
        // Dismisses for every type, including those that report nothing.
        dismiss();
    }

    @Override
    public void onClick(View v1) {
        // Only ll_all is registered here; row taps go through onItemClick.
        switch (v1.getId()) {
            case R.id.ll_all: {
                dismiss();
                break;
            }
        }
    }

    /**
     * obj is ItemVO.getC() for type 17 and the whole UseBean for type 18, and type tells the
     * receiver how to cast it.
     */
    public interface OnSelectListener {
        void onSelect(Object obj, int type);
    }
}
