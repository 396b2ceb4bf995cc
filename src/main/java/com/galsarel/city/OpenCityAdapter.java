/*
 * Grid adapter for the open-city header. Each entry of cities is shown as centred text on the
 * fxt_button_on.png asset background. A null list yields zero cells. Views are built once per
 * recycled cell and kept in an OpenCityViewHolder tag.
 */
package com.galsarel.city;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsarel.util.AssetDrawableLoader;
import com.galsarel.util.PerspectiveUtils;

import java.util.List;

public class OpenCityAdapter extends BaseAdapter {

    Context context;
    List cities;

    private LayoutInflater inflater;

    public OpenCityAdapter(Context context, List cities) {
        this.cities = cities;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OpenCityViewHolder holder;
        if (convertView == null) {
            holder = new OpenCityViewHolder(this);
            RelativeLayout view = new RelativeLayout(context);
            view.setBackgroundDrawable(AssetDrawableLoader.loadAssetDrawable(
                    context, "fxt_button_on.png"));
            TextView title = new TextView(context);
            holder.nameView = title;
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.rgb(0, 0, 0));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    PerspectiveUtils.dpToPx(context, 30f));
            llp.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.addView(title, llp);
            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (OpenCityViewHolder) convertView.getTag();
        }
        // Entries are cast to CharSequence; OpenCityClickListener casts the same entries to
        // String, so the list must hold strings.
        holder.nameView.setText((CharSequence) cities.get(position));
        // A new listener per bind ties the click to the position currently shown, even in a
        // recycled cell.
        holder.nameView.setOnClickListener(new OpenCityClickListener(this, position));
        return convertView;
    }
}
