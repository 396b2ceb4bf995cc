/*
 * Shows cases fetched from a server, one row each with the case name, user name and remarks.
 * setCases replaces the contents of the held list and addCases appends to it, for example for a
 * further page of results. Both refresh the view. getCase turns a list position into a case with
 * an offset of one.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.SurveyCaseVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端案件适配器
 * 
 */
public class CaseRemoteAdapter extends BaseAdapter {

	private List<SurveyCaseVO> caseList = new ArrayList<SurveyCaseVO>();
	private Context context;

	public CaseRemoteAdapter(Context context) {
		this.context = context;
	}

	public SurveyCaseVO getCase(int position) {
		// The position is reduced by one before indexing, so position 1 returns the first case in
		// the list.
		return (caseList != null) ? caseList.get(position - 1) : null;
	}

	public void setCases(List<SurveyCaseVO> list) {
		// The list is cleared and refilled in place rather than replaced, so caseList always stays
		// the same non-null list object.
		caseList.clear();
		caseList.addAll(list);
		notifyDataSetChanged();
	}

	public void addCases(List<SurveyCaseVO> list) {
		caseList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (caseList != null) ? caseList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getCase(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SurveyCaseVO caseVO = caseList.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_case_remote, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name); // 名字
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.tv_username); // 用户名
			holder.remarkView = (TextView) convertView
					.findViewById(R.id.tv_remark); // 备注

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// All three text fields are set on every call, so a recycled row never keeps text left
		// over from the case it showed before.
		holder.nameView.setText(caseVO.getNames());
		holder.userNameView.setText(caseVO.getUserName());
		holder.remarkView.setText(caseVO.getRemarks());

		return convertView;
	}

	/**
	 * ViewHolder类
	 */
	static final class ViewHolder {
		TextView nameView; // 名字
		TextView userNameView; // 用户名
		TextView remarkView; // 备注
	}

}
