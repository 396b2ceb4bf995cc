/*
 * Feeds an expandable list with GroupBean groups, each listing its ChildBean entries. Group rows
 * show the group name and an expand/collapse icon, and child rows show a user name. Both row kinds
 * reuse recycled views through a holder stored in the view tag. getGroupView records each group's
 * icon view by position in indicatorViews, then calls updateIndicator, which reads that view back
 * and sets its image from the expanded flag. Expansions are passed on by group position to an
 * optional listener.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.ChildBean;
import com.evleno.cloudsurvey.hybird.vo.GroupBean;

import java.util.List;

public class GroupExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Receives the group position from onGroupExpanded; calls are skipped while it is null.
     */
    private OnGroupExpandListener expandListener;

    private static class GroupViewHolder {
        TextView label;
        ImageView indicator;
    }

    private static class ChildViewHolder{
        TextView label;
    }

    List<GroupBean> groups;
    /**
     * Holds the icon view last bound for each group position and is filled only by getGroupView; a
     * recycled row's icon is stored again under its new position.
     */
    private SparseArray<ImageView> indicatorViews;

    public GroupExpandAdapter(List<GroupBean> groups) {
        this.groups = groups;
        indicatorViews = new SparseArray<>();
    }

    /**
     * getGroupView must have run for groupPosition first, since that is the only place the
     * looked-up entry is put. true shows the expand-less icon and false the expand-more icon.
     */
    public void updateIndicator(int groupPosition, boolean isExpand){
        if(isExpand){
            indicatorViews.get(groupPosition).setImageResource(R.drawable.ic_expand_less);
        }else{
            indicatorViews.get(groupPosition).setImageResource(R.drawable.ic_expand_more);
        }
    }

    public void setGroups(List<GroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both lookups index straight into the lists, so the positions must lie within the group
        // list and within that group's child list.
        return groups.get(groupPosition).getChildBeans().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // A null convertView means a fresh row: inflate it and keep its label in a holder on the
        // tag, so later reuse skips findViewById.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_child, parent, false);
            holder = new ChildViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label_expand_child);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.label.setText(((ChildBean)getChild(groupPosition, childPosition)).getUsername());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildBeans().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups, so the list shows nothing until setGroups
        // supplies one.
        return (groups != null) ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_group_indicator, parent, false);
            holder = new GroupViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label_group_indicator);
            holder.indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.label.setText(((GroupBean)getGroup(groupPosition)).getGroupName());
        // Register the icon before updateIndicator, which looks it up in the map by this same
        // position.
        indicatorViews.put(groupPosition, holder.indicator);
        updateIndicator(groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        if(expandListener != null)
            expandListener.onGroupExpand(groupPosition);
    }

    /**
     * Collapsing a group triggers no callback; only expansion is passed on.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {

    }
}
