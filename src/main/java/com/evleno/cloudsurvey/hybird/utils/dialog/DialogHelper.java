/*
 * Keeps at most one managed dialog per helper. Every show method builds an AlertDialog or
 * ProgressDialog and passes it to open. open dismisses the current dialog, records the new dialog
 * with its Context and ShowType, and then shows it. The dismiss listener clears that state only
 * when the closing dialog is still the current one, so a replaced dialog that closes late cannot
 * wipe out its successor. Results reach DialogCallback with the caller's id and tag.
 */
package com.evleno.cloudsurvey.hybird.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 对话框助手: 同一时间只显示一个对话框(等待/提示、确认、列表/单选/多选), 新对话框替换旧的。
 * 结果经 DialogCallback 带着调用者的对话框编号和附带数据返回。
 */
public class DialogHelper {

	/**
	 * none while nothing managed is open, showProgress for the waiting dialog, and showDialog for
	 * button, list and choice dialogs.
	 */
	public enum ShowType { none, showProgress, showDialog }

	private Dialog dialog;
	/**
	 * The Context of the last dialog opened. showLoading reuses it, and dismiss does not clear it.
	 */
	private Context context;
	private ShowType showType = ShowType.none;

	/** 只有一个确定键的提示 */
	public static void showMessage(Context context, String msg) {
		// Not recorded in dialog or showType, so it can appear alongside a managed dialog and is
		// not replaced by the next one.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}

	// ---------- 等待对话框 ----------
	public void showProgress(Context context, String title, String msg) {
		ProgressDialog p = new ProgressDialog(context);
		p.setTitle(title);
		p.setMessage(msg);
		p.setIndeterminate(true);
		open(context, p, ShowType.showProgress, null);
	}

	/** 用上次显示对话框的 Context */
	public void showLoading(String msg) {
		// Does nothing until some dialog has been opened, because context is still null before
		// then.
		if (context != null) showProgress(context, "", msg);
	}

	public void updateProgressMessage(String msg) {
		// Only changes a ProgressDialog. When a button dialog is showing, or after dismiss, the
		// message is ignored.
		if (dialog instanceof ProgressDialog) ((ProgressDialog) dialog).setMessage(msg);
	}

	public ShowType getShowType() { return showType; }

	public boolean isDialogShowing() { return dialog != null && dialog.isShowing(); }

	public void dismiss() {
		// The fields are cleared before d.dismiss, so the dismiss listener finds a different
		// current dialog and leaves the state alone, while still reporting onDismiss.
		Dialog d = dialog;
		dialog = null;
		showType = ShowType.none;
		if (d != null && d.isShowing()) d.dismiss();
	}

	// ---------- 按键对话框: ok 为 OK 键, cancel 为 CANCEL 键(null 时只有一个键) ----------
	public void showDialog(Context context, String title, String msg, String ok, String cancel, int id, DialogCallback cb, Object tag) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
		DialogInterface.OnClickListener l = (d, which) -> {
			// The dialog closes after a button click, so onDismiss follows onDialogButton.
			if (cb != null) cb.onDialogButton(id, which == DialogInterface.BUTTON_POSITIVE ? DialogButtonType.OK : DialogButtonType.CANCEL, tag);
		};
		b.setPositiveButton(ok, l);
		// With cancel null only the positive button is added, which is how the shorter overload
		// works.
		if (cancel != null) b.setNegativeButton(cancel, l);
		open(context, b.create(), ShowType.showDialog, cb);
	}

	public void showDialog(Context context, String title, String msg, String ok, int id, DialogCallback cb, Object tag) {
		showDialog(context, title, msg, ok, null, id, cb, tag);
	}

	// ---------- 列表: 点一项即关闭并回调 onItemSelected; radio 为单选样式 ----------
	public void showListDialog(Context context, int id, ArrayList<String> items, DialogCallback cb, Object tag, boolean radio) {
		String[] a = items.toArray(new String[0]);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		DialogInterface.OnClickListener l = (d, i) -> {
			// Dismissing before the callback means a dialog the callback opens is not closed by
			// this one.
			dismiss();
			if (cb != null) cb.onItemSelected(id, i, a[i], tag);
		};
		if (radio) b.setSingleChoiceItems(a, -1, l); else b.setItems(a, l);
		open(context, b.create(), ShowType.showDialog, cb);
	}

	/** 单选(选中 checked 项), 另可输入新选项: 确定 -> onDialogInput(BUTTON_POSITIVE, 文字, null) */
	public void showSingleChoiceDialog(Context context, int id, ArrayList<String> items, DialogCallback cb, int checked, boolean radio) {
		String[] a = items.toArray(new String[0]);
		EditText input = input(context);
		AlertDialog.Builder b = new AlertDialog.Builder(context).setView(input).setNegativeButton("取消", null);
		DialogInterface.OnClickListener l = (d, i) -> {
			// Unlike showListDialog, this passes a null tag and does not call dismiss here.
			if (cb != null) cb.onItemSelected(id, i, a[i], null);
		};
		if (radio) b.setSingleChoiceItems(a, checked, l); else b.setItems(a, l);
		b.setPositiveButton("确定", (d, w) -> {
			String text = input.getText().toString().trim();
			// Input that is only whitespace trims to empty and sends nothing.
			if (cb != null && text.length() > 0) cb.onDialogInput(DialogInterface.BUTTON_POSITIVE, text, null);
		});
		open(context, b.create(), ShowType.showDialog, cb);
	}

	/**
	 * 多选, checked 为已选位置 "0,2,"(null 为无). 确定: 输入了新选项 -> onDialogInput(BUTTON_NEGATIVE, 文字, 勾选项),
	 * 否则 -> onDialogListResult(id, 勾选文字, 位置->文字, null)
	 */
	public void showMultiChoiceDialog(Context context, int id, ArrayList<String> items, DialogCallback cb, String checked) {
		String[] a = items.toArray(new String[0]);
		// on holds both the starting checks and the live selection: the checkbox listener updates
		// it and the OK handler reads it.
		boolean[] on = new boolean[a.length];
		if (checked != null) for (String s : checked.split(",")) {
			// Only pure-digit entries below the item count are applied. With three items, 0,2,x,9
			// checks rows 0 and 2, and a trailing comma adds no empty entry.
			if (s.trim().matches("\\d+") && Integer.parseInt(s.trim()) < a.length) on[Integer.parseInt(s.trim())] = true;
		}
		EditText input = input(context);
		AlertDialog.Builder b = new AlertDialog.Builder(context).setView(input).setNegativeButton("取消", null)
				.setMultiChoiceItems(a, on, (d, i, v) -> on[i] = v);
		b.setPositiveButton("确定", (d, w) -> {
			ArrayList<String> texts = new ArrayList<String>();
			HashMap<Integer, String> map = new HashMap<Integer, String>();
			for (int i = 0; i < a.length; i++) if (on[i]) { texts.add(a[i]); map.put(i, a[i]); }
			String text = input.getText().toString().trim();
			if (cb == null) return;
			// Typed text takes priority: the checked rows go along as the map tag, and
			// onDialogListResult is skipped.
			if (text.length() > 0) cb.onDialogInput(DialogInterface.BUTTON_NEGATIVE, text, map);
			else cb.onDialogListResult(id, texts, map, null);
		});
		open(context, b.create(), ShowType.showDialog, cb);
	}

	private static EditText input(Context context) {
		EditText input = new EditText(context);
		input.setHint("输入新选项");
		input.setSingleLine(true);
		return input;
	}

	private void open(Context context, Dialog d, ShowType type, DialogCallback cb) {
		dismiss();
		this.context = context;
		dialog = d;
		showType = type;
		// The identity check matters because a replaced dialog's listener can run after its
		// successor is recorded and must not clear it. onDismiss is still reported for every
		// dialog.
		d.setOnDismissListener(x -> {
			if (x == dialog) { dialog = null; showType = ShowType.none; }
			if (cb != null) cb.onDismiss(x);
		});
		d.show();
	}
}
