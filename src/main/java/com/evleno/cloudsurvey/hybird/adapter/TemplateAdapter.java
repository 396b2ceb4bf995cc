/*
 * Lists offline templates with a name, an update time and an action label, and forwards taps on
 * that label to a Handler when the network is available. Each label carries its OffLineTemBean as
 * the view tag. onClick puts that tag into the message object, so the handler receives the tapped
 * template. Without a network, a toast is shown and no message is sent.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.OffLineTemBean;

import java.util.List;

public class TemplateAdapter extends BaseAdapter implements OnClickListener {
    List<OffLineTemBean> items;
    Handler handler;
    Context context;
    LayoutInflater inflater;

    public TemplateAdapter(List<OffLineTemBean> list, Context context, Handler handler) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = list;
        this.handler = handler;
    }

    /**
     * Replaces the list reference rather than copying it, so the adapter reads the caller's list
     * directly. A null list is allowed, and getCount then reports zero.
     */
    public void setItems(List<OffLineTemBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        OfflineTemplateHolder holder = null;
        OffLineTemBean item = items.get(position);
        if (view == null) {
            holder = new OfflineTemplateHolder();
            view = inflater.inflate(R.layout.item_offline_templat, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.statusText = (TextView) view.findViewById(R.id.tv_exist);
            view.setTag(holder);
        } else {
            holder = (OfflineTemplateHolder) view.getTag();
        }

        holder.nameText.setText(item.getName());
        // A blank time still shows the 更新时间: prefix, followed by nothing.
        holder.timeText.setText("更新时间:" + (StringUtils.isBlank(item.getTime()) ? "" : item.getTime()));
        // Shows 更新 when isExist is true and 获取 otherwise.
        holder.statusText.setText((item.isExist() ? "更新" : "获取"));
        // The tag and listener are reset on every bind because the label view is recycled across
        // different templates.
        holder.statusText.setTag(item);
        holder.statusText.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exist:
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // obtainMessage ties the message to this handler and leaves what at 0, so the
                    // bean in obj is the message's only payload.
                    Message message = handler.obtainMessage();
                    message.obj = view.getTag();
                    handler.sendMessage(message);
                } else {
                    Toast.makeText(context, "请求失败！请检查网络是否通畅", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    public class OfflineTemplateHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView statusText;
    }
}
