/*
 * Adapter for the city ListView. Positions 0 and 1 are fixed header rows, each a grey label over a
 * three-column FxtMyGridView: position 0 shows hotCities through CurrentCityAdapter, and position
 * 1 shows openCities through OpenCityAdapter. Positions 2 and up are rows built from the
 * FxtCityBean entries in cities. Each row shows a section letter only where its letter differs
 * from the row above. The constructor and refreshData run the same scan to build sectionIndex, a
 * map from section letter to the first position carrying it. The names of entries 0 and 1 are
 * never shown, because the headers occupy those positions.
 */
package com.galsarel.city;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsarel.bean.FxtCityBean;
import com.galsarel.util.PerspectiveUtils;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CityListAdapter extends BaseAdapter {
    /**
     * Also cast to FxtCityActivity by CityItemClickListener, so it must be that activity for
     * clicks to work.
     */
    Context context;
    /**
     * Raw list of FxtCityBean. Its size drives getCount, and CityItemClickListener reads it by
     * position.
     */
    List cities;
    private List openCities;
    private List hotCities;
    private final int columns = 3;
    /**
     * Maps a section letter to the first position of its run. If the same letter appears again
     * later in a non-adjacent run, the later position overwrites the earlier one.
     */
    public HashMap sectionIndex;
    private String[] sectionLetters; // 每个section对应的字母

    public CityListAdapter(Context context, List cities, List hotCities, List openCities) {
        this.context = context;
        this.cities = cities;
        this.hotCities = hotCities;
        this.openCities = openCities;
        sectionIndex = new HashMap();
        sectionLetters = new String[cities.size()];
        if (cities != null)
            for (int i = 0; i < cities.size(); i++) {
                String currentLetter = getSectionLetter(
                        ((FxtCityBean) cities.get(i)).getCode());
                // getSectionLetter never returns a single space, so using " " as the previous
                // letter makes position 0 always start a section.
                String previousLetter = i - 1 >= 0 ? getSectionLetter(
                        ((FxtCityBean) cities.get(i - 1)).getCode()) : " ";
                if (!previousLetter.equals(currentLetter)) {
                    String s = getSectionLetter(((FxtCityBean) cities.get(i))
                            .getCode());
                    sectionIndex.put(s, i);
                    sectionLetters[i] = s;
                }
            }
    }

    // 获取section的字母
    private String getSectionLetter(String code) {
        // Null or blank codes map to "#". If the first non-space character is a Latin letter, that
        // letter is returned in upper case. Otherwise the whole untrimmed code is compared: "0"
        // gives 定位, "1" gives 开通, and anything else gives "#". Examples: "bj" gives "B", "0" gives
        // 定位, "9" gives "#", and " 0" gives "#".
        if (code == null) {
            return "#";
        } else if (code.trim().length() == 0) {
            return "#";
        }
        char section = code.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(new StringBuilder().append(section).toString())
                .matches()) {
            code = new StringBuilder().append(section).toString()
                    .toUpperCase();
        } else {
            if (code.equals("0")) {
                code = "定位";
            } else if (code.equals("1")) {
                code = "开通";
            } else {
                code = "#";
            }
        }
        return code;
    }

    /**
     * Replaces all four lists and rebuilds sectionIndex and sectionLetters with the constructor's
     * scan. It then calls notifyDataSetChanged so the ListView asks for its views again.
     */
    public void refreshData(Context context, List cities, List hotCities, List openCities) {
        this.context = context;
        this.cities = cities;
        this.hotCities = hotCities;
        this.openCities = openCities;
        sectionIndex = new HashMap();
        sectionLetters = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            String currentLetter = getSectionLetter(
                    ((FxtCityBean) cities.get(i)).getCode());
            String previousLetter = i - 1 >= 0 ? getSectionLetter(
                    ((FxtCityBean) cities.get(i - 1)).getCode()) : " ";
            if (!previousLetter.equals(currentLetter)) {
                String s = getSectionLetter(((FxtCityBean) cities.get(i))
                        .getCode());
                sectionIndex.put(s, i);
                sectionLetters[i] = s;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list still reports two rows, so both header rows are drawn; those rows never
        // read from cities.
        if (cities.size() == 0)
            return 2;
        else
            return cities.size();
    }

    @Override
    public int getViewTypeCount() {
        // Three types match getItemViewType: 0 and 1 for the headers and 2 for city rows. This
        // lets the ListView pass as convertView only a view of the same type.
        return 3;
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
    public int getItemViewType(int position) {
        if (position >= 2) {
            return 2;
        } else {
            return position;
        }
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        View returnedView;
        int type = getItemViewType(position);
        // Both header branches ignore convertView. They build a new layout, grid and adapter on
        // every call.
        if (type == 0) {
            LinearLayout ll = new LinearLayout(context);
            returnedView = ll;
            ll.setBackgroundColor(Color.rgb(247, 247, 247));
            ll.setOrientation(LinearLayout.VERTICAL);
            TextView hot = new TextView(context);
            hot.setGravity(Gravity.CENTER_VERTICAL);
            hot.setText("当前城市");
            hot.setTextColor(Color.rgb(168, 168, 168));
            hot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            LinearLayout.LayoutParams hotLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            hotLP.leftMargin = PerspectiveUtils.dpToPx(context, 15f);
            hotLP.topMargin = PerspectiveUtils.dpToPx(context, 5f);
            ll.addView(hot, hotLP);
            // FxtMyGridView measures to the full height of its content, so every grid row shows
            // inside the list row instead of scrolling on its own.
            FxtMyGridView gridview = new FxtMyGridView(context);
            gridview.setHorizontalSpacing(PerspectiveUtils.dpToPx(context, 10f));
            gridview.setVerticalSpacing(PerspectiveUtils.dpToPx(context, 10f));
            gridview.setCacheColorHint(0);
            gridview.setNumColumns(columns);
            LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            gridLP.topMargin = PerspectiveUtils.dpToPx(context, 5f);
            gridLP.leftMargin = PerspectiveUtils.dpToPx(context, 10f);
            gridLP.rightMargin = PerspectiveUtils.dpToPx(context, 120f);
            gridLP.bottomMargin = PerspectiveUtils.dpToPx(context, 10f);
            ll.addView(gridview, gridLP);
            // The header labelled 当前城市 is filled from hotCities, not from openCities.
            CurrentCityAdapter cca = new CurrentCityAdapter(context, hotCities);
            gridview.setAdapter(cca);
        } else if (type == 1) {
            LinearLayout ll = new LinearLayout(context);
            returnedView = ll;
            ll.setBackgroundColor(Color.rgb(247, 247, 247));
            ll.setOrientation(LinearLayout.VERTICAL);
            TextView hot = new TextView(context);
            hot.setGravity(Gravity.CENTER_VERTICAL);
            hot.setText("开通城市");
            hot.setTextColor(Color.rgb(168, 168, 168));
            hot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            LinearLayout.LayoutParams hotLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            hotLP.leftMargin = PerspectiveUtils.dpToPx(context, 15f);
            ll.addView(hot, hotLP);
            FxtMyGridView gridview = new FxtMyGridView(context);
            gridview.setHorizontalSpacing(PerspectiveUtils.dpToPx(context, 10f));
            gridview.setVerticalSpacing(PerspectiveUtils.dpToPx(context, 10f));
            gridview.setCacheColorHint(0);
            gridview.setNumColumns(columns);
            LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            gridLP.topMargin = PerspectiveUtils.dpToPx(context, 5f);
            gridLP.leftMargin = PerspectiveUtils.dpToPx(context, 10f);
            gridLP.rightMargin = PerspectiveUtils.dpToPx(context, 120f);
            gridLP.bottomMargin = PerspectiveUtils.dpToPx(context, 10f);
            ll.addView(gridview, gridLP);
            OpenCityAdapter oca = new OpenCityAdapter(context, openCities);
            gridview.setAdapter(oca);
        } else {
            CityViewHolder holder;
            // A recycled view for type 2 always comes from this branch, so its tag is a
            // CityViewHolder.
            if (convertView == null) {
                holder = new CityViewHolder(this);
                LinearLayout view = new LinearLayout(context);
                holder.container = view;
                view.setOrientation(LinearLayout.VERTICAL);
                TextView letter = new TextView(context);
                holder.letterView = letter;
                letter.setGravity(Gravity.CENTER);
                letter.setTextColor(Color.rgb(168, 168, 168));
                letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                letter.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        PerspectiveUtils.dpToPx(context, 30f),
                        PerspectiveUtils.dpToPx(context, 30f));
                lp.leftMargin = PerspectiveUtils.dpToPx(context, 10f);
                lp.topMargin = PerspectiveUtils.dpToPx(context, 12f);
                lp.bottomMargin = PerspectiveUtils.dpToPx(context, 10f);
                view.addView(letter, lp);
                TextView title = new TextView(context);
                holder.nameView = title;
                title.setPadding(PerspectiveUtils.dpToPx(context, 12f),
                        PerspectiveUtils.dpToPx(context, 12f),
                        PerspectiveUtils.dpToPx(context, 12f),
                        PerspectiveUtils.dpToPx(context, 12f));
                title.setTextColor(Color.rgb(0, 0, 0));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tlp.leftMargin = PerspectiveUtils.dpToPx(context, 10f);
                view.addView(title, tlp);
                View line = new View(context);
                line.setBackgroundColor(Color.rgb(226, 226, 226));
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        PerspectiveUtils.dpToPx(context, 1f));
                view.addView(line, llp);
                returnedView = view;
                returnedView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
                returnedView = convertView;
            }
            if (position >= 1) {
                String title = ((FxtCityBean) cities.get(position)).getName();
                holder.nameView.setText(title);
                // A new listener is created on every bind, so a recycled row always clicks through
                // to its current position.
                holder.container.setOnClickListener(new CityItemClickListener(this, position));
                String currentLetter = getSectionLetter(((FxtCityBean) cities
                        .get(position)).getCode());
                // This uses the same comparison as the index scan. The letter shows only on the
                // first row of a run; for example, code "ab" after "a" gives A twice, so the
                // letter is hidden.
                String previousLetter = position - 1 >= 0 ? getSectionLetter(((FxtCityBean) cities
                        .get(position - 1)).getCode()) : " ";
                if (!previousLetter.equals(currentLetter)) {
                    holder.letterView.setVisibility(View.VISIBLE);
                    holder.letterView.setText(currentLetter);
                } else {
                    // Setting GONE explicitly is needed because a recycled row may still have its
                    // letter visible from an earlier position.
                    holder.letterView.setVisibility(View.GONE);
                }
            }
        }
        return returnedView;
    }
}
