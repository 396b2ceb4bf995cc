/*
 * Lists survey cases stored on the device and narrows them with a text query. allCases holds the
 * full list, filteredCases is the list on screen, and matchedCases is one buffer that is reused
 * for query hits. filter chooses which list filteredCases points at and refreshes the view.
 * getCount, getItem and getView all read filteredCases. The name on each row comes from JSON
 * stored on the case.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地案件适配器
 * 
 */
@SuppressLint("ResourceAsColor")
public class CaseLocalAdapter extends BaseAdapter{
	
	private Context context;

	private List<SurveyVO> allCases = null; // 原始数据
	private List<SurveyVO> filteredCases = null; // 过滤后数据的集合数据类型
	private List<SurveyVO> matchedCases = null; // 匹配的数据
	
	public CaseLocalAdapter(Context context, List<SurveyVO> localCases) {
		this.context = context;
		this.allCases = localCases;
		this.filteredCases = localCases;

		matchedCases = new ArrayList<SurveyVO>();
	}

	/**
	 * 获取过滤后的数据
	 */
	public List<SurveyVO> getFilteredCases() {
		// The list returned here may be the shared matchedCases buffer. The next filter call with
		// a non-blank query clears and refills that buffer, so a caller holding it will see it
		// change.
		return filteredCases;
	}

	/**
	 * 过滤数据
	 */
	public void filter(String queryText) {
 
		if (StringUtils.isBlank(queryText)) {
			// 如果查询的名字为空，显示所有的数据
			filteredCases = allCases;
			notifyDataSetChanged();
		} else if (matchedCases != null) {
			// 清空匹配的数据
			if (matchedCases.size() > 0)
				matchedCases.clear();
			// 开始匹配，转为小写再进行模糊查询
			for (SurveyVO sc : allCases) {
				// Only the query is lowercased; getPy is compared as it is, using a substring
				// test. For example, the query "AB" becomes "ab" and matches any value that
				// contains "ab".
				if (sc.getPy().contains(queryText.toLowerCase())) {
					matchedCases.add(sc);
				}
			}
			// 如果没查到，不显示任何数据
			if (matchedCases.size() > 0)
				filteredCases = matchedCases;
			else
				filteredCases = null;
			
			// When nothing matches, filteredCases is set to null, so getCount reports zero rows
			// and nothing is drawn.
			notifyDataSetChanged();
		}

	}
	
	@Override
	public int getCount() {
		return (filteredCases != null) ? filteredCases.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return filteredCases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SurveyVO surveyCase = filteredCases.get(position);
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_case_local, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name); //名字
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String toSurveyVOString = surveyCase.getToSurveyVOString();
		Gson gson = new Gson();
		// The JSON is parsed with a new Gson each time a row is drawn. The name shown comes from
		// the parsed ToSurveyVO, not from SurveyVO itself.
		ToSurveyVO toSurveyVO = gson.fromJson(toSurveyVOString, ToSurveyVO.class);
		
		holder.nameView.setText(toSurveyVO.getNames());

		return convertView;
	}
	
	/**
	 * ViewHolder类
	 */
	static final class ViewHolder {
		TextView nameView;  //名字
	}

}
