/*
 * Feeds a list view with one row per BlobVO, showing its getC() text, a progress bar, a
 * "progress/length" label and a bracketed list of the getC() texts of its child BlobSecondVO
 * entries whose getR() is "1" and whose getS() is empty. The last row is handled differently: its
 * bar is 0 or 100 and its label "0/1" or "1/1", decided only by whether the survey's remarks are
 * non-empty. Rows are recycled through a ViewHolder kept in the view tag, so child views are
 * looked up only when a row is inflated.
 */
package com.evleno.cloudsurvey.hybird.blob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

import java.util.ArrayList;

public class BlobAdapter extends BaseAdapter {
	private ArrayList<BlobVO> blobs;
	private Context context;
	/**
	 * Read only for the last row, whose progress comes from the survey's remarks rather than from
	 * a BlobVO.
	 */
	private SurveyVO survey;

	public BlobAdapter(Context context, ArrayList<BlobVO> blobs, SurveyVO survey) {
		this.context = context;
		this.blobs = blobs;
		this.survey = survey;
	}

	//添加未填项目
	private String collectUnfilled(ArrayList<BlobSecondVO> vos){
		// Each match adds its getC() plus a comma, so matches "A" and "B" give "A,B,"; the caller
		// strips the trailing comma. A null or empty list gives "".
		String needstr = "";
		if (vos != null && vos.size() > 0) {
			for (BlobSecondVO vo : vos) {
				// equals is called on getR() and getS(), so both must be non-null for every child
				// entry.
				needstr += vo.getR().equals("1")&&vo.getS().equals("") ? vo.getC() + "," : "";
			}
		}
		return needstr;
	}
	
	@Override
	public int getCount() {
		return blobs.size();
	}

	@Override
	public Object getItem(int position) {
		return blobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_onesurveying_first, null);
			viewHolder = new ViewHolder();
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.id_content);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.id_progress);
			viewHolder.progressText = (TextView) convertView
					.findViewById(R.id.id_progress_text);
			viewHolder.needView = (TextView) convertView
					.findViewById(R.id.id_need);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 最后一个view 显示总体的信息
		 */
		if (position == blobs.size() - 1) {
			String content = blobs.get(position).getC();
			viewHolder.contentView.setText(content == null ? "" : content);
			int progress = 0;
			String remarks = this.survey.getRemarks();
			if(remarks!=null&&!remarks.equals("")){
				progress = 100;
			}
			viewHolder.progressBar.setProgress(progress);
			String progressTxt = "0/1";
			if(progress==100){
				progressTxt = "1/1";
			}
			viewHolder.progressText.setText(progressTxt);
			viewHolder.needView.setText("");
		}else{
			BlobVO blobVO = blobs.get(position);
			String content = blobVO.getC();
			viewHolder.contentView.setText(content == null ? "" : content);
			int progress = blobVO.getProgress();
			int length = blobVO.getLength();
			int ratio = blobVO.getRatio();
			// The bar is driven by getRatio(), while the label beside it uses getProgress() and
			// getLength().
			viewHolder.progressBar.setProgress(ratio);
			String progressTxt = progress + "/" + length;
			viewHolder.progressText.setText(progressTxt == null ? "" : progressTxt);
			
			String needstr = "";
			needstr+=collectUnfilled((ArrayList<BlobSecondVO>) blobVO.getV());
			if(!StringUtils.isBlank(needstr)){
				// Drops the trailing comma left by collectUnfilled, so "A,B," is shown as "[A,B]".
				needstr = needstr.substring(0,needstr.length()-1);
				viewHolder.needView.setText("["+needstr+"]");
			}else {
				viewHolder.needView.setText("");
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView contentView;
		ProgressBar progressBar;
		TextView progressText;
		TextView needView;
	}

}
