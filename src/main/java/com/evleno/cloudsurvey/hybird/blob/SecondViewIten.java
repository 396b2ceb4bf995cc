/*
 * Builds one row view per sub-form item inside this LinearLayout and writes the user's edits back
 * into the same item list that bindData received. bindData stores the list, the group map and the
 * editable flag, then createItemView and bindItem choose for each row between a text field, a
 * read-only text, a date picker or a single- or multi-choice dialog. onClick opens the matching
 * input for a row and records it in currentHolder, and the dialog and time-picker callbacks write
 * the result to the item and to that holder's text view. Rows whose group is a key of the group
 * map are not edited here; their clicks are passed to the Handler through postMessage.
 */
package com.evleno.cloudsurvey.hybird.blob;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.KeyboardUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerDialog;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerListener;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SecondViewIten extends LinearLayout implements View.OnClickListener, DialogCallback,
		TimePickerListener {
	
	private Context context;
	/**
	 * Receives group-row clicks through postMessage; set by bindData.
	 */
	Handler handler;
	/**
	 * Keys are group labels whose rows are handled outside this view; a row whose group is a key
	 * here gets no local editor.
	 */
	HashMap<String, ArrayList<BlobSecondVO>> groups;
	DialogHelper dialogHelper;
	/**
	 * The caller's list, not a copy; every edit is written straight into its items, which getData
	 * returns.
	 */
	private ArrayList<BlobSecondVO> items;
	/**
	 * Position of the last group row handed to the handler, set right after postMessage returns.
	 */
	int pendingPosition;
	TextView pendingText; // 用于分组点击后，无论onclick，还是onEdit动作完成接收的数据才能填写。
	ViewHolder currentHolder; // 当前操作的控件Holder
	boolean editable; // 当前表单的用途决定表单是否可以修改。

	public SecondViewIten(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		dialogHelper = new DialogHelper();
	}

	public SecondViewIten(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		dialogHelper = new DialogHelper();
	}

	/**
	 * Caches one row's child views and its index into items. The constructor starts every row with
	 * the edit field shown and the text view hidden; bindItem then changes this by item type.
	 */
	private class ViewHolder {
		int position;
		View itemView;
		TextView titleView;
		TextView uniteView;
		TextView textView;
		EditText editView;
		ImageView leftIcon;

		public ViewHolder(View convertView) {
			itemView = convertView;
			titleView = (TextView) itemView.findViewById(R.id.title);
			textView = (TextView) itemView.findViewById(R.id.text);
			textView.setVisibility(View.GONE);
			uniteView = (TextView) itemView.findViewById(R.id.unite);
			editView = (EditText) itemView.findViewById(R.id.edit);
			editView.clearFocus();
			editView.setVisibility(View.VISIBLE);
			leftIcon = (ImageView) itemView.findViewById(R.id.i_lefticon);
		}

	}

	/**
	 * Builds the row title from the given caption plus the unit in brackets, when there is one.
	 * getR must be decimal integer text, or parseInt throws. Example: caption "Weight", unit "kg",
	 * r "1" gives "Weight(kg)" followed by a red asterisk; r "0" gives "Weight(kg):".
	 */
	private void bindTitle(TextView titieView, BlobSecondVO blobItem,
			String title) {
		int r = Integer.parseInt(blobItem.getR());
		String unit = blobItem.getU(); // NOSONAR
		String titleStr = title
				+ (StringUtils.isBlank(unit) ? "" : "(" + unit + ")");
		if (r > 0) {
			titieView.setText(Html.fromHtml(titleStr + "<font color=red> * </font>"));
		} else {
			titieView.setText(titleStr + ":");
		}
	}

	/**
	 * 绑定子表单条目具体文本输入框或日期选择器或文本显示器
	 * 
	 * @param blobItem
	 * @param holder
	 */
	private void bindItem(BlobSecondVO blobItem, ViewHolder holder) {
		String type = blobItem.getT();
		int sColType = blobItem.getD();
		// A null type leaves the row exactly as createItemView set it.
		if (type != null) {
			// Only i, n and t rows outside a handled group can get a local editor; every other row
			// falls to the read-only text view in the else branch.
			if (!groups.containsKey(blobItem.getG())
					&& (type.equals("i")
							|| type.equals("n") || type
								.equals("t"))) {

				// Date rows show the stored text and take input only from the time picker opened
				// in onClick.
				if (1 == sColType) { // #日期控件
					if (StringUtils.isBlank(blobItem.getG())) {
						holder.textView.setVisibility(View.VISIBLE);
					}
					holder.editView.setVisibility(View.GONE);
					holder.textView.setText(blobItem.getS());
				} else {
					holder.editView.setVisibility(View.VISIBLE);
					holder.textView.setVisibility(View.GONE);
					holder.editView.setText(blobItem.getS());

					// A missing or non-numeric max length becomes 0 through toIntQuiet, so no
					// length limit is set.
					int m = StringUtils.toIntQuiet(blobItem.getM());
					if (m > 0) {
						KeyboardUtils.setMaxLength(m, holder.editView);
					}
					KeyboardUtils.setInputType(type, holder.editView);
					// The watcher is added only when the form is editable; otherwise the field is
					// disabled and its value never reaches the item.
					if (editable) {
						holder.editView.addTextChangedListener(new ItemTextWatcher(holder));
					} else {
						holder.editView.setEnabled(editable);
					}
				}

			} else {
				if (StringUtils.isBlank(blobItem.getG())) {
					holder.textView.setVisibility(View.VISIBLE);
				}
				holder.editView.setVisibility(View.GONE);
				holder.textView.setText(blobItem.getS());
			}

			// showSingleChoice and showMultiChoice open a dialog only when the item's show flag is
			// true, and createItemView has just cleared it, so at bind time these calls only set
			// up the row. showSingleChoice also sets currentHolder to this row.
			if (type.equals("s")
					|| type.equals("b") || type.equals("r")) {
				showSingleChoice(blobItem, holder);
				holder.textView.setText(blobItem.getS());
			}

			if (type.equals("c")) {
				showMultiChoice(blobItem, holder);
				holder.textView.setText(blobItem.getS());
			}

		}

	}

	/**
	 * Copies the trimmed field text into the row's item on every change, so items always holds
	 * what is on screen.
	 */
	private class ItemTextWatcher implements TextWatcher {

		private ViewHolder holder;

		public ItemTextWatcher(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String value = holder.editView.getText().toString().trim();
			items.get(holder.position).setS(value == null ? "" : value);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * True when any item has the same group but a different name, meaning the group holds several
	 * fields and each row shows its own caption. Example: items in group "X" named "a" and "b"
	 * both get true; a group with one name gets false.
	 */
	private boolean hasConflict(String group, String name) {
		boolean conflict = false;
		for (int i = 0; i < items.size(); i++) {
			String g = items.get(i).getG();
			String n = items.get(i).getN();
			if (g.equals(group) && !n.equals(name)) {
				conflict = true;
				break;
			}
		}
		return conflict;
	}

	/**
	 * Splits on the literal "|" (escaped because split takes a regex). Example: "A|B|C" gives [A,
	 * B, C]; String.split drops trailing empty parts.
	 */
	private ArrayList<String> splitOptions(String optionsStr) {
		ArrayList<String> options = new ArrayList<String>();
		String[] strOptions = optionsStr.split("\\|");
		for (int j = 0; j < strOptions.length; j++) {
			options.add(strOptions[j]);
		}
		return options;
	}

	private void showSingleChoice(BlobSecondVO blobItem, ViewHolder holder) {
		boolean show = blobItem.getShow();
		// Set even when no dialog opens, so later callbacks write to this row.
		currentHolder = holder;
		if (show) {
			String vStr = blobItem.getV();
			ArrayList<String> optionsStr = null;
			if (vStr != null && !vStr.equals("")) {
				optionsStr = splitOptions(vStr);
			}
			if (optionsStr != null && optionsStr.size() >= 1) {
				// 默认选项
				int selectedIndex = optionsStr.indexOf(blobItem.getS());
				dialogHelper.showSingleChoiceDialog(context, holder.position,
						optionsStr, this, selectedIndex, true);
			} else {
				LogUtils.debug("showSpinner", blobItem.getC() + "单选值解析失败或为空！");
			}
		}
	}

	/**
	 * 多选，条目标记为显示时弹出多选对话框
	 * 
	 * @param blobItem
	 * @param holder
	 */
	private void showMultiChoice(BlobSecondVO blobItem, ViewHolder holder) {
		boolean show = blobItem.getShow();
		if (show) {
			ArrayList<String> optionsStr = null;
			String vStr = blobItem.getV();
			if (vStr != null && !vStr.equals("")) {
				optionsStr = splitOptions(vStr);
			}
			if (optionsStr != null && optionsStr.size() >= 1) {
				// The stored value must be non-null here. Example: options "A|B|C" and value "C|A"
				// give reIndex "2,0,"; a first value that is not an option, such as an empty
				// value, makes reIndex null instead.
				String valueStrs[] = blobItem.getS().split("\\|");
				boolean isNull = optionsStr.indexOf(valueStrs[0]) != -1 ? false
						: true;
				String reIndex = "";
				for (int i = 0; i < valueStrs.length; i++) {
					reIndex += optionsStr.indexOf(valueStrs[i]) + ",";
				}
				if (isNull) {
					reIndex = null;
				}
				dialogHelper.showMultiChoiceDialog(context, holder.position,
						optionsStr, this, reIndex);
			} else {
				LogUtils.debug("showSpinner", blobItem.getC() + "多选值解析失败或为空！");
			}
		}
	}

	/**
	 * Inflates one row, picks its title and starting content, then lets bindItem set the editor by
	 * type. The holder goes into the tag so onClick can find the row's position.
	 */
	public View createItemView(int position) { // NOSONAR

		View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_blobsecond, null);

		final ViewHolder holder = new ViewHolder(convertView);

		final BlobSecondVO item = items.get(position);

		// Cleared first so that bindItem's choice calls do not open dialogs while the form is
		// being built.
		item.setShow(false);
		String group = item.getG();
		String name = item.getN();

		boolean conflict = hasConflict(group, name);
		if (group != null && !group.equals("")) { // 如果存在群组显示群组标题
			// A group with several field names shows each row's own caption; a group with a single
			// name uses the group label as the title and hides the edit field.
			if (conflict) {
				bindTitle(holder.titleView, item, item.getC());
			} else {
				bindTitle(holder.titleView, item, group);
				if (hasGroup(group)) {
					holder.leftIcon.setVisibility(View.VISIBLE);
				}
				holder.editView.setVisibility(View.GONE);
			}
		} else {
			bindTitle(holder.titleView, item, item.getC());
		}

		// Set before bindItem, whose text watcher and choice calls read the position.
		holder.position = position;

		// 如果存在群组显示群组内容
		if (group != null && !group.equals("")) { // 有群组
			// 当值不为空,且存在冲突的时候显示自己的文本
			if (item.getS() != null && !item.getS().equals("")
					&& hasConflict(group, name)) {
				holder.editView.setText(item.getS());
				holder.editView.setEnabled(editable);
			} else {
				holder.textView.setText("");
			}
		} else { // 无群组
			// 值不为空时显示值
			if (item.getS() != null && !item.getS().equals("")) {
				holder.textView.setText(item.getS());
			} else {
				holder.editView.setText("");
				holder.textView.setText("");
			}
		}

		// 绑定不同的数据类型。
		bindItem(item, holder);

		convertView.setTag(holder);
		convertView.setOnClickListener(this);

		return convertView;
	}

	/*
	 * 时间控件接受
	 */
	@Override
	public void onTimeSet(int y, int m, int d, int h, int mt) {
		Calendar cal = Calendar.getInstance();
		cal.set(y, m - 1, d, h, mt, 0);
		Date date = cal.getTime();
		DateUtils.diffTimeParts(date.getTime(), System.currentTimeMillis());
		items.get(currentHolder.position).setS(DateUtils.formatDate(date.getTime()));
		items.get(currentHolder.position).setShow(false);
		currentHolder.textView.setText(DateUtils.formatDate(date.getTime()));
		currentHolder.textView.invalidate();
	}

	/**
	 * 输入控件得到数据后填入条目
	 */

	@Override
	public void onItemSelected(int which, int button, String inputContent, Object obj) {
		// which is the row position passed to showSingleChoiceDialog, but the text shown is
		// updated on currentHolder, so the two must refer to the same row.
		items.get(which).setS(inputContent);
		items.get(which).setShow(false);
		dialogHelper.dismiss();
		currentHolder.textView.setText(inputContent);
		currentHolder.textView.invalidate();
	}

	@Override
	public void onDialogInput(int button, String s, Object obj) {
		// Button -1 adds the typed text as a new option and selects it alone.
		if (button == -1) {
			BlobSecondVO blobMatrix = items.get(currentHolder.position);
			blobMatrix.setV(blobMatrix.getV() + "|" + s);
			blobMatrix.setS(s);
			dialogHelper.dismiss();
			currentHolder.textView.setText(s);
			currentHolder.textView.invalidate();
		} else if (button == -2) { //新增
			BlobSecondVO blobMatrix = items.get(currentHolder.position);
			blobMatrix.setV(blobMatrix.getV() + "|" + s);

			HashMap map = (HashMap) obj;
			String l = "";
			if (map != null && map.size() > 0) {
				Iterator iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					l += (String) entry.getValue() + "|";
				}
				// Removes the trailing separator the loop left behind, so "A|" becomes "A".
				if (l != null || l.equals("")) {
					int position = l.lastIndexOf("|");
					int length = l.length();
					l = l.substring(0, position);
				}
			}
			String temp = !"".equals(l) ? l + "|" + s : s;
			blobMatrix.setS(temp);
			dialogHelper.dismiss();
			currentHolder.textView.setText(blobMatrix.getS());
			currentHolder.textView.invalidate();
		}
	}

	@Override
	public void onDialogListResult(int position,
			ArrayList<String> selectItems, HashMap<Integer, String> map,
			Object obj) {

		// The map values are joined with "|" in the map's iteration order. An empty map clears the
		// value, and a null map leaves the item unchanged; the dialog is dismissed in every case.
		if (map != null && map.size() > 0) {
			Iterator iterator = map.entrySet().iterator();
			String value = "";
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				value += (String) entry.getValue() + "|";
			}
			if (value != null || value.equals("")) {
				int index = value.lastIndexOf("|");
				int len = value.length();
				value = value.substring(0, index);
				LogUtils.debug("onMultiSelect", "length : " + len + "position : "
						+ index);
			}
			items.get(position).setS(value == null ? "" : value);
			items.get(position).setShow(false);
			currentHolder.textView.setText(value);
			currentHolder.textView.invalidate();
		} else if (map != null) {
			items.get(position).setS("");
			currentHolder.textView.setText("");
			currentHolder.textView.invalidate();
		}
		dialogHelper.dismiss();
	}

	/**
	 * Cancelling the picker clears the row's value rather than keeping the earlier date.
	 */
	public void onTimeCancel() {
		items.get(currentHolder.position).setS("");
		items.get(currentHolder.position).setShow(false);
		currentHolder.textView.setText("");
		currentHolder.textView.invalidate();
	}

	public ArrayList<BlobSecondVO> getData() {
		return items;
	}

	@Override
	public void onDialogButton(int dialogButton, DialogButtonType which,
			Object extra) {
	}

	/**
	 * Must be called before any click or callback, since they all read items, groups and editable.
	 * All existing rows are removed, so calling it again rebuilds the form from the new list.
	 */
	public void bindData(ArrayList<BlobSecondVO> blobMatrices, Handler handler,
			HashMap<String, ArrayList<BlobSecondVO>> groups, boolean editable) {
		removeAllViews();
		items = blobMatrices;
		this.handler = handler;
		this.groups = groups;
		int size = items.size();
		this.editable = editable;
		for (int i = 0; i < size; i++) {
			View view = createItemView(i);
			addView(view);
		}

		requestLayout();
	}

	/**
	 * groups must be set by bindData first, or this throws.
	 */
	public boolean hasGroup(String key) {
		return groups.containsKey(key);
	}

	/**
	 * 推送一个消息
	 * 
	 * @param key
	 * @param g_label
	 */
	public void postMessage(int key, String g_label) {
		// handleMessage runs synchronously on the calling thread instead of being queued. arg1
		// carries the row position and obj the group label.
		Message msg = Message.obtain();
		msg.arg1 = key;
		msg.obj = g_label;
		handler.handleMessage(msg);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		items.get(currentHolder.position).setShow(false);
	}

	/**
	 * Built once in the static initializer and used by onClick to create a join point for each
	 * click.
	 */
	private static JoinPoint.StaticPart onClickJoinPoint;

	static {
		initJoinPoints();
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("SecondViewIten.java",
				SecondViewIten.class);
		onClickJoinPoint = factory
				.makeSJP("method-execution",
						factory.makeMethodSig("1", "onClick",
								"com.evleno.cloudsurvey.hybird.blob.SecondViewIten",
								"android.view.View", "v", "", "void"), 203);
	}

	@Override
	public void onClick(View v) {
		// The click analytics hook runs in finally, so it fires even when handling the click
		// throws.
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
		try {
			currentHolder = (ViewHolder) v.getTag();
			BlobSecondVO item = items.get(currentHolder.position);
			
			String group = item.getG();
			String type = item.getT();
			int sColType = item.getD();
			// Rows in a handled group go to the handler; all others are edited here, and only when
			// the form is editable.
			if (!groups.containsKey(group)) {
				if (!type.equals("i") && !type.equals("n") && !type.equals("t")) {
					if (!type.equals("s") && !type.equals("b") && !type.equals("r")
							|| hasGroup(group)) {
						if (type.equals("c") && editable) {
							// The show flag must be set before the call, since showMultiChoice and
							// showSingleChoice do nothing while it is false.
							item.setShow(true);
							showMultiChoice(item, currentHolder);
						}
					} else if (editable) {
						if (StringUtils.isBlank(item.getV())) {
							Toast.makeText(context, "没有配置选择框的选项值", Toast.LENGTH_SHORT)
									.show();
						} else {
							item.setShow(true);
							showSingleChoice(item, currentHolder);
						}
					}
				} else if (editable) {
					if (1 == sColType) { // #日期控件
						// The cast requires this view to be placed in an Activity context.
						TimePickerDialog mPopWindow = new TimePickerDialog(
								(Activity) context, R.style.dialog);
						mPopWindow.init();
						mPopWindow.setTimePickerListener((TimePickerListener) this);
						mPopWindow.show(v);
					} else {
						KeyboardUtils.showKeyboard(getContext(),
								currentHolder.editView);
					}
				}
			} else {
				// 群组条目交给外部处理
				pendingText = currentHolder.textView;

				postMessage(currentHolder.position, group);

				pendingPosition = currentHolder.position;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
}
