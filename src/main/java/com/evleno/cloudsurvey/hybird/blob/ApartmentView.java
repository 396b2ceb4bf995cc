/*
 * Shows a list of BlobSecondVO items as a vertical stack of inflated rows and writes the user's
 * answers back into those items. bindData inflates one row per item and stores an ItemHolder,
 * holding the item's list position, as the row's tag. setmData later rebinds the existing rows to
 * another list. Items typed i, n or t are entered in an EditText whose watcher stores the text in
 * S. In editable mode, clicking an s, b or r row opens a single-choice dialog and clicking a c row
 * opens a multi-choice dialog; their callbacks update S of the item under currentHolder.
 */
package com.evleno.cloudsurvey.hybird.blob;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.KeyboardUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ApartmentView extends LinearLayout implements
        View.OnClickListener, DialogCallback {

    private Context context;

    /**
     * The list on screen. It is the caller's list object, so values stored in S land in the
     * caller's items. Rows index into it by ItemHolder.floorIndex.
     */
    private ArrayList<BlobSecondVO> blobList;

    /**
     * When false, rows ignore clicks and the EditTexts are disabled.
     */
    private boolean editable;

    /**
     * Row last clicked. The dialog callbacks write to its text view, so they depend on a click
     * having set it.
     */
    ItemHolder currentHolder;

    DialogHelper dialogHelper;

    public ApartmentView(Context context, boolean editable) {
        super(context);
        this.context = context;
        this.editable = editable;
        setOrientation(LinearLayout.VERTICAL);
        dialogHelper = new DialogHelper();
    }

    /**
     * 根据符号 | 分割字符串为列表形式
     *
     * @param value
     */
    private ArrayList<String> splitOptions(String value) {
        // Splits on a literal |, which is escaped because split takes a regex. String.split drops
        // trailing empty pieces, so "A|B|" gives [A, B], while "A||B" keeps the empty middle
        // option.
        ArrayList<String> options = new ArrayList<String>();
        String[] split = value.split("\\|");
        for (int i = 0; i < split.length; i++) {
            options.add(split[i]);
        }
        return options;
    }


    /**
     * 设置标签文字及红色必选星号
     *
     * @param tv
     * @param sv
     * @param text
     */
    private void setTitleText(TextView tv, BlobSecondVO sv, String text) {
        // R must parse as an integer, or this throws; a value above 0 adds the red asterisk. The
        // text passes through Html.fromHtml, so any markup in it is interpreted.
        if (Integer.parseInt(sv.getR()) > 0) {
            tv.setText(Html.fromHtml(text + "<font color=red> * </font>"));
        } else {
            tv.setText(text);
        }
    }

    /**
     * 渲染条目
     *
     * @param sv
     * @param itemHolder
     */
    private void bindItem(BlobSecondVO sv, ItemHolder itemHolder) {
        // Items with no T are left untouched.
        String tag = sv.getT();
        if (tag != null) {
            // Items of type i, n and t are entered in the EditText. M gives the number of decimal
            // places, applied only when above 0, and the unit is shown only when S already has a
            // value. Each bind adds another watcher to the EditText, and every watcher writes the
            // same text into the row's item.
            if (tag.equals("i") || tag.equals("n") || tag.equals("t")) {
                // 数字和普通文本可以直接填入
                itemHolder.editView.setVisibility(View.VISIBLE);
                // 数字取小数点
                int decimal = StringUtils.toIntQuiet(sv.getM());
                if (decimal > 0) {
                    KeyboardUtils.setDecimalDigits(decimal, itemHolder.editView);
                }

                // 数字类型
                KeyboardUtils.setInputType(tag, itemHolder.editView);

                // 设置数据
                if (sv.getS() != null && !sv.getS().equals("")) {
                    itemHolder.editView.setText(sv.getS());
                    itemHolder.editView.setSelection(sv.getS().length());
                    itemHolder.uniteView.setText(sv.getU());
                    itemHolder.uniteView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.editView.setText("");
                }
                // 添加输入监控
                itemHolder.editView.addTextChangedListener(new TextChangeWatcher(
                        itemHolder));
            } else {
                // Other types show S read-only in textView and hide the EditText; their values
                // come from the choice dialogs.
                itemHolder.textView.setVisibility(View.VISIBLE);
                itemHolder.editView.setVisibility(View.GONE);
                // 设置数据
                if (sv.getS() != null && !sv.getS().equals("")) {
                    itemHolder.textView.setText(sv.getS());
                } else {
                    itemHolder.textView.setText("");
                }
            }
        }
    }

    /**
     * 显示单选
     *
     * @param sv
     * @param itemHolder
     */
    private void showSingleChoice(BlobSecondVO sv, ItemHolder itemHolder) {
        // Options come from V. With no options, this only logs and returns.
        String vCode = sv.getV();
        // 获取所有的选项列表
        ArrayList<String> options = null;
        if (vCode != null && !vCode.equals("")) {
            options = splitOptions(vCode);
        }

        if (options == null || options.size() < 1) {
            LogUtils.debug("showSpinner", sv.getC() + "单选值解析失败或为空！");
            return;
        }

        // 获取已选的选项
        int curPosition = options.indexOf(sv.getS());
        // indexOf gives -1 when S is empty or not among the options, and that -1 is passed as the
        // preselected position. The result callbacks index blobList by their first argument, the
        // same kind of index as the floorIndex passed here.
        dialogHelper.showSingleChoiceDialog(context, itemHolder.floorIndex, options,
                ApartmentView.this, curPosition, true);

    }

    /**
     * 显示多选
     *
     * @param sv
     * @param itemHolder
     */
    private void showMultiChoice(BlobSecondVO sv, ItemHolder itemHolder) {
        String vCode = sv.getV();

        // 获取所有的选项列表
        ArrayList<String> options = null;
        if (vCode != null && !vCode.equals("")) {
            options = splitOptions(vCode);
        }

        if (options == null || options.size() < 1) {
            LogUtils.debug("showSpinner", sv.getC() + "单选值解析失败或为空！");
            return;
        }

        // 获取已选的选项
        String[] curPositions = sv.getS().split("\\|");
        // S must be non-null here. If its first value is not an option, no preselection is passed.
        // Otherwise each value's option index is joined with commas: options [A, B, C] with S
        // "A|C" give "0,2,", and an unknown later value adds -1.
        boolean isNotCheck=false;
        if(options.indexOf(curPositions[0]) == -1){
            isNotCheck=true;
        }
        String posString = "";
        for (int i = 0; i < curPositions.length; i++) {
            posString = posString + options.indexOf(curPositions[i]) + ",";
        }
        dialogHelper.showMultiChoiceDialog(context, itemHolder.floorIndex, options,
                ApartmentView.this, isNotCheck?null:posString);

    }

    /**
     * Inflates one row for blobList[position] and stores its holder as the row's tag, so onClick
     * and setmData can find it. Titles are set only here, from C, so rebinding the rows to another
     * list keeps these titles.
     */
    public View createItemView(final int position) {
        View blobItem = LayoutInflater.from(context).inflate(
                R.layout.item_blobsecond, null);
        ItemHolder itemHolder = new ItemHolder(blobItem);
        blobItem.setTag(itemHolder);
        itemHolder.floorIndex = position;
        BlobSecondVO data = blobList.get(position);
        setTitleText(itemHolder.titleView, data, data.getC());

        blobItem.setOnClickListener(this);

        return blobItem;
    }

    /**
     * Rebinds the rows already present to mData by position, without adding or removing rows.
     * mData needs at least getChildCount() items, and items past that count get no row. Example:
     * rows built for 6 items, rebound to a new list of 6, pair up one to one.
     */
    public void setmData(ArrayList<BlobSecondVO> mData) {

        blobList = mData;
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            ItemHolder tag = (ItemHolder) child.getTag();
            bindItem(mData.get(i), tag);
        }
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void bindData(ArrayList<BlobSecondVO> data) {
        // Appends a row for every item and then fills in values through setmData; a second call
        // appends another full set of rows.
        this.blobList = data;

        for (int i = 0; i < data.size(); i++) {
            View childView = createItemView(i);
            addView(childView);
        }

        setmData(data);
    }

    @Override
    public void onClick(View v) {

        // Rows react only in editable mode, and T must be non-null here. The clicked row's holder
        // becomes currentHolder for the dialog callbacks. Any type other than s, b, r or c just
        // opens the keyboard on the row's EditText.
        if (editable) {
            ItemHolder itemHolder = (ItemHolder) v.getTag();
            currentHolder = itemHolder;
            BlobSecondVO sv = blobList.get(itemHolder.floorIndex);
            String tag = sv.getT();
            if (tag.equals("s") || tag.equals("b") || tag.equals("r")) {
                showSingleChoice(sv, itemHolder);
            } else if (tag.equals("c")) {
                showMultiChoice(sv, itemHolder);
            } else {
                KeyboardUtils.showKeyboard(context, itemHolder.editView);
            }
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * 多选回调
     *
     * @param type
     * @param list
     * @param selectList
     * @param items
     */
    @Override
    public void onDialogListResult(int type, ArrayList<String> list, HashMap<Integer, String> selectList, Object items) {
        // type is the item index. With a non-empty list, the selected values are joined with | in
        // the map's key order and the trailing | is cut off, so {0: A, 2: C} gives "A|C"; an empty
        // selection writes nothing. When list is empty or null but selectList is not, S is
        // cleared. The dialog is dismissed in every case.
        if (list != null && list.size() > 0) {

            // 获取选择的数据
            int curIndex = type;
            String selString = "";
            Set<Integer> keySet = selectList.keySet();
            for (Integer key : keySet) {
                String ss = selectList.get(key);
                selString = selString + ss + "|";
            }
            if (selString == null || selString.equals("")) {
            } else {
                int length = selString.length();
                int position = selString.lastIndexOf("|");
                selString = selString.substring(0, position);
                LogUtils.debug("onMultiSelect", "length : " + length + "position : "
                        + position);
                blobList.get(curIndex).setS(selString == null ? "" : selString);
                blobList.get(curIndex).setShow(false);
                currentHolder.textView.setText(selString == null ? "" : selString);
                currentHolder.textView.invalidate();
            }
        } else if (selectList != null) {
            int curIndex = type;
            blobList.get(curIndex).setS("");
            currentHolder.textView.setText("");
            currentHolder.textView.invalidate();
        }
        dialogHelper.dismiss();

    }

    /*
     * 列表项选中回调
     */
    @Override
    public void onItemSelected(int position, int which, String text, Object items) {
        // Stores the chosen text in S of the item at position and clears its show flag. The text
        // on screen is updated on currentHolder, the last clicked row.
        blobList.get(position).setS(text);
        blobList.get(position).setShow(false);
        currentHolder.textView.setText(text);

        dialogHelper.dismiss();
    }

    @Override
    public void onDialogButton(int requestCode, DialogButtonType type, Object items) {

    }

    /*
     * 对话框输入结果回调，-1 为单选，-2 为多选
     */
    @Override
    public void onDialogInput(int resultCode, String result, Object items) {
        // For a positive result, result is appended to V as one more option and also becomes S.
        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
            BlobSecondVO sv = blobList.get(currentHolder.floorIndex);
            sv.setV(sv.getV() + "|" + result);
            sv.setS(result);
            dialogHelper.dismiss();
            currentHolder.textView.setText(result);
            currentHolder.textView.invalidate();
        } else if (resultCode == DialogInterface.BUTTON_NEGATIVE) {

            // For a negative result, result is appended to V, and S becomes the values already
            // picked in items, joined by |, followed by result. Picks {A, B} with result X give
            // "A|B|X"; with nothing picked, S is just "X". items must be a HashMap of Integer to
            // String, or null.
            BlobSecondVO sv = blobList.get(currentHolder.floorIndex);
            sv.setV(sv.getV() + "|" + result);
            HashMap<Integer, String> selectList = (HashMap<Integer, String>) items;
            String selString = "";
            if (selectList != null && selectList.size() > 0) {

                Set<Integer> keySet = selectList.keySet();
                for (Integer key : keySet) {
                    String ss = selectList.get(key);
                    selString = selString + ss + "|";
                }
                if (selString == null || selString.equals("")) {
                } else {
                    int position = selString.lastIndexOf("|");
                    int length = selString.length();
                    selString = selString.substring(0, position);
                }
            }
            if ("".equals(selString)) {
                selString = result;
            } else {
                selString = selString + "|" + result;
            }
            sv.setS(selString);
            dialogHelper.dismiss();
            currentHolder.textView.setText(sv.getS());
            currentHolder.textView.invalidate();
        }
    }

    // 条目视图持有者
    private class ItemHolder {

        View rootView;

        TextView titleView;

        TextView textView;

        EditText editView;

        TextView uniteView;

        /**
         * Position of this row's item in blobList, set by createItemView. Clicks, the watcher and
         * the dialogs all use it as the item index.
         */
        int floorIndex;

        public ItemHolder(View rootView) {
            super();
            this.rootView = rootView;

            titleView = (TextView) this.rootView.findViewById(R.id.title);
            textView = (TextView) this.rootView.findViewById(R.id.text);
            editView = (EditText) this.rootView.findViewById(R.id.edit);
            uniteView = (TextView) this.rootView.findViewById(R.id.unite);

            // The field can be typed into only when the view is editable.
            editView.setEnabled(editable);

        }

    }

    // 输入监听器
    private class TextChangeWatcher implements TextWatcher {

        private ItemHolder holder;

        public TextChangeWatcher(ItemHolder holder) {
            super();
            this.holder = holder;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the whole EditText text, trimmed, rather than the changed range, so S always
            // equals what the field shows without surrounding spaces.
            String value = holder.editView.getText().toString().trim();

            // Looks the item up in the current blobList, so after setmData the row writes to the
            // new list's item at the same position.
            BlobSecondVO sv = blobList.get(holder.floorIndex);
            sv.setS(value == null ? "" : value);
            holder.uniteView.setText(sv.getU());
            // INVISIBLE keeps the unit's space in the row while the field is empty.
            holder.uniteView.setVisibility(value.length() > 0 ? View.VISIBLE
                    : View.INVISIBLE);
        }

    }


}
