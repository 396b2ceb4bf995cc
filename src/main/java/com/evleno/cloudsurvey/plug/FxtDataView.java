/*
 * Implements a four-level picker for a property address: project, building, floor and room. Each
 * choice appears as an FxtButton tag in an absolute-positioned area, followed by an inline
 * EditText, with a ListView of candidates below. Picking a list row or typing a keyword posts a
 * JSON request through HttpJsonPoster with this view as the callback, and onResult stores the
 * returned array in results at the index of the current level and shows it. The field step, the
 * button ids (100 plus level), the child order of buttonContainer (child 0 is the input) and
 * results must stay consistent, and the add, select and delete paths adjust them together.
 * setPlugLister must run first because it builds the views; a Timer task polls every 500 ms to
 * turn typing into searches.
 */
package com.evleno.cloudsurvey.plug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.utils.SurveyRequestUtils;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.plug.listener.ButtonAddedListener;
import com.evleno.cloudsurvey.plug.listener.LayoutListener;
import com.evleno.cloudsurvey.plug.listener.PlugListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

//物业输入框
@SuppressLint("ResourceAsColor")
public class FxtDataView extends LinearLayout implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, View.OnTouchListener, LayoutListener, ButtonAddedListener {

    RelativeLayout titleBar;//标题栏
    TextView addLabel;//添加物业
    TextView doneView;//完成
    /**
     * Most recently added tag; addButton reads its row (leftEdge) to decide where the next tag
     * goes.
     */
    FxtButton lastButton;

    /**
     * Id for the next tag; it starts at 100, so a tag's id minus 100 is its level and its index
     * into results.
     */
    int nextId = 100;
    /**
     * Horizontal cursor in buttonContainer where the next tag or the input is placed.
     */
    int nextX;
    /**
     * Current tag row; y positions are row * itemHeight + topOffset (+5 for tags).
     */
    int row;
    final int backId = 1000;
    final int doneId = 1001;
    final int deleteId = 50;
    /**
     * Current level, 0 to 3; it indexes emptyHints, selectHints and results, and picks the request
     * type in requestData and onItemClick.
     */
    int step;
    String floorNo;


    /**
     * Id of the chosen project or building; the room request at level 3 reuses the building id
     * kept here from the level-1 pick.
     */
    String parentId;

    EditText inputEdit;

    /**
     * JSON of the row just picked, or of the last tag when requestData runs; its keys feed the
     * next request.
     */
    JSONObject selectedItem;

    /**
     * Set by promptInput when the free-entry row is chosen; while set, typing starts no search and
     * dispatchKeyEvent clears it once the input is empty.
     */
    boolean waitingInput;

    /**
     * Time of the last keystroke; 0 means no search is pending for SearchTask.
     */
    long lastInputTime = 0;
    ListView listView;
    /**
     * Candidate list per level, so index k holds the rows shown for level k.
     */
    ArrayList<JSONArray> results;
    SearchTask searchTask;
    LoadingView loadingView;
    LinearLayout loadingLayout;
    /**
     * True while a request is outstanding; keys are swallowed and list taps ignored until
     * hideLoading clears it.
     */
    boolean busy = false;
    TextView hintView;
    String packageName;

    /**
     * Both hint arrays are indexed by step, so step must stay within 0 to 3.
     */
    String[] emptyHints = {"请输入物业名称", "请输入楼栋名称", "请输入楼层号", "请输入房号"};
    String[] selectHints = {"请选择物业名称", "请选择楼栋名称", "请选择楼层号", "请选择房号"};
    ProjectListAdapter adapter;
    Timer timer;
    String keyword;
    int startX = 10;
    int buttonBackground;
    int selectedBackground;
    int titleImageRes;
    int doneBackgroundRes;

    TextView deleteView;


    private PlugListener listener;


    AbsoluteLayout buttonContainer;
    Activity activity;
    ImageView backIcon;
    private int itemHeight;
    int screenWidth;
    boolean typed;
    String appKey = "YOUR_APP_KEY";
    /**
     * City id passed to every request builder.
     */
    int cityId = 6;
    /**
     * True while the last tag or a tapped tag is highlighted for deletion.
     */
    boolean buttonSelected;
    /**
     * True after a typed search, so onResult replaces the current level's list; false after a list
     * pick, so onResult appends the next level.
     */
    boolean reloading;

    /**
     * Set when a tag is tapped directly; the next backspace or delete then truncates to that
     * level.
     */
    boolean pendingEdit = false;
    /**
     * Vertical offset of the tag rows; setPlugLister sets it to 0 before building the views.
     */
    int topOffset = 50;

    /**
     * Only stores the activity; views are built later by setPlugLister, so no other method may run
     * before it.
     */
    public FxtDataView(Activity activity) {
        super(activity);

        this.activity = activity;

    }

    /**
     * Line height from font metrics plus 2 px; for example descent 5 and top -20 give ceil(25) + 2
     * = 27.
     */
    public int measureButtonHeight(Paint pt) {
        Paint.FontMetrics fm = pt.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Scans the user's third-party apps for the first whose URL contains key and whose product
     * type code equals the user's; returns null when none match, and callers then send no request.
     */
    private static UserInfo.App findApp(String key, Context context) {
        UserInfo userInfo = PreferenceHelper.getUserInfo(context);

        ArrayList<UserInfo.App> apps = userInfo.getThirdpartyData().getAppsList();
        for (int k = 0; k < apps.size(); k++) {
            if (apps.get(k).getAppurl().contains(key)) {
                // The app's code is a string, so a non-numeric value makes parseInt throw
                // NumberFormatException.
                if(userInfo.getProductTypeCode()==Integer.parseInt(apps.get(k).getProductTypecode())){
                    return apps.get(k);
                }

            }
        }
        return null;
    }

    float measureTextWidth(Paint pt, String text) {
        return pt.measureText(text);
    }

    /**
     * Moves the input to x = left on the current row and gives it focus, so row must already be
     * updated before this call.
     */
    private void positionInput(int left) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) inputEdit.getLayoutParams();

        params.x = left;
        params.y = row * itemHeight + topOffset;
        inputEdit.setLayoutParams(params);

        inputEdit.setVisibility(VISIBLE);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
    }

    /**
     * Centres the delete label over the tag; the title bar height is added because the label sits
     * in titleLayout while tags sit in buttonContainer below the title bar. Example: left 40,
     * width 100, label width 60 gives x = 40 + 20 = 60.
     */
    private void positionDelete(FxtButton button) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) deleteView.getLayoutParams();
        params.x = button.getLeft() + (button.getWidth() - deleteView.getWidth()) / 2;
        params.y = button.getTop() - deleteView.getHeight() + titleBar.getHeight();
        deleteView.setLayoutParams(params);
        deleteView.setVisibility(VISIBLE);
    }

    /**
     * Appends a tag for the chosen row and moves the input after it; the position argument is not
     * read.
     */
    private void addButton(String key, int position, JSONObject json) {
        int count = buttonContainer.getChildCount();
        // Child step + 1 holds the tag for level step, so when it is the last child the level is
        // being re-picked: that tag is removed and the cursor, step and nextId are rewound before
        // the new tag is added.
        if (count > 1 && step + 2 == count) {
            FxtButton button = (FxtButton) buttonContainer.getChildAt(step + 1);

            buttonContainer.removeViewAt(step + 1);

            positionInput(button.getLeft());

            nextX = button.getLeft() - 5;
            step--;
            nextId--;
        }

        deleteView.setVisibility(INVISIBLE);
        if (lastButton != null) lastButton.setLister(null);
        FxtButton button = new FxtButton(activity);
        button.setId(nextId);
        button.setOnClickListener(buttonClickListener);
        button.setText(key);
        button.setTextColor(Color.parseColor("#242424"));
        button.setBackgroundResource(buttonBackground);

        button.setJson(json);

        // Tag size comes from the text width and font height, with 10 px padding added in the
        // layout params.
        int width = (int) measureTextWidth(button.getPaint(), key);
        int height = measureButtonHeight(button.getPaint());
        int right = 60;

        // This view is registered as the tag's listener; nextX is advanced in onButtonAdded, not
        // here.
        button.setLister(this);

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width + 10, height + 10, 0, 0);
        params.height = itemHeight;
        if (lastButton == null) {
            params.x = startX;
            params.y = topOffset + 5;
            nextX = startX;
        } else {
            // Wraps to a new row when the tag would reach within 60 px of the right edge. Example:
            // screen 720, nextX 600, width 80 gives 680 >= 660, so it goes to row
            // lastButton.leftEdge + 1 at startX.
            if (nextX + width >= screenWidth - right) {
                row = lastButton.leftEdge + 1;
                params.x = startX;
                params.y = row * itemHeight + topOffset + 5;
                // On a wrap the new tag records the id of the tag before it in rightEdge.
                button.rightEdge = lastButton.getId();
                nextX = startX;
            } else {
                params.x = nextX + 5;
                params.y = row * itemHeight + 5 + topOffset;
            }
        }

        button.setId(nextId);
        button.setOnClickListener(buttonClickListener);
        button.setBackgroundColor(Color.RED);

        buttonContainer.addView(button, params);

        // Input goes just after the new tag; for nextX 10 and width 80 it is placed at x = 90.
        positionInput(width + nextX);

        nextId++;

        lastButton = button;

        // leftEdge stores the tag's row, which later wrap and removal code reads back.
        lastButton.leftEdge = row;

        // clearSelection sets every tag, this one included, to a transparent background, replacing
        // the colour set above.
        clearSelection();
    }

    /**
     * Shows the input and asks the input method to open the soft keyboard for it.
     */
    public void showInput() {
        inputEdit.setVisibility(VISIBLE);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(inputEdit, 0);
    }

    @SuppressLint("ResourceType")
    private void stepBack(boolean force) {
        int count = buttonContainer.getChildCount();
        if (count > 1 && (pendingEdit || buttonSelected)) {
            deleteView.setVisibility(INVISIBLE);
            clearSelection();
            FxtButton button = (FxtButton) buttonContainer.getChildAt(count - 1);

            step = button.getId() - 100 + 1;
            if (step == 4) step = 3;

            // A stored list is shown again only for levels below room and only if results already
            // holds that level; otherwise the list is emptied.
            if(button.getId()< 103 && results.size()>step) {
                adapter.setMode(step);
                adapter.setItems(results.get(step));
                hintView.setVisibility(VISIBLE);
            }else{
                adapter.setItems(null);
                hintView.setVisibility(INVISIBLE);
            }

            pendingEdit = false;
            buttonSelected = false;

            deleteView.setTag(null);
        }
    }

    @SuppressLint("ResourceType")
    private boolean handleBackspace(KeyEvent keyEvent) {
        // After a tag was tapped, deletion removes that tag and every deeper one through
        // truncateSteps.
        if (pendingEdit) {
            if (truncateSteps(true, false)) {
                pendingEdit = false;
                return true;
            }
        }

        int count = buttonContainer.getChildCount();
        // With an empty input, the first press highlights the last tag and shows the delete label;
        // a second press removes it.
        if (inputEdit.getText().length() == 0 && count > 1) {

            if (!buttonSelected && !pendingEdit) {
                FxtButton button = (FxtButton) buttonContainer.getChildAt(count - 1);
                button.setBackgroundResource(selectedBackground);
                buttonSelected = true;
                positionDelete(button);
                pendingEdit = false;
                hintView.setVisibility(VISIBLE);
                deleteView.setTag(button);
                // step here is the level of the highlighted tag itself, not the level after it, so
                // its own candidate list is shown.
                step = button.getId() - 100;

                if (step >= 0) {
                    adapter.setMode(step);
                    adapter.setItems(results.get(step));
                } else {
                    adapter.setMode(0);
                    adapter.setItems(null);
                }

            } else {
                pendingEdit = false;

                //清除末端物业
                FxtButton button = (FxtButton) buttonContainer.getChildAt(count - 1);
                buttonContainer.removeViewAt(count - 1);
                buttonSelected = false;

                // After removal the cursor moves to just right of the new last tag; with no tags
                // left it returns to the origin and ids restart at 100.
                int total = buttonContainer.getChildCount();
                if (total > 1) {
                    FxtButton last = (FxtButton) buttonContainer.getChildAt(total - 1);
                    lastButton = last;

                    nextX = last.getRight() + 5;
                    row = last.leftEdge;
                    nextId--;
                } else {
                    nextX = 0;
                    nextId = 100;
                    row = 0;
                }

                positionInput(nextX);

                // Drops the deepest stored list when it belongs to the level just below the
                // removed tag.
                if (button.getId() - 100 + 1 == results.size() - 1) {
                    results.remove(results.size() - 1);
                    adapter.setMode(step);
                }

                deleteView.setVisibility(INVISIBLE);
                // At level 0 or with no lists the candidate list is emptied and the hint row
                // hidden.
                if(results.size()>0 && step>0) {
                    JSONArray childs = results.get(step);
                    adapter.setItems(childs);
                    inputEdit.setHint(selectHints[step]);
                }else{

                    adapter.setItems(null);
                    inputEdit.setHint(selectHints[step]);
                    hintView.setVisibility(GONE);
                }

            }
            inputEdit.setHintTextColor(Color.parseColor("#DADADA"));
            return true;
        }

        if (keyEvent == null) {
            return false;
        }

        return false;
    }

    @Override
    public void onButtonAdded(int step, int x, FxtButton button) {

        if (buttonContainer.getChildCount() < 5) {
            if (!lastButton.selected) {
                nextX += lastButton.getWidth() + startX;
                lastButton.selected = true;
            }
        }
    }

    /**
     * Polling task for typed searches; it holds the view and activity weakly so the Timer does not
     * keep them alive.
     */
    private static class SearchTask extends TimerTask {

        WeakReference<FxtDataView> viewRef;
        WeakReference<Context> contextRef;

        public SearchTask(Context context, FxtDataView view) {
            contextRef = new WeakReference<>(context);
            viewRef = new WeakReference<FxtDataView>(view);

        }

        @Override
        public void run() {
            if (contextRef.get() == null || viewRef.get() == null) return;
            // Debounce: a search runs only after a keystroke, outside free-entry mode and more
            // than 500 ms after the last key.
            if (viewRef.get().lastInputTime != 0 && !viewRef.get().waitingInput && (System.currentTimeMillis() - viewRef.get().lastInputTime) > 500) {
                try {
                    // Trims and then removes inner spaces, so " A B " becomes "AB".
                    viewRef.get().keyword = viewRef.get().inputEdit.getText().toString().trim();
                    viewRef.get().keyword = viewRef.get().keyword.replace(" ", "");
                    // requestData sets busy only once a request has been posted.
                    viewRef.get().requestData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((Activity) contextRef.get()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!viewRef.get().busy) return;
                        viewRef.get().hintView.setVisibility(VISIBLE);
                        viewRef.get().loadingLayout.setVisibility(VISIBLE);
                    }

                });

                // Resetting to 0 makes each burst of typing trigger a single search.
                viewRef.get().lastInputTime = 0;


            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {

        // Every key is consumed while a request is outstanding.
        if (busy) return true;
        // In free-entry mode a non-empty input only cancels a tag selection; backspace and the
        // search timer are skipped.
        if (waitingInput) {
            if (inputEdit.getText().length() == 0) {
                waitingInput = false;
            } else {
                stepBack(false);
                return super.dispatchKeyEvent(keyEvent);
            }
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keycode = keyEvent.getKeyCode();

            if (keycode == KeyEvent.KEYCODE_DEL) {

                handleBackspace(keyEvent);
            } else if (keycode != KeyEvent.KEYCODE_BACK && keycode != KeyEvent.KEYCODE_ENTER) {
                typed = true;
                lastInputTime = System.currentTimeMillis();

            }
        }

        return super.dispatchKeyEvent(keyEvent);
    }


    /**
     * Starts at child 1 because child 0 of buttonContainer is the input.
     */
    private void clearSelection() {
        int count = buttonContainer.getChildCount();
        for (int k = 1; k < count; k++) {
            buttonContainer.getChildAt(k).setBackgroundColor(Color.TRANSPARENT);
        }
        buttonSelected = false;
    }

    /**
     * Builds the horizontal row of a rotating LoadingView and a loading label shown during
     * requests.
     */
    private LinearLayout createLoadingView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        loadingView = new LoadingView(activity);
        loadingView.setupRotation();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(loadingView, params);

        TextView textView = new TextView(activity);
        textView.setText("正在加载中.....");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(12);
        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textparams.leftMargin = 10;
        layout.addView(textView, textparams);
        return layout;
    }

    private void getAppKey() {
        String packageName = activity.getApplicationContext().getPackageName();
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(packageName, 128).metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    void initViews(Context context) {
        try {
            this.setBackgroundColor(Color.WHITE);
            setOrientation(LinearLayout.VERTICAL);

            screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

            FxtButton mbutton = new FxtButton(context);
            Paint pt = mbutton.getPaint();
            // itemHeight is the font-based button height plus 10 and sets both tag rows and list
            // row height.
            itemHeight = measureButtonHeight(pt) + 10;

            AbsoluteLayout titleLayout = new AbsoluteLayout(context);

            //标题栏 - 标题、返回键、完成
            titleBar = new RelativeLayout(context);


            titleBar.setBackgroundColor(Color.parseColor("#312d2c"));

            backIcon = new ImageView(context);
            backIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams backparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            backparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backparams.addRule(RelativeLayout.CENTER_VERTICAL);
            backIcon.setPadding(20, 10, 50, 10);
            backparams.leftMargin = 0;
            titleBar.addView(backIcon, backparams);
            backIcon.setId(backId);
            backIcon.setOnClickListener(this);

            addLabel = new TextView(context);
            addLabel.setText("添加物业");
            addLabel.setTextColor(Color.parseColor("#ffffff"));
            addLabel.setGravity(Gravity.CENTER);
            addLabel.setTextSize(18);
            titleBar.setId(0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBar.addView(addLabel, params);

            doneView = new TextView(context);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            doneView.setTextColor(Color.WHITE);
            doneView.setText("完成");
            doneView.setGravity(Gravity.CENTER);
            doneView.setTextSize(18);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            doneView.setId(doneId);
            doneView.setOnClickListener(this);
            titleBar.addView(doneView, textParams);
            int titleHeight = BitmapFactory.decodeResource(context.getResources(), titleImageRes).getHeight() + 20;

            LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);

            titleLayout.addView(titleBar, titleparams);

            buttonContainer = new AbsoluteLayout(context);
            buttonContainer.setId(1);
            // Id 1 matches the case 1 branch of onClick, so tapping empty tag area cancels a
            // selection.
            buttonContainer.setOnClickListener(this);

            // Tag area is three rows high; with itemHeight 37 and topOffset 0 it is 111 + 10 =
            // 121.
            int cHeight = itemHeight * 3 + 10 + topOffset;
            AbsoluteLayout.LayoutParams buttonParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, cHeight, 0, 0);

            buttonParams.y = titleparams.height + 1;
            titleLayout.addView(buttonContainer, buttonParams);

            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleparams.height + buttonParams.height);
            addView(titleLayout, containerParams);

            hintView = new TextView(context);
            hintView.setVisibility(INVISIBLE);
            addView(hintView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 21));

            int inputHeight = itemHeight + 15;


            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, inputHeight);
            inputParams.topMargin = topOffset;
            inputEdit = new EditText(context);
            inputEdit.setTextSize(16);
            inputEdit.setSingleLine(true);
            inputEdit.addTextChangedListener(this);
            inputEdit.setId(200);

            inputEdit.setOnTouchListener(this);
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.setHintTextColor(Color.parseColor("#DADADA"));
            inputEdit.setTextColor(Color.BLACK);
            inputEdit.setHint("请输入物业名称");
            deleteView = new TextView(context);
            deleteView.setText("删除");
            deleteView.setOnClickListener(this);
            deleteView.setId(deleteId);
            deleteView.setTextColor(Color.WHITE);
            deleteView.setGravity(Gravity.CENTER);
            deleteView.setVisibility(INVISIBLE);


            // The delete label sits in titleLayout, not in buttonContainer, so it never shifts the
            // child indices the tag code relies on.
            titleLayout.addView(deleteView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));

            inputEdit.setTextSize(14);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            inputEdit.setBackgroundDrawable(colorDrawable);
            // This later id replaces the 200 set earlier.
            inputEdit.setId(11);
            // Added before any tag, making the input child 0; the index arithmetic in the tag code
            // depends on this.
            buttonContainer.addView(inputEdit, inputParams);

            loadingLayout = createLoadingView();
            loadingLayout.setId(2);
            loadingLayout.setVisibility(GONE);
            LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            loadParams.gravity = Gravity.CENTER;
            addView(loadingLayout, loadParams);

            listView = new ListView(context);
            listView.setId(3);
            ColorDrawable grayColor = new ColorDrawable(Color.parseColor("#f0f0f0"));
            listView.setSelector(grayColor);
            adapter = new ProjectListAdapter(context);
            listView.setAdapter(adapter);
            adapter.setItemHeight(itemHeight);
            listView.setOnItemClickListener(this);
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(listView, listParams);

            listView.setDividerHeight(1);
            listView.setCacheColorHint(0);
            searchTask = new SearchTask(context, this);
            timer = new Timer();
            // Starts the debounce poll, first run after 500 ms and then every 500 ms.
            timer.schedule(searchTask, 500, 500);

            // results is created only after every view call above has succeeded, since any
            // exception jumps to the catch.
            results = new ArrayList<>();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    private void requestData() {
        UserInfo.App app = findApp("dc/active", activity);

        if (app != null) {
            try {
                // Past level 0, step is recomputed as the level after the last tag and that tag's
                // JSON is the parent for the query.
                if (step > 0) {
                    int count = buttonContainer.getChildCount();
                    FxtButton button = (FxtButton) buttonContainer.getChildAt(count - 1);
                    step = button.getId() - 100 + 1;
                    selectedItem = button.json;
                }

                String postData;
                switch (step) {
                    case 0://物业
                        postData = SurveyRequestUtils.buildProjectDropdownRequest(activity, cityId, keyword);
                        HttpJsonPoster.postJson(app.getAppurl(), this, postData);
                        break;

                    case 1:
                        selectedItem.isNull("address");

                        parentId = selectedItem.getString("projectid");
                        postData = SurveyRequestUtils.buildAutoBuildingInfoRequest(activity, cityId, keyword, parentId);
                        HttpJsonPoster.postJson(app.getAppurl(), this, postData);
                        break;
                    case 2:
                        parentId = selectedItem.getString("buildingid");
                        postData = SurveyRequestUtils.buildHouseFloorListRequest(activity, cityId, keyword, parentId);
                        HttpJsonPoster.postJson(app.getAppurl(), this, postData);

                        break;
                    // The room search uses parentId from the earlier building pick and the floor
                    // number from the floor tag.
                    case 3://房号选择

                        floorNo = selectedItem.getString("floorno");
                        postData = SurveyRequestUtils.buildAutoHouseListRequest(activity, cityId, keyword, parentId, floorNo);
                        HttpJsonPoster.postJson(app.getAppurl(), this, postData);
                        break;
                }


                // Marks the reply as a reload so onResult replaces the list for this level instead
                // of appending a new one.
                reloading = true;
                busy = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Five children means the input plus all four tags, so any typed text is erased.
        if (buttonContainer.getChildCount() == 5) {
            if (s.length() > 0) {
                inputEdit.setText("");
            }
        } else if (buttonContainer.getChildCount() == 1 && s.length() == 0) {
            hintView.setVisibility(INVISIBLE);
            adapter.setItems(null);
            inputEdit.setHintTextColor(Color.parseColor("#DADADA"));

        } else if (!waitingInput) {
            int length = s.toString().trim().length();

            // Typing while a tag is selected first cancels the selection, which puts step on the
            // level after the last tag, and then step is advanced once more.
            if ((pendingEdit || buttonSelected) && length > 0) {
                stepBack(false);
                step++;
            }
            // Whitespace-only text counts as empty and cancels a pending search.
            if (length == 0) {
                lastInputTime = 0;
            } else {
                lastInputTime = System.currentTimeMillis();
            }

        }
    }

    /**
     * Tapping a tag reopens its level: its stored list is shown, it is highlighted with the delete
     * label above it, and both selection flags are set. A level not yet in results makes get
     * throw, which the catch absorbs.
     */
    OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        @SuppressLint("ResourceType")
        public void onClick(View v) {
            try {
                FxtButton button = (FxtButton) v;
                step = button.getId() - 100;
                adapter.setMode(step);
                adapter.setItems(results.get(step));
                clearSelection();
                hintView.setVisibility(VISIBLE);
                button.setBackgroundResource(selectedBackground);
                deleteView.setTag(button);
                buttonSelected = true;
                pendingEdit = true;
                positionDelete(button);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stepBack(false);
        }
        return false;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        switch (v.getId()) {
            case backId:
                listener.onBack();
                break;

            case doneId:

                try {

                    // Before the room level, done needs typed text for the current level; that
                    // text goes to onDone with the JSON of every tag.
                    if (step < 3) {
                        if (inputEdit.getText().length() > 0) {
                            if (step == 2) {
                                //楼层号为数字
                                try {
                                    // At the floor level the text must parse as an integer;
                                    // otherwise a toast is shown and break leaves the switch
                                    // without calling onDone.
                                    Integer.parseInt(inputEdit.getText().toString().trim());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(activity, "请输入数字", 2000).show();
                                    break;
                                }
                            }
                            JSONArray array = new JSONArray();
                            int count = buttonContainer.getChildCount();
                            for (int k = 1; k < count; k++) {
                                FxtButton button = (FxtButton) buttonContainer.getChildAt(k);
                                array.put(button.json);
                            }


                            listener.onDone(array, inputEdit.getText().toString());


                        } else {
                            Toast.makeText(activity, this.emptyHints[step], 2000).show();
                        }
                    } else if (step == 3) {
                        //下一步
                        JSONArray array = new JSONArray();
                        boolean custom = false;
                        for (int k = 1; k < 5; k++) {
                            FxtButton button = (FxtButton) buttonContainer.getChildAt(k);
                            if (button == null) {
                                custom = true;
                            } else {
                                custom = false;
                            }

                            if (custom) {

                                break;
                            }
                            array.put(button.json);
                        }

                        listener.onDone(array, custom ? inputEdit.getText().toString() : null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1://按钮容器

                stepBack(false);

                // Tapping the tag area toggles the soft keyboard when the input method is active.
                InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (m.isActive()) {
                    m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case deleteId:
                handleBackspace(null);
                break;
        }

    }

    @Override
    public void hideLoading() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingLayout.setVisibility(GONE);
                busy = false;
            }

        });
    }

    /**
     * Keeps the input and the tags for levels below step, deleting the rest and their lists;
     * returns false and changes nothing when results has no list for step. Example: five children
     * and step 1 give debt 4, removing children 4, 3 and 2.
     */
    private boolean truncateSteps(boolean removeInput, boolean cleaInput) {
        int total = results.size();
        if (total >= step + 1) {
            int count = buttonContainer.getChildCount();
            FxtButton button;
            int debt = count - step;
            for (int k = 1; k < debt; k++) {
                int index = count - k;
                if (index >= 0) {
                    button = (FxtButton) buttonContainer.getChildAt(index);
                    // Removing child 1 empties the tag area, so the cursor and ids return to the
                    // origin; otherwise the cursor takes the removed tag's place.
                    if (index == 1) {
                        nextX = 0;
                        row = 0;
                        nextId = 100;
                    } else {
                        nextX = button.getLeft();
                        row = button.leftEdge;
                        nextId--;
                    }
                } else {
                    nextX = 0;
                }

                buttonContainer.removeViewAt(index);
                positionInput(nextX);
            }
            // Removes debt - 2 lists from the end; with four lists and debt 4 two are dropped,
            // leaving lists for levels 0 and 1.
            int childDebt = debt - 2;
            for (int k = 0; k < childDebt; k++) {
                results.remove(total - k - 1);
            }

            // Deleting back to level 0 from the keyboard drops every stored list.
            if (removeInput && (step == 0 && results.size() > 0)) {
                results.clear();
            }

            if (results.size() > 0) {
                adapter.setMode(step);
                JSONArray childs = results.get(step);
                adapter.setItems(childs);
                // When cleaInput is true the caller has already set its own hint, so it is left
                // unchanged.
                if (!cleaInput)
                    inputEdit.setHint(selectHints[step]);
            } else {
                adapter.setMode(0);
                adapter.setItems(null);
                inputEdit.setHint(selectHints[0]);
                hintView.setVisibility(INVISIBLE);
            }

            inputEdit.setText("");
            inputEdit.setEnabled(true);
            inputEdit.setHintTextColor(Color.parseColor("#DADADA"));
            deleteView.setVisibility(INVISIBLE);
            buttonSelected = false;
            pendingEdit = false;
            return true;
        }
        return false;
    }

    /**
     * The adapter's last row is treated as a free-entry choice: it enters waitingInput, opens the
     * keyboard, shows the typing hint and clears deeper levels. Returns true only for that row, so
     * onItemClick stops.
     */
    private boolean promptInput(int position) {
        if (position == adapter.count - 1) {
            waitingInput = true;
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.requestFocus();
            InputMethodManager m = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            m.showSoftInput(inputEdit, 0);
            inputEdit.setText("");
            inputEdit.setHint(emptyHints[step]);
            hintView.setVisibility(INVISIBLE);
            this.truncateSteps(false, true);
            adapter.setItems(null);
            inputEdit.setHintTextColor(Color.parseColor("#85d866"));

            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long Id) {

        String postData = null;

        try {
            UserInfo.App app = findApp("dc/active", activity);

            if (app != null && !busy && !promptInput(position)) {
                selectedItem = results.get(step).getJSONObject(position);

                // Tapping the item that a selected tag already holds only cancels the selection.
                boolean removed = removeSelected();
                if (removed) return;

                inputEdit.setText("");
                // Deeper tags and lists are removed before the new tag is added, so a pick at a
                // lower level replaces everything after it.
                truncateSteps(false, false);

                inputEdit.setVisibility(VISIBLE);
                inputEdit.setHintTextColor(Color.parseColor("#DADADA"));
                keyword = "";
                inputEdit.setEnabled(true);

                // Each case adds the tag, requests the next level's rows with an empty keyword and
                // advances step; the reply is appended by onResult.
                switch (step) {
                    case 0://物业

                        addButton(selectedItem.getString("projectname"), 0, selectedItem);
                        selectedItem.isNull("address");

                        parentId = selectedItem.getString("projectid");
                        postData = SurveyRequestUtils.buildAutoBuildingInfoRequest(activity, cityId, keyword, parentId);
                        HttpJsonPoster.postJson(app.getAppurl(), this, postData);
                        step = 1;
                        break;

                    case 1://楼栋

                        addButton(selectedItem.getString("buildingname"), 1, selectedItem);
                        parentId = selectedItem.getString("buildingid");
                        postData = SurveyRequestUtils.buildHouseFloorListRequest(activity, cityId, keyword, parentId);
                        HttpJsonPoster.postJson(app.getAppurl(), this, postData);
                        step = 2;
                        break;
                    case 2://楼层

                        addButton(selectedItem.getString("floorno") + "层", 2, selectedItem);

                        postData = SurveyRequestUtils.buildAutoHouseListRequest(activity, cityId, keyword, parentId, selectedItem.getString("floorno"));
                        HttpJsonPoster.postJson(app.getAppurl(), this, postData);
                        step = 3;

                        break;
                    case 3://房号选择

                        // A room row without a housename adds no tag and moves step back one
                        // level; no request is sent at this level.
                        if (!selectedItem.isNull("housename")) {
                            addButton(selectedItem.getString("housename"), 3, selectedItem);
                            adapter.setItems(null);
                            hintView.setVisibility(INVISIBLE);
                            inputEdit.setHintTextColor(Color.parseColor("#85d866"));
                        } else {
                            step--;
                        }

                        inputEdit.setHint("   ");
                        doneView.invalidate();
                        return;
                }

                // Clearing reloading makes the coming reply append a new level rather than replace
                // one.
                reloading = false;
                deleteView.setTag(null);
                pendingEdit = false;

                // busy is set only when the new step is below 3, so after a floor pick taps stay
                // enabled while the room list loads.
                if (step < 3) busy = true;

                loadingLayout.setVisibility(VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The delete label's tag holds the selected tag; returns true when the picked row is that
     * tag's item, after cancelling the selection.
     */
    private boolean removeSelected() {
        if (pendingEdit || buttonSelected) {
            if (((FxtButton) deleteView.getTag()).json.equals(selectedItem)) {
                stepBack(false);
                return true;
            }

        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null && searchTask != null) {
            searchTask = new SearchTask(activity, this);
            timer = new Timer();
            timer.schedule(searchTask, 500, 500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onLayout(boolean newLayout, int l, int t, int r,
                            int b) {
        super.onLayout(newLayout, l, t, r, b);
        loadingView.beginRotation();
    }


    @Override
    public void onResult(final JSONObject json) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (json.getInt("returntype") == 1) {
                        String data = json.getString("data");

                        JSONArray array = new JSONArray(data);
                        // An empty list switches to free typing, and after a list pick step
                        // returns to the level whose children were empty.
                        if (array.length() == 0) {
                            adapter.setItems(null);
                            inputEdit.setHint(emptyHints[step]);
                            inputEdit.setHintTextColor(Color.parseColor("#85d866"));
                            inputEdit.invalidate();
                            hintView.setVisibility(INVISIBLE);
                            if (!reloading) {
                                if (step > 0) step--;
                            }
                        } else {
                            // Lists at index step and above are removed so the new array is added
                            // at index step. Example: size 3, step 1, reload: remove index 1, then
                            // index 1 again, leaving size 1; the add makes index 1.
                            if (reloading) {

                                if (results.size() > 0) results.remove(step);
                            }
                            int total = results.size();
                            if (total > step) {
                                int init = total - 1;
                                for (int k = step; k < total; k++) {
                                    results.remove(init);
                                    init--;
                                }
                            }

                            keyword = "";
                            lastInputTime = 0;
                            hintView.setVisibility(VISIBLE);
                            inputEdit.setHint(selectHints[step]);
                            adapter.setMode(step);
                            inputEdit.setHintTextColor(Color.parseColor("#DADADA"));
                            adapter.setItems(array);


                            results.add(array);
                        }


                    } else {
                        hintView.setVisibility(INVISIBLE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void onError(final String msg, Exception e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("WrongConstant")
            public void run() {
                Toast.makeText(activity, msg, 3000).show();
                if (step > 0) step--;
                adapter.setItems(null);
                hintView.setVisibility(INVISIBLE);
                inputEdit.setHintTextColor(Color.parseColor("#85d866"));
            }
        });
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {

        }
    }


    /**
     * Must be called once before use: topOffset and titleImageRes are set before initViews reads
     * them, and the resource images are applied after the views exist.
     */
    public void setPlugLister(PlugListener lister) {
        this.listener = lister;
        int delete = lister.getDeleteBackground();
        BitmapFactory.decodeResource(activity.getResources(), delete);
        topOffset = 0;
        titleImageRes = lister.getTitleImage();
        initViews(activity);
        deleteView.setBackgroundResource(delete);
        backIcon.setImageResource(lister.getBackImage());
        hintView.setBackgroundResource(lister.getHintBackground());

        doneBackgroundRes = lister.getDoneBackground();
        doneView.setBackgroundResource(doneBackgroundRes);
        selectedBackground = lister.getSelectedBackground();

        loadingView.setImageResource(lister.getLoadingImage());
        packageName = activity.getPackageName();
        // Hands the built title bar to the listener for further styling.
        lister.onTitleBarCreated(titleBar);
        requestLayout();
    }


}
