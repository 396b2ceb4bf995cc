/*
 * Plain list adapter that shows the name of each FxtCityBean in cities. Each row is a grey label
 * over a 1dp divider inset 10dp on the left and 25dp on the right. Rows are built in code, not
 * inflated. When convertView is null, the views are stored in a CityNameViewHolder kept as the
 * view's tag, and later calls reuse that holder. Each bind sets the label's text and a
 * CityNameClickListener for that position.
 */
package com.galsarel.city;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsarel.bean.FxtCityBean;
import com.galsarel.util.PerspectiveUtils;

import java.util.List;

public class CityNameAdapter extends BaseAdapter {

    Context context;
    List cities;

    private LayoutInflater inflater;

    public CityNameAdapter(Context context, List cities) {
        this.cities = cities;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // cities is read without a null check, so the adapter needs a non-null list.
        return cities.size();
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
        CityNameViewHolder holder;
        if (convertView == null) {
            holder = new CityNameViewHolder(this);
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            holder.label = title;
            title.setPadding(PerspectiveUtils.dpToPx(context, 12f),
                    PerspectiveUtils.dpToPx(context, 12f),
                    PerspectiveUtils.dpToPx(context, 12f),
                    PerspectiveUtils.dpToPx(context, 12f));
            title.setTextColor(Color.rgb(118, 118, 118));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            view.addView(title, llp);
            View line = new View(context);
            line.setBackgroundColor(Color.rgb(226, 226, 226));
            LinearLayout.LayoutParams hllp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    PerspectiveUtils.dpToPx(context, 1f));
            hllp.leftMargin = PerspectiveUtils.dpToPx(context, 10f);
            hllp.rightMargin = PerspectiveUtils.dpToPx(context, 25f);
            view.addView(line, hllp);
            convertView = view;
            convertView.setTag(holder);
        } else {
            // Recycled views here were all created by the branch above, so the tag is always a
            // CityNameViewHolder.
            holder = (CityNameViewHolder) convertView.getTag();
        }
        holder.label.setText(((FxtCityBean) cities.get(position)).getName());
        // A fresh listener on every bind keeps clicks tied to the position the recycled label now
        // shows.
        holder.label.setOnClickListener(new CityNameClickListener(this, position));
        return convertView;
    }
}
