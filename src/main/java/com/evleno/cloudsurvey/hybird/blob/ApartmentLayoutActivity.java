package com.evleno.cloudsurvey.hybird.blob;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;

import java.util.ArrayList;
import java.util.Set;

public class ApartmentLayoutActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;

	/**
	 * Every item across all floors. Floors added or removed change this list too, and it is what
	 * saveAndExit returns.
	 */
	private ArrayList<BlobSecondVO> dataList;

	/**
	 * Items of the floor on screen. This is the same list object stored in floorMap and handed to
	 * ApartmentView, so edits made in the view reach the map's items.
	 */
	private ArrayList<BlobSecondVO> floorData;

	private ArrayMap<String, ArrayList<BlobSecondVO>> floorMap;

	/**
	 * Number of floors, as tracked by groupFloors, addFloor and removeLastFloor; buildFloorButtons
	 * makes exactly this many buttons.
	 */
	private int floorCount;

	/**
	 * Zero-based index of the selected floor, starting at 0. Index 0 maps to key "0", and index n
	 * maps to a key containing n + 1 (see selectFloor).
	 */
	private int currentFloor;

	/**
	 * Floor buttons in floor order, so index i holds the button for floor i; buildFloorButtons
	 * clears and refills it.
	 */
	private ArrayList<TextView> floorViews;


	private Button addButton;

	private Button deleteButton;

	private LinearLayout floorContainer;

	private ApartmentView apartmentView;

	LinearLayout createLayout;

	/**
	 * Read from the "isEdit" extra; it decides whether the add and delete buttons react and
	 * whether ApartmentView rows can be edited.
	 */
	private boolean isEdit;
	/**
	 * 当前组名
	 */
	private String groupName;
	
	/**
	 * Makes the button for zero-based floor floorLevel and labels it floorLevel + 1, so floor 0
	 * reads 第1层. It is appended to floorViews, so callers must clear that list and add buttons in
	 * floor order. Every new button starts selected, and updateSelection later leaves only the
	 * current one selected.
	 */
	private TextView createFloorButton(int floorLevel) {
		
		TextView btn = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 30, 10, 30);
		params.gravity = Gravity.CENTER;
		btn.setLayoutParams(params);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(16);
		btn.setTextColor(getResources().getColor(R.color.white));
		btn.setText("第" + (floorLevel + 1) + "层");
		btn.setClickable(true);
		// 每个楼层按钮一个唯一 id
		btn.setId(View.generateViewId());
		btn.setSelected(true);
		btn.setOnClickListener(new FloorButtonListener(floorLevel));
		btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.selector_button_background));
		floorViews.add(btn);
		return btn;
	}

	// 楼层点击事件
	private class FloorButtonListener implements View.OnClickListener {

		/**
		 * Zero-based floor that this button selects.
		 */
		private int floorIndex;

		private FloorButtonListener(int floorIndex) {
			super();
			this.floorIndex = floorIndex;
		}



		@Override
		public void onClick(View view) {
			((TextView) view).setSelected(true);
			// Deselection matches by view id; each button has its own id.
			int length = floorViews.size();
			for (int i = 0; i < length; i++) {
				TextView child = floorViews.get(i);
				if (child.getId() != view.getId()) {
					child.setSelected(false);
				}
			}
			// The floor only switches while floorIndex is below floorCount. selectFloor reloads
			// floorData first, so the single-floor title below reads G from the newly shown
			// floor's first item; with more floors the title shows the floor number instead.
			if (floorIndex < floorCount) {
				currentFloor = floorIndex;
				selectFloor();
				if (floorCount == 1) {
					titleCenterText.setText(floorData.get(0).getG());
				}else{
					titleCenterText.setText("第" + (floorIndex + 1) + "层");	
				}
			}
		}
	}

	/**
	 * 根据楼层号得到楼层数据
	 * 
	 * @param key
	 */
	private ArrayList<BlobSecondVO> getFloorList(String key) {
		// Returns null when no floor has this key; initData stores that null in floorData, and
		// onCreate then skips binding.
		if (floorMap.containsKey(key)) {
			return floorMap.get(key);
		}
		return null;
	}

	private void refreshApartment(int key) {
		// Rebinds the rows that apartmentView already has to floorData. A null or empty floorData
		// leaves the rows showing the previous floor.
		if (floorData != null && floorData.size() > 0) {
			apartmentView.setmData(floorData);
		}
	}

	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		// The title starts as the "groupname" extra read in initData, so initData must run before
		// this method.
		titleCenterText.setText(groupName);
	}

	/**
	 * Must run before buildFloorButtons, which reads floorCount (set here through groupFloors) and
	 * appends to floorViews (created here).
	 */
	private void initData() {
		floorViews = new ArrayList<TextView>();
		groupName = getIntent().getStringExtra("groupname");
		dataList = (ArrayList<BlobSecondVO>) getIntent().getSerializableExtra(
				"data");

		floorMap = new ArrayMap<String, ArrayList<BlobSecondVO>>();

		// 对楼层数据进行分组
		groupFloors();

		BlobSecondVO vo = dataList.get(currentFloor);
		String i = (vo.getI() != null && !vo.getI().equals("")) ? vo.getI()
				: "0";
		floorData = getFloorList(i);
	}

	/**
	 * 删除楼层下的所有数据
	 * 
	 * @param id
	 */
	private void removeFloorData(String id) {
		int count = 0;
		ArrayList<BlobSecondVO> newDataList = new ArrayList<BlobSecondVO>();
		for (int i = 0; i < dataList.size(); i++) {
			BlobSecondVO t = dataList.get(i);
			if (!t.getI().equals(id)) {
				newDataList.add(t);
				count++;
			}
		}
		LogUtils.debug("ApartmentLayoutActivity", "deleteData size : " + count);
		if (count != 0) {

			// Clears and refills the same list object rather than replacing it, so every other
			// holder of dataList sees the new contents.
			dataList.removeAll(dataList);
			dataList.addAll(newDataList);
		}

	}

	private void groupFloors() {
		for (int i = 0; i < dataList.size(); i++) {
			BlobSecondVO data = dataList.get(i);
			String s = data.getI();
			if (s == null || s.equals("")) {
				s = "0";
			}
			if (floorMap.containsKey(s)) {
				floorMap.get(s).add(data);
			} else {
				ArrayList<BlobSecondVO> floorList = new ArrayList<BlobSecondVO>();
				floorList.add(data);
				floorMap.put(s, floorList);
				floorCount++;
			}
		}
	}

	/**
	 * Recreates all floor buttons from floorCount, three per horizontal row. startFloor counts the
	 * rows made so far, so getChildAt(startFloor - 1) is the newest row. For floorCount 5, indexes
	 * 0 and 3 open rows and 1, 2 and 4 are appended, giving rows [0,1,2] and [3,4].
	 */
	private void buildFloorButtons() {
		floorContainer.removeAllViews();
		floorViews.clear();
		int startFloor = 0;
		LinearLayout subLayout = null;
		for (int i = 0; i < floorCount; i++) {
			TextView floorBtn = createFloorButton(i);
			if ((i == 0) || (i % 3 == 0)) {
				startFloor++;
				subLayout = createFloorRow();
				subLayout.addView(floorBtn);
				floorContainer.addView(subLayout);
			} else {
				((LinearLayout) floorContainer.getChildAt(startFloor - 1))
						.addView(floorBtn);
			}

		}
	}

	private LinearLayout createFloorRow() {
		LinearLayout subLayout = new LinearLayout(ApartmentLayoutActivity.this);
		subLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		return subLayout;
	}


	/**
	 * Leaves only the current floor's button selected. currentFloor must be below
	 * floorViews.size(), so this runs after the buttons are rebuilt.
	 */
	private void updateSelection() {
		for (TextView view : floorViews) {
			view.setSelected(false);
		}
		TextView view = floorViews.get(currentFloor);
		view.setSelected(true);
	}

	/**
	 * Clones the items of floor "0" into a new floor keyed floorCount + 1, adding each copy to
	 * dataList and the new list to floorMap. With floorCount 2, the copies get I "3", their N and
	 * C are prefixed with 第3层, and S is empty; G, F, M, R, show, T, U and V are copied as they
	 * are. Nothing changes when floor "0" is missing or empty.
	 */
	private void addFloor() {
		ArrayList<BlobSecondVO> floorData = floorMap.get("0");
		if(floorData == null || floorData.size() < 1){
			return;
		}
		ArrayList<BlobSecondVO> newFloor = new ArrayList<BlobSecondVO>();
		BlobSecondVO newFloorData;
		for (int i = 0; i < floorData.size(); i++) {
			newFloorData = new BlobSecondVO();
			newFloorData.setG(floorData.get(i).getG());
			newFloorData.setN("第" + (floorCount + 1) + "层"
					+ floorData.get(i).getN());
			newFloorData.setC("第" + (floorCount + 1) + "层"
					+ floorData.get(i).getC());
			newFloorData.setI((floorCount + 1) + "");
			newFloorData.setF(floorData.get(i).getF());
			newFloorData.setM(floorData.get(i).getM());
			newFloorData.setR(floorData.get(i).getR());
			newFloorData.setS("");
			newFloorData.setShow(floorData.get(i).getShow());
			newFloorData.setT(floorData.get(i).getT());
			newFloorData.setU(floorData.get(i).getU());
			newFloorData.setV(floorData.get(i).getV());
			newFloor.add(newFloorData);
			dataList.add(newFloorData);
		}
		floorMap.put(newFloor.get(0).getI(), newFloor);

		floorCount++;
	}


	private void removeLastFloor() {

		// Picks the key to remove by substring: the first key that contains floorCount as text,
		// for example "3" when floorCount is 3, though "13" also contains it. With no match, the
		// last key iterated is used. Iteration follows the ArrayMap's own key order.
		Set<String> keys = floorMap.keySet();
		String targetKey = null;
		// 未匹配时保留最后遍历到的键
		for (String key : keys) {
			targetKey = key;
			if (key.contains(floorCount + "")) {
				break;
			}
		}
		if (targetKey != null && floorMap.containsKey(targetKey)) {
			// 得到该楼层的编号
			String id = floorMap.get(targetKey).get(0).getI();
			removeFloorData(id);
			floorMap.remove(id);
			floorCount--;
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Both buttons are disabled while the floors and buttons are rebuilt, then enabled again.
		case R.id.id_add_department:
			// 增加楼层
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			addFloor();
			// floorCount already includes the new floor, so the title names it. If addFloor
			// returned without adding, the title names the existing last floor instead.
			titleCenterText.setText("第" + floorCount + "层");
			buildFloorButtons();
			// The new floor, named in the title, becomes the selected one.
			currentFloor = floorCount - 1;
			selectFloor();
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			updateSelection();
			break;
		case R.id.id_delete_department:
			deleteButton.setEnabled(false);
			addButton.setEnabled(false);
			// Deleting needs at least two floors. With only one, the buttons and floor are
			// refreshed and a toast is shown.
			if (floorCount > 1) {
				removeLastFloor();
				buildFloorButtons();
				// Indexes are zero-based, so currentFloor equal to the new floorCount means the
				// removed last floor was the one on screen, and selection moves back one. Example:
				// 3 floors with currentFloor 2 become 2 floors with currentFloor 1.
				if (floorCount == currentFloor) {
					if (floorCount == 1) {
						titleCenterText.setText(floorData.get(0).getG());
					}else{
						titleCenterText.setText("第" + floorCount + "层");
					}
					currentFloor--;
					selectFloor();
				}
			} else {
				buildFloorButtons();
				selectFloor();
				showToast("已经是第一层楼层 不能再删除");
			}
			deleteButton.setEnabled(true);
			addButton.setEnabled(true);
			updateSelection();
			break;
		case R.id.id_title_left_layout:
			saveAndExit();
			break;
		}
	}

	/**
	 * Maps currentFloor to a floorMap key and shows that floor. Floor 0 always uses key "0". Any
	 * other index n looks for the first key containing n + 1 as text, so currentFloor 1 looks for
	 * "2", and the last key iterated is kept when none matches. targetKey stays null only when the
	 * map is empty and currentFloor is not 0.
	 */
	public void selectFloor() {
		String targetKey = null;
		
		if(currentFloor != 0){
			Set<String> keys = floorMap.keySet();
			// 未匹配时保留最后遍历到的键
			for (String key : keys) {
				targetKey = key;
				if (key.contains((currentFloor + 1) + "")) {
					break;
				}
			}
		}else{
			targetKey = "0";
		}
		if (targetKey != null ) {
			// 设置当前楼层的数据
			floorData = floorMap.get(targetKey);
			refreshApartment(currentFloor);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listview);
		listView = (ListView) findViewById(R.id.id_listview);
		listView.setVisibility(View.GONE);
		floorContainer = (LinearLayout) findViewById(R.id.Aid_parent_layout);

		isEdit = getIntent().getBooleanExtra("isEdit", false);

		findViewById(R.id.iten_scroll).setVisibility(View.VISIBLE);

		addButton = (Button) findViewById(R.id.id_add_department);
		addButton.setOnClickListener(ApartmentLayoutActivity.this);
		// setOnClickListener makes a view clickable, so clickability is set afterwards to let
		// isEdit decide whether the button reacts.
		addButton.setClickable(isEdit);
		deleteButton = (Button) findViewById(R.id.id_delete_department);
		deleteButton.setOnClickListener(this);
		deleteButton.setClickable(isEdit);

		createLayout = (LinearLayout) findViewById(R.id.create_Lin);

		// Data must be grouped before buildFloorButtons reads floorCount and before
		// updateSelection indexes floorViews.
		initData();
		buildFloorButtons();

		initTitleBar();

		// Rows are created once here from the starting floor. Later floor changes only rebind
		// these rows through setmData.
		apartmentView = new ApartmentView(ApartmentLayoutActivity.this, isEdit);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		createLayout.addView(apartmentView, p);

		if (floorData != null) {
			apartmentView.bindData(floorData);
		}

		updateSelection();

		ColorDrawable cd = new ColorDrawable(0xffffffff);
		getWindow().setBackgroundDrawable(cd);

	}

	/**
	 * 修改数据后，需要合并所有层的之前和现在的数据
	 */
	private void mergeFloorData() {

		// Copies every field of each shown-floor item onto each dataList item with an equal N;
		// only the floor in floorData is merged. Items in dataList need a non-null N, or the
		// comparison throws.
		if (dataList == null || floorData == null) {
			return;
		}

		for (int i = 0; i < dataList.size(); i++) {

			for (int j = 0; j < floorData.size(); j++) {

				BlobSecondVO curData = dataList.get(i);
				BlobSecondVO newData = floorData.get(j);

				if (curData.getN().equals(newData.getN())) {
					// 在集合中找到要修改的数据
					curData.setC(newData.getC());
					curData.setF(newData.getF());
					curData.setG(newData.getG());
					curData.setI(newData.getI());
					curData.setM(newData.getM());
					curData.setN(newData.getN());
					curData.setR(newData.getR());
					curData.setS(newData.getS());
					curData.setShow(newData.getShow());
					curData.setT(newData.getT());
					curData.setU(newData.getU());
					curData.setV(newData.getV());
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event saves and finishes, and held-key repeats are consumed without
		// saving. Back events are always reported as handled and never reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 保存数据并退出界面

			saveAndExit();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存所有数据 并退出界面
	 */
	private void saveAndExit() {

		// Merges first so that dataList carries the shown floor's values, then hands it back as
		// the "data" extra with result code 50.
		mergeFloorData();
		Intent intent = new Intent();
		intent.putExtra("data", dataList);
		setResult(50, intent);
		finish();

	}

}
