/*
 * Grid adapter for the current-city header. Each entry of cities is shown as text centred on the
 * fxt_button_on.png asset background. A 10dp fxt_location.png icon sits to the left of the text
 * only at position 0. A null list yields zero cells. Views are built once per recycled cell and
 * kept in a CurrentCityViewHolder tag.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsarel.util.AssetDrawableLoader;
import com.galsarel.util.PerspectiveUtils;

import java.util.List;

public class CurrentCityAdapter extends BaseAdapter {

    Context context;
    List cities;

    private LayoutInflater inflater;

    public CurrentCityAdapter(Context context, List cities) {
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
        CurrentCityViewHolder holder;
        if (convertView == null) {
            holder = new CurrentCityViewHolder(this);
            RelativeLayout view = new RelativeLayout(context);
            view.setBackgroundDrawable(AssetDrawableLoader.loadAssetDrawable(
                    context, "fxt_button_on.png"));
            TextView title = new TextView(context);
            holder.nameView = title;
            // The icon's LEFT_OF rule below refers to this same id 10, so the two values must
            // change together.
            title.setId(10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.rgb(0, 0, 0));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    PerspectiveUtils.dpToPx(context, 30f));
            tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.addView(title, tlp);
            ImageView location = new ImageView(context);
            holder.locationIcon = location;
            location.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(
                    context, "fxt_location.png"));
            location.setVisibility(View.GONE);
            RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
                    PerspectiveUtils.dpToPx(context, 10f),
                    PerspectiveUtils.dpToPx(context, 10f));
            clp.addRule(RelativeLayout.LEFT_OF, 10);
            clp.addRule(RelativeLayout.CENTER_VERTICAL);
            view.addView(location, clp);
            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (CurrentCityViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled cell may carry the icon state of
        // another position.
        if (position == 0) {
            holder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.locationIcon.setVisibility(View.GONE);
        }
        // Entries are cast to CharSequence, so the list must hold strings or other CharSequence
        // values; any other type throws ClassCastException.
        holder.nameView.setText((CharSequence) cities.get(position));
        // A new listener per bind ties the click to the position currently shown.
        holder.nameView.setOnClickListener(new CurrentCityClickListener(this, position));
        return convertView;
    }
}
