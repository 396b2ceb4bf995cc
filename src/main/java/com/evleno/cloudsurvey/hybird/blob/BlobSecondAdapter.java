/*
 * Renders one row per BlobSecondVO and writes edits back into that object with setS. When editable
 * is true, bindItem picks the editor from getT(): "i", "n" and "t" get an inline EditText unless
 * getD() is 1, "s", "b" and "r" a single-choice dialog, and "c" a multi-choice dialog. Dialogs do
 * not open straight from a click: onClick stores currentHolder and sets the item's show flag
 * through showEditor, notifyDataSetChanged triggers a rebind, and bindItem opens the dialog for
 * the flagged item. The dialog and time picker callbacks then read currentHolder to find the row,
 * so a click must set it before any callback runs.
 */
package com.evleno.cloudsurvey.hybird.blob;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.KeyboardUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerDialog;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BlobSecondAdapter extends BaseAdapter implements View.OnClickListener, DialogCallback, TimePickerListener {

	/**
	 * One helper is shared by all rows; every callback that finishes a choice calls its dismiss.
	 */
	DialogHelper dialogHelper = new DialogHelper();
	/**
	 * Set only in onClick. hideInput, the time callbacks and the dialog callbacks read it to find
	 * the active row.
	 */
	BlobSecondViewHolder currentHolder;

	private Context context;
	private boolean editable;
	private ArrayList<BlobSecondVO> items;

	public BlobSecondAdapter(Context context, ArrayList<BlobSecondVO> items,
			boolean editable) {
		this.context = context;
		this.items = items;
		this.editable = editable;
		// 重置所有项的弹窗标记为false
		for (BlobSecondVO blobSecondVO : items) {
			blobSecondVO.setShow(false);
		}
	}

	/**
	 * Uses String.split, so "a||b" gives ["a", "", "b"] and trailing empty parts are dropped:
	 * "a|b|" gives ["a", "b"].
	 */
	private ArrayList<String> splitOptions(String str) {
		ArrayList<String> arrayList = new ArrayList<String>();

		String[] values = str.split("\\|");
		for (int i = 0; i < values.length; i++) {
			arrayList.add(values[i]);
		}

		return arrayList;
	}

	private void setTitleText(TextView title,BlobSecondVO vo,String content) {
		// Integer.parseInt throws NumberFormatException if getR() is not an integer. Any value
		// above zero appends a red asterisk through Html.fromHtml.
		int required = Integer.parseInt(vo.getR());
		// For example, content "Weight" with getU() "kg" becomes "Weight(kg)". A blank getU() adds
		// nothing.
		String titleStr = content + (StringUtils.isBlank(vo.getU()) ? "" : "("+ vo.getU()+ ")");
		if(required > 0){
			title.setText(Html.fromHtml(titleStr+"<font color=red> * </font>"));
		}else{
			title.setText(titleStr);
		}
	}
	
	private void bindItem(BlobSecondVO vo, BlobSecondViewHolder itemView) {
		String t = vo.getT();
		int d = vo.getD();

		if (t != null) {
			if (t.equals("i") || t.equals("n") || t.equals("t")) {
				// With getD() of 1, text types are shown read-only in the TextView, and a click
				// goes down the dialog path.
				if (1 == d) {
					itemView.valueView.setVisibility(View.VISIBLE);
					itemView.inputView.setVisibility(View.GONE);
					itemView.valueView.setText(vo.getS());
				} else {
					itemView.inputView.setVisibility(View.VISIBLE);
					itemView.valueView.setVisibility(View.GONE);
					// Filters are cleared when there is no positive limit, because a recycled
					// EditText would otherwise keep the limit set for the row it showed before.
					int m = StringUtils.toIntQuiet(vo.getM());
					if (m > 0) {
						KeyboardUtils.setMaxLength(m, itemView.inputView);
					} else {
						itemView.inputView.setFilters(new InputFilter[0]);
					}
					bindEditText(vo, itemView);
					KeyboardUtils.setInputType(t, itemView.inputView);
				}
			} else {
				itemView.valueView.setVisibility(View.VISIBLE);
				itemView.inputView.setVisibility(View.GONE);
			}

            //点击日期对话框
			if (1 == d && vo.getShow()) {
				vo.setShow(false);
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						(Activity) context, R.style.dialog);
				timePickerDialog.init();
				timePickerDialog.setTimePickerListener(BlobSecondAdapter.this);
				timePickerDialog.show(itemView.valueView);
			}

			// 单选弹窗
			if (t.equals("s") || t.equals("b") || t.equals("r")) {
				showSingleChoice(vo, itemView);
			}

			// 多选弹窗
			if (t.equals("c")) {
				showMultiChoice(vo, itemView);
			}
		}
	}

	/**
	 * 绑定输入框
	 * 
	 * @param vo
	 * @param itemView
	 */
	private void bindEditText(BlobSecondVO vo, BlobSecondViewHolder itemView) {
		String t = vo.getT();
		if (t != null) {
			// Only "i" and "n" are switched to the number class here. "t" keeps whatever input
			// type setInputType applies afterwards.
			if (t.equals("i") || t.equals("n")) {
				itemView.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			if (vo.getS() != null && !vo.getS().equals("")) {
				itemView.inputView.setText(vo.getS());
				// Puts the cursor after the restored text.
				itemView.inputView.setSelection(vo.getS().length());
			} else {
				itemView.inputView.setText("");
			}

			itemView.valueView.setVisibility(View.GONE);
			// Each bind adds another watcher. A watcher reads holder.position when the text
			// changes, so it writes into whichever item the holder shows at that moment.
			itemView.inputView.addTextChangedListener(new InputTextWatcher(
					itemView));
		}
	}

	/**
	 * 显示单选弹窗
	 * 
	 * @param vo
	 * @param itemView
	 */
	private void showSingleChoice(BlobSecondVO vo, BlobSecondViewHolder itemView) {
		if (vo.getShow()) {
			String list = vo.getV();
			ArrayList<String> arrayList = null;
			if (list == null || list.equals("")) {

			} else {
				arrayList = splitOptions(list);
			}
			// When there are no options, only a debug log is written and no dialog opens, but the
			// show flag stays set.
			if (arrayList == null || arrayList.size() < 1) {
				LogUtils.debug("showSpinner", vo.getC() + "单选值解析失败或为空！");
			} else {
				// This is -1 when the stored getS() is not among the options, and it is passed as
				// the preselected index.
				int current = arrayList.indexOf(vo.getS());
				// 重置变量值
				vo.setShow(false);
				dialogHelper.showSingleChoiceDialog(context, itemView.position, arrayList,
						BlobSecondAdapter.this, Integer.valueOf(current), true);
			}
		}

	}

	/**
	 * 显示多选弹窗
	 * 
	 * @param vo
	 * @param itemView
	 */
	private void showMultiChoice(BlobSecondVO vo,
			BlobSecondViewHolder itemView) {
		if (vo.getShow()) {
			ArrayList<String> arrayList = null;
			String list = vo.getV();
			if (list == null || list.equals("")) {

			} else {
				arrayList = splitOptions(list);
			}
			if (arrayList == null || arrayList.size() < 1) {
				LogUtils.debug("showSpinner", vo.getC() + "单选值解析失败或为空！");
			} else {
				String currentStr = vo.getS();
				// For example, options "A|B|C" with getS() "C|A" give current "2,0,". An empty
				// getS() splits to [""], whose index is -1, so ret is true and null is passed as
				// the preselection.
				String[] currentArr = currentStr.split("\\|");
				boolean ret = arrayList.indexOf(currentArr[0]) == -1;
				String current = "";
				for (int i = 0; i < currentArr.length; i++) {
					current = current + arrayList.indexOf(currentArr[i]) + ",";
				}
				// 重置变量值
				vo.setShow(false);
				dialogHelper.showMultiChoiceDialog(context, itemView.position, arrayList,
						BlobSecondAdapter.this, ret ? null : current);
			}
		}

	}

	/**
	 * 隐藏输入法
	 */
	public void hideInput() {
		// Does nothing until a row has been clicked.
		if (currentHolder != null) {
			KeyboardUtils.hideKeyboard(context, currentHolder.inputView);
		}
	}

	@Override
	public void onTimeSet(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();

		// 年-月-日 时:分
		c.set(year, month - 1, day, hour, minute, 0);
		Date date = c.getTime();

		DateUtils.diffTimeParts(date.getTime(),
				System.currentTimeMillis());

		long long_time = date.getTime();
		// Writes the formatted date into the clicked row and into its TextView, then refreshes the
		// list.
		items.get(currentHolder.position).setS(
				DateUtils.formatDate(long_time));
		items.get(currentHolder.position).setShow(false);
		currentHolder.valueView.setText(DateUtils.formatDate(long_time));
		notifyDataSetChanged();
	}

	@Override
	public void onItemSelected(int position, int state, String value, Object obj) {
		// The position here is the one passed to showSingleChoiceDialog, that is, the row's holder
		// position at bind time.
		items.get(position).setS(value);
		items.get(position).setShow(false);
		currentHolder.valueView.setText(value);
		dialogHelper.dismiss();
		notifyDataSetChanged();
	}

	@Override
	public void onDialogButton(int position, DialogButtonType type, Object obj) {

	}

	@Override
	public void onDialogInput(int position, String value, Object obj) {
		// With -1, the typed value is appended to the getV() options and becomes the sole getS()
		// value. With -2, it is appended to the options and to the selections from the map.
		if (position == -1) {
			BlobSecondVO blobSecondVO = items.get(currentHolder.position);
			blobSecondVO.setV(blobSecondVO.getV()+"|"+value);
			blobSecondVO.setS(value);
			dialogHelper.dismiss();
			currentHolder.valueView.setText(value);
			currentHolder.valueView.invalidate();
		} else if (position == -2) {
			BlobSecondVO vo = items.get(currentHolder.position);
			vo.setV(vo.getV()+"|"+value);
			HashMap<Integer, String> map = (HashMap<Integer, String>) obj;
			String val = "";
			// For example, map values "A" and "C" with value "D" give getS() "A|C|D", in the map's
			// iteration order. An empty or null map gives just "D".
			if (map != null && map.size() > 0) {
				Iterator iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry element = (Map.Entry) iterator.next();
					val += (String) element.getValue() + "|";
				}
				if (val != null || val.equals("")) {
					int position2 = val.lastIndexOf("|");
					int length = val.length();
					// Removes the trailing "|" added by the loop.
					val = val.substring(0, position2);
				}

			}
			vo.setS("".equals(val) ? value : val+"|"+value);
			dialogHelper.dismiss();
			currentHolder.valueView.setText(vo.getS());
			currentHolder.valueView.invalidate();
		}
	}

	@Override
	public void onDialogListResult(int position, ArrayList<String> selections, HashMap<Integer, String> map, Object obj) {
		// Map values are joined with "|", so a map with {1:"B", 3:"D"} stores "B|D". The map's
		// iteration order decides the order of the parts.
		if (selections != null && selections.size() > 0) {
			Iterator iterator = map.entrySet().iterator();
			String val = "";
			while (iterator.hasNext()) {
				Map.Entry element = (Map.Entry) iterator.next();
				val += (String) element.getValue() + "|";
			}
			if (val != null || val.equals("")) {
				int position1 = val.lastIndexOf("|");
				int length = val.length();
				val = val.substring(0, position1);// 去除|，用来显示item
				LogUtils.debug("onMultiSelect", "length : "+length+"position : " + position1);
				items.get(position).setS(val == null ? "" : val);
				currentHolder.valueView.setText(val == null ? "" : val);
				// The false flag means a hidden input only clears the show flag and refreshes the
				// list, so the dialog is not opened again.
				showEditor(items.get(position), currentHolder.position, currentHolder, false);
				notifyDataSetChanged();
			}
		} else if (map != null) {
			items.get(position).setS("");
			currentHolder.valueView.setText("");
			currentHolder.valueView.invalidate();
		}
		// Runs in every branch, so the dialog closes whatever the result.
		dialogHelper.dismiss();
	}

	/**
	 * 输入框可见时弹出输入法，否则设置弹窗标记并刷新列表
	 * 
	 * @param vo
	 * @param position
	 * @param holder
	 * @param initClick 要设置的弹窗标记
	 */
	public void showEditor(BlobSecondVO vo, int position, BlobSecondViewHolder holder, boolean initClick) {
		// A null getT() makes this a no-op: no keyboard, no flag change, no refresh.
		String type = vo.getT();
		if (type != null) {
			if (holder.inputView.getVisibility() == View.VISIBLE) {
				KeyboardUtils.showKeyboard(context, holder.inputView);
			} else {
				items.get(position).setShow(initClick);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onTimeCancel() {
		// Cancelling the picker clears any date stored before, not just the pending choice.
		items.get(currentHolder.position).setS("");
		items.get(currentHolder.position).setShow(false);
		currentHolder.valueView.setText("");
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		BlobSecondViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_blobsecond, null);
			viewHolder = new BlobSecondViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BlobSecondViewHolder) convertView.getTag();
		}
		// Stored on the holder so that the click, the watcher and the dialog callbacks can find
		// the item for a recycled view.
		viewHolder.position = position;

		BlobSecondVO vo = items.get(position);

		setTitleText(viewHolder.titleView,vo,vo.getC());
		if (vo.getS() != null && !vo.getS().equals("")) {
			viewHolder.valueView.setText(vo.getS());
		} else {
			viewHolder.valueView.setText("");
		}
		
		if (editable) {
			bindItem(vo, viewHolder);
		} else {
			viewHolder.valueView.setVisibility(View.VISIBLE);
			viewHolder.inputView.setVisibility(View.GONE);
		}
		// The listener is the adapter itself, and onClick gets the holder back from the view tag
		// set above.
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {

		// Clicks are ignored when the adapter is read-only.
		if (editable) {
			currentHolder = (BlobSecondViewHolder) v.getTag();
			// A hidden input goes down the dialog path by setting the show flag. A visible input
			// only raises the keyboard.
			if (currentHolder.inputView.getVisibility() == View.GONE) {
				showEditor(items.get(currentHolder.position),
						currentHolder.position, currentHolder, true);
			} else {
				KeyboardUtils.showKeyboard(context, currentHolder.inputView);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the clicked item's flag so that a later rebind does not reopen the dialog.
		items.get(currentHolder.position).setShow(false);
	}

	private class BlobSecondViewHolder {

		View itemView;
		int position;

		TextView titleView;
		TextView valueView;
		EditText inputView;
		TextView unitView;

		public BlobSecondViewHolder(View itemView) {
			this.itemView = itemView;
			this.titleView = (TextView) this.itemView.findViewById(R.id.title);
			this.valueView = (TextView) this.itemView.findViewById(R.id.text);
			this.inputView = (EditText) this.itemView.findViewById(R.id.edit);
			this.unitView = (TextView) this.itemView.findViewById(R.id.unite);
			// Fixed when the holder is created, because editable never changes after construction.
			this.inputView.setEnabled(editable);
		}
	}

	private class InputTextWatcher implements TextWatcher {

		private BlobSecondViewHolder holder;

		public InputTextWatcher(BlobSecondViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The text is trimmed and written on every change, so the item always holds the
			// current trimmed input. toString never returns null.
			String text = holder.inputView.getText().toString().trim();
			items.get(holder.position).setS(text == null ? "" : text);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
