/*
 * Lists users a task can be handed to and narrows them by keyword. allItems keeps the full list.
 * filtered is what the ListView shows and points at allItems, at the reused matches list, or at
 * null when nothing matches; getCount treats null as empty. getFiltered lets the caller map a
 * tapped position back to the user shown there.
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
import com.evleno.cloudsurvey.hybird.vo.TaskSaleVO;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TransmitAdapter extends BaseAdapter {
    private List<TaskSaleVO> allItems = null;//原来的全部列表项
    private List<TaskSaleVO> filtered;//当前显示的列表项
    private List<TaskSaleVO> matches;//过滤匹配项
    private Context context;

    public TransmitAdapter(Context context, List<TaskSaleVO> allList) {
        this.context = context;
        this.allItems = allList;
        // Until the first non-blank filter, the shown list is the caller's list itself.
        this.filtered = allList;
        matches = new ArrayList<TaskSaleVO>();
    }

    public List<TaskSaleVO> getFiltered() {
        return filtered;
    }

    /**
     * 根据关键字过滤列表
     *
     * @param keyword 关键字
     */
    public void filterByKeyword(String keyword) {
        if (StringUtils.isBlank(keyword)) {
            this.filtered = allItems;
            notifyDataSetChanged();
        } else {
            if (this.matches == null) {
                return;
            }
            // matches is cleared and refilled in place, and filtered may already point at it, so
            // the shown data changes here before notifyDataSetChanged is called below.
            if (matches.size() > 0) {
                matches.clear();
            }

            for (TaskSaleVO term : allItems) {
                // Only the keyword is lowercased, and each py value is matched as stored, by
                // substring. Example: keyword "ZS" matches any entry whose py contains "zs".
                if (term.getPy().contains(keyword.toLowerCase())) {
                    matches.add(term);
                }
            }

            if (matches.size() > 0) {
                filtered = matches;
            } else {
                // No matches is marked by null, not an empty list, and getCount returns 0 for it.
                filtered = null;
            }
            notifyDataSetChanged();
        }
    }

    /*****************************************************
     *
     * BaseAdapter用来显示列表的方法
     *
     ******************************************************/

    @Override
    public int getCount() {
        return filtered != null ? filtered.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskSaleVO item = filtered.get(position);
        TransmitViewHolder holder;
        if (convertView == null) {
            holder = new TransmitViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_transmit, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (TransmitViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.getUsername());
        return convertView;
    }

    static final class TransmitViewHolder {
        TextView nameView;
    }
}
