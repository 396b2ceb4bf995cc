/*
 * Supplies text options to a list, one string per row, using the platform's one-line list item
 * layout.
 */
package com.evleno.cloudsurvey.hybird.photo.signature;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 签名页画笔颜色、宽度弹出框的选项列表。
 */
public class OptionsAdapter extends ArrayAdapter<String> {
    public OptionsAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
