/*
 * Feeds a list view with one text row per BlobVO and reuses inflated rows through a holder stored
 * in the view tag. Each row shows its item's C text, except the last row, which shows the Remarks
 * string resource instead. The final list element therefore serves as a remarks slot, and its own
 * text is not displayed by this adapter.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;

import java.util.ArrayList;

public class BlobAdapter extends BaseAdapter {
    private ArrayList<BlobVO> blobs;
    private Context context;

    public BlobAdapter(ArrayList<BlobVO> blobs, Context context) {
        super();
        this.blobs = blobs;
        this.context = context;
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
    public View getView(int position, View view, ViewGroup parent) {
        OverSurveyInfoHolder holder;
        // A null view means no recycled row is available, so one is inflated and given a holder.
        // Otherwise the holder attached to that view earlier is reused.
        if (view == null) {
            holder = new OverSurveyInfoHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_oversurvey_info, null);
            holder.infoText = (TextView) view.findViewById(R.id.id_info_text);
            view.setTag(holder);
        } else {
            holder = (OverSurveyInfoHolder) view.getTag();
        }
        holder.position = position;
        // 评估内容显示
        String contentType;
        // With three items, positions 0 and 1 show their C values and position 2 shows the Remarks
        // label. A null C is shown as an empty string.
        if (position == blobs.size() - 1) {
            contentType = context.getResources().getString(R.string.Remarks);
        } else {
            contentType = blobs.get(position).getC();
        }
        holder.infoText.setText(contentType == null ? "" : contentType);

        return view;
    }

    private class OverSurveyInfoHolder {
        private int position;
        private TextView infoText;
    }
}
