/*
 * Creates a new note or edits an existing one, with an optional reminder time chosen through a
 * TimePickerDialog. The launching intent's note state decides between a fresh note, whose id is
 * the repository's last note id plus one, and a note passed in the extras. Saving writes the note
 * and its alarm record through the survey repository and schedules a reminder via AlarmHelper
 * under a broadcast id counted up from the repository's last one. The right title button saves and
 * closes; the back key and left title button save through saveNote and close.
 */
package com.evleno.cloudsurvey.hybird;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.AlarmHelper;
import com.evleno.cloudsurvey.hybird.utils.AlarmHelper2;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.NoteState;
import com.evleno.cloudsurvey.hybird.vo.NoteVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerDialog;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerListener;

import java.util.Calendar;

public class NoteDetailsActivity extends BaseActivity implements OnClickListener, TimePickerListener {

	/**
	 * Whether the content box is editable; initData sets it true for both new and loaded notes,
	 * and the right title button flips it after saving.
	 */
	private boolean editMode = false;
	/**
	 * True until a new note has been inserted; decides between insert and update when saving.
	 */
	private boolean creating = true;
	private TextView alarmTimeText;
	private EditText contentEdit;
	private LinearLayout alarmLayout;
	private NoteState noteState;
	private NoteVO note;
	private int noteId;
	/**
	 * Last broadcast id used for alarms, read from the repository in onCreate; addNote and
	 * scheduleAlarm pre-increment it so each new alarm gets the next id.
	 */
	private int broadId;
	private SurveyRepository noteService;
	private long alarmTime = 0;
	private String contentText;
	private String alarmText;
	private UserInfo userInfo;
	/**
	 * True only once a time is picked in this session; scheduleAlarm registers nothing without it.
	 */
	private boolean alarmSet;
	private TimePickerDialog timePicker;

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.id_note_content);
		alarmTimeText = (TextView) findViewById(R.id.id_alarm_time);
		alarmLayout = (LinearLayout) findViewById(R.id.id_layout_alarm);
		alarmLayout.setOnClickListener(this);
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("isNotity")) {
		}
		alarmSet = false;
		noteState = (NoteState) extras.getSerializable("notestate");
		if (noteState.equals(NoteState.NOTE_STATE_CREATE)) {
			this.note = new NoteVO();
			noteId = noteService.getLastNoteId();
			noteId++;
			note.setId(noteId);
			editMode = true;
			creating = true;
		} else {
			note = (NoteVO) extras.getSerializable("note");
			// Clears any shown reminder notification for this note, keyed by its broadcast id.
			new AlarmHelper2(this).cancelNotification(note.getBroadId());
			if (note != null) {
				contentText = note.getContent();
				contentEdit.setText(contentText == null ? "" : contentText);
				alarmTime = note.getAlarmTime();
				// An alarm time below 1 means no reminder and shows an empty label.
				alarmText = alarmTime < 1 ? "" : formatTime(note.getAlarmTime());
				alarmTimeText.setText(alarmText == null ? "" : alarmText);
				editMode = true;
				creating = false;
			}
		}
	}

	private void updateEditState() {
		if (editMode) {
			contentEdit.setEnabled(true);
			contentEdit.setSelection(contentEdit.length());
			titleRightText.setText("保存");
			ShowKeyboard(contentEdit);
		} else {
			contentEdit.setEnabled(false);
			titleRightText.setText("编辑");
			HideKeyboard(contentEdit);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_note);
		noteService = CoreManager.getInstance().getSurveyService();
		userInfo = EvlenoApplication.getUserInfo();
		initTitleBar();
		initViews();
		initData();
		updateEditState();
		broadId = noteService.getLastBroadId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_alarm:
			timePicker = new TimePickerDialog((Activity) context, R.style.dialog);
			timePicker.setTimePickerListener(NoteDetailsActivity.this);
			timePicker.show(contentEdit);
			break;
		case R.id.id_title_left_layout:
			saveNote();
			ActivityTransition.slideOutFinish(this);
			break;
		case R.id.id_title_right_layout:
			// isContentEmpty also refreshes contentText, which isContentChanged below compares
			// against the stored note.
			if (isContentEmpty()) {
				showToast("便签内容不能为空!");
			} else {
				if (editMode) {
					if (creating) {
						// Insert comes first because it assigns the broadcast id that
						// scheduleAlarm registers the alarm under.
						addNote();
						scheduleAlarm();
						showToast("已成功添加便签！");
						creating = false;
					} else {
						if (isContentChanged() || alarmSet) {
							// Rescheduling runs before updateNote because it may give the note a
							// new broadcast id that updateNote then stores in the alarm record.
							scheduleAlarm();
							updateNote(true);
							showToast("便签内容修改成功！");
						}
					}
					ActivityTransition.slideOutFinish(this);
				}
				editMode = editMode ? false : true;

				updateEditState();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveNote();
			ActivityTransition.slideOutFinish(this);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.note_details));
	}

	public void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

		}
	}

	public void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Returns null if formatting throws; initData turns that into an empty label.
	 */
	public String formatTime(long time2) {
		String result = null;
		try {
			result = DateUtils.formatMinute(time2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onTimeSet(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so the picker's month is taken as 1-based, e.g. month 3
		// becomes index 2; seconds are zeroed.
		c.set(year, month - 1, day, hour, minute, 0);
		alarmTime = c.getTimeInMillis();
		alarmSet = true;
		alarmTimeText.setText(formatTime(alarmTime));
	}

	public void updateNote(boolean prompt) {
		noteService.updateNote(note);
		noteService.updateNoteAlarm(note.getBroadId(), note.getId());
		if (prompt) {
			Toast.makeText(
					context,
					"更新计划行程成功！提醒时间为：" + DateUtils.formatMinute(alarmTime),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * For a non-empty box, a new note is inserted with any picked alarm, while an existing note is
	 * written only when its text changed; alarms for existing notes are rescheduled only from the
	 * right title button.
	 */
	public void saveNote() {
		if (!isContentEmpty()) {
			if (creating) {
				addNote();
				scheduleAlarm();
				showToast("已成功添加便签！");
			} else {
				if (isContentChanged()) {
					note.setContent(contentText);
					updateNote(false);
					showToast("便签内容修改成功！");
				}
			}
		}
	}

	public boolean isContentEmpty() {
		contentText = contentEdit.getText().toString().trim();
		return StringUtils.isEmpty(contentText);
	}

	/**
	 * Takes the next broadcast id and writes both the note and its alarm row under it.
	 */
	public void addNote() {
		note.setUsername(userInfo.getLoginName());
		note.setContent(contentText);
		note.setCreateTime(System.currentTimeMillis());
		note.setAlarmTime(alarmTime);
		++broadId;
		note.setBroadId(broadId);
		noteService.insertNote(note);
		noteService.insertNoteAlarm(broadId, noteId);
	}

	/**
	 * Copies the latest text and alarm time into the note; an alarm is registered only for a
	 * nonzero time picked in this session. An existing note's old alarm is cancelled first and the
	 * note moves to the next broadcast id.
	 */
	public void scheduleAlarm() {
		contentText = StringUtils.nullToEmpty(contentEdit.getText().toString().trim());
		note.setContent(contentText);
		note.setAlarmTime(alarmTime);
		if (alarmTime != 0 && alarmSet) {
			note.setUsername(userInfo.getLoginName());
			if (!creating) {
				AlarmHelper.getInstance(context).cancelAlarm(note.getBroadId());
				++broadId;
				note.setBroadId(broadId);
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(note.getAlarmTime());
			AlarmHelper.getInstance(context).setAlarm(note.getContent(), c, note, note.getBroadId());
		}

	}

	/**
	 * Returns false if either side is null; otherwise compares the trimmed box text with the
	 * stored content, e.g. stored "a" and box "b" give true.
	 */
	public boolean isContentChanged() {
		String nc = note.getContent();
		return (contentText != null && nc != null && !contentText.equals(nc)) ? true : false;
	}

	@Override
	public void onTimeCancel() {

	}

}
