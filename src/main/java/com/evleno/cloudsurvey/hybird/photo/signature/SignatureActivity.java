/*
 * Hosts a signature pad where the user draws a signature. The user can change the background
 * (black or white), the pen colour and the stroke width, then save the drawing as a JPEG into the
 * current survey. Taps on the toolbar buttons open either an options popup or a confirm dialog,
 * and the popup's list clicks change the pad's settings. Saving writes the file, copies it into
 * the survey's temp photo store and records it. It then raises the survey's image count, which is
 * kept as JSON inside the current survey, and stores the survey again. Each click handler builds a
 * join point and passes it to an analytics aspect in a finally block, so tracking runs even when
 * the handler throws.
 */
package com.evleno.cloudsurvey.hybird.photo.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoImageUtils;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoIsChoisedActivity;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.widget.dialog.factory.CommonDialog;
import com.evleno.cloudsurvey.hybird.widget.dialog.factory.Effectstype;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 功能： 签名
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ColorPickerView.ColorPickerListener {
    private SignaturePad signaturePad;//签名板
    private Button backButton;//返回
    private Button clearButton;//清除
    private Button saveButton;//保存
    private Button paintColorButton;//画笔颜色按钮
    private Button paintWidthButton;//画笔宽度按钮
    /**
     * Root layout; its measured width becomes the popup width, so it is read only after the window
     * has focus.
     */
    private RelativeLayout parentLayout;
    private PopupWindow popupWindow = null;//弹出窗口 用于显示按钮点击后的选项
    private ListView optionsList;
    /**
     * Stays 0 until initViews runs after the first layout pass, since an unmeasured view reports
     * width 0.
     */
    private int popupWidth;
    /**
     * Rebuilt on every toolbar tap: three colour entries, or eighteen width entries labelled 1 to
     * 18.
     */
    private List<String> optionItems;
    /**
     * Static, as are the codes and pen values below, so the chosen mode, colour and width outlive
     * this activity instance while the process lives.
     */
    private static int paintMode;//改变画笔的模式
    private static int blackBackgroundAction;//背景为黑色
    private static int whiteBackgroundAction;//背景为白色
    private static int penColorAction;//画笔颜色操作的识别标示
    private static int colorMode = 10;//点击颜色按钮
    private static int widthMode = 11;//点击画笔宽度按钮
    /**
     * Maximum stroke width set from the width list; stays 0 until a width is chosen, and
     * applyPenMode passes it on as it stands.
     */
    private static int paintValue;//画笔的参数值
    /**
     * A value of 0 is read by showColorPicker as no colour chosen yet.
     */
    private static int penColor;//画笔颜色
    private int defaultColor;//初始化颜色
    /**
     * Static and shared by the save dialog and the colour picker dialog; dismissDialog acts on
     * whichever one was created last.
     */
    private static CommonDialog dialog;
    /**
     * Ensures initViews runs once, on the first focus change rather than on every one.
     */
    private boolean initialized = false;
    private OptionsAdapter optionsAdapter;
    /**
     * Current survey from the application; saveSignature writes the updated JSON back into it.
     */
    private SurveyVO surveyVo;
    /**
     * Parsed from the survey's JSON in onCreate; its image count limits saving to fewer than 50
     * images.
     */
    private ToSurveyVO toSurveyVo;
    /**
     * Static descriptors of onClick and onItemClick, built once in the static block, used to
     * create a join point for the analytics aspect on each call.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;
    private static JoinPoint.StaticPart onItemClickJoinPoint = null;

    static {
        // The descriptors must exist before any click arrives, so they are built when the class
        // loads.
        initJoinPoints();
        colorMode = 10;
        widthMode = 11;
        // The action and mode codes only need to be distinct: applyPenMode, showOptionsPopup and
        // onItemClick compare them for equality.
        blackBackgroundAction = 20;
        whiteBackgroundAction = 21;
        penColorAction = 22;

    }

    /**
     * 方法描述：准备选项数据
     */
    private void prepareOptions(int mode, int pos) {
        optionItems = new ArrayList<String>();
        // Example: the colour button passes colorMode (10), which gives three entries; any other
        // mode gives eighteen. The pos argument is not read.
        if (colorMode == mode) {
            optionItems.add("白色");
            optionItems.add("黑色");
            optionItems.add("其他");
            paintMode = mode;
        } else {
            for (int i = 0; i < 18; i++) {
                optionItems.add((i + 1) + "号");
            }
            paintMode = mode;
        }
    }

    /**
     * 方法描述：初始化视图
     */
    private void initViews() {
        parentLayout = (RelativeLayout) findViewById(R.id.si_parent_layout);
        // Called after the first focus change, so the layout has been measured and the width is
        // not 0.
        popupWidth = parentLayout.getWidth();
        createPopup();
    }

    /**
     * 方法描述：加载弹出窗口
     */
    private void createPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.options, null);
        optionsList = (ListView) popupView.findViewById(R.id.list);
        optionsList.setOnItemClickListener(this);
        // The final true makes the popup focusable, so it takes touches and key events while it is
        // shown.
        popupWindow = new PopupWindow(popupView, popupWidth, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Gives the popup a background, which PopupWindow needs to dismiss on outside touches and
        // back presses.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 方法描述：点击签名后保存
     */
    private boolean saveSignature() {
        boolean isSuccess = false;
        // Returns true only if the JPEG was written. On failure the image count and the survey
        // stay unchanged and a toast is shown here. The caller shows a second failure toast.
        if (saveSignatureImage(signaturePad.getSignatureBitmap())) {
            // The count is raised first and the whole object is then turned back into JSON,
            // because the survey stores the object only as a string.
            toSurveyVo.setImageCount(toSurveyVo.getImageCount() + 1);
            Gson gson = new Gson();
            String str = gson.toJson(toSurveyVo);//将更新后的数据进行保存
            surveyVo.setToSurveyVOString(str);
            EvlenoApplication.saveCurrentSurvey(surveyVo);

            // Called after saveCurrentSurvey, so the recount sees the updated survey.
            CoreManager.getInstance().countSurveys();
            isSuccess = true;
        } else {
            Toast.makeText(this, "签名保存失败", Toast.LENGTH_SHORT).show();
        }
        return isSuccess;
    }

    /**
     * 方法描述：跳转到选择照片界面
     */
    private void openPhotoChooser() {
        Intent photo = new Intent();
        // Uses the context field set in onCreate.
        photo.setClass(context, PhotoIsChoisedActivity.class);
        startActivity(photo);
        ActivityTransition.slideIn(this);
    }

    /**
     * 方法描述：消失显示框
     */
    private void dismissDialog() {
        // Checks for null because the dialog is created only when a dialog is first opened.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 方法描述：初始化埋点切面的连接点
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("SignatureActivity.java", SignatureActivity.class);
        // Each signature names the method, its parameter types and names, and its return type, so
        // the analytics aspect can tell which handler fired.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.photo.signature.SignatureActivity", "android.view.View", "v", "", "void"), 410);
        onItemClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "com.evleno.cloudsurvey.hybird.photo.signature.SignatureActivity", "android.widget.AdapterView:android.view.View:int:long", "arg0:arg1:index:arg3", "", "void"), 482);
    }

    /**
     * 方法描述：得到保存签名文件夹
     */
    public File getSignatureDir(String type) {
        // The type argument is not read; the folder always comes from AppConfig. mkdirs creates
        // any missing parent folders, and its result is not checked.
        String path = AppConfig.getSignaturePadDir(this);
        File dir = new File(path.toString().trim());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public void onColorSelected(int color) {
        // Called by ColorPickerView, which got this activity as its listener in showColorPicker.
        // Like the dialog's select button, it stores the colour, applies it and closes the dialog.
        penColor = color;
        signaturePad.setPenColor(penColor);
        applyPenMode(penColorAction);
        dismissDialog();
    }

    public void saveBitmapAsJpeg(Bitmap bitmap, File file) throws IOException {
        // Draws onto an opaque white ARGB_8888 copy, because JPEG has no alpha. Transparent pad
        // pixels therefore come out white instead of black.
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        OutputStream output = new FileOutputStream(file);
        // Quality 80 of 100. The stream is closed only on the normal path; an IOException from
        // compress or close reaches the caller.
        copy.compress(Bitmap.CompressFormat.JPEG, 80, output);
        output.close();
    }

    /**
     * 方法描述：显示是否保存的提示
     */
    public void showSaveDialog(String message, final boolean isClose) {

        dialog = new CommonDialog(context);
        // The message comes from the caller: the back and save buttons both pass the same question
        // and differ only in isClose.
        dialog.withTitle(getResources().getString(R.string.enterp_warm_prompt)).
                withTitleColor("#FFFFFF").withDividerColor("#11000000").withMessage(message).withMessageColor("#FFFFFF").
                withIcon(getResources().getDrawable(R.drawable.ic_launcher)).withCancelableOnTouchOutside(false).
                withDuration(300).withEffect(Effectstype.Slideright).withButton1Text("确定").setButton1Click(new View.OnClickListener() {
            private JoinPoint.StaticPart clickJoinPoint = null;

            {
                initJoinPoint();
            }

            private void initJoinPoint() {
                Factory factory = new Factory("SignatureActivity.java", getClass());
                clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.photo.signature.SignatureActivity$4", "android.view.View", "v", "", "void"), 375);
            }

            @Override
            public void onClick(View v) {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                try {
                    // The dialog is closed before saving, so no second tap can arrive while the
                    // save runs.
                    dismissDialog();
                    // Example: with 49 images the save goes ahead and the count becomes 50. With
                    // 50 the save is refused and the activity stays open, so the user can go back.
                    if (toSurveyVo.getImageCount() < 50) {
                        if (saveSignature()) {
                            showToast("签名保存成功！");
                            openPhotoChooser();
                        } else {
                            showToast("签名保存失败");
                        }
                        // The activity finishes after any save attempt, even a failed one. On
                        // success the photo chooser was started just before.
                        finish();
                    } else {
                        showToast("图片已达上限 请删除一张图片!");
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            }
        }).withButton2Text("取消").setButton2Click(new View.OnClickListener() {
            private JoinPoint.StaticPart clickJoinPoint = null;

            {
                initJoinPoint();
            }

            private void initJoinPoint() {
                Factory factory = new Factory("SignatureActivity.java", getClass());
                clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.photo.signature.SignatureActivity$3", "android.view.View", "arg0", "", "void"), 394);
            }

            @Override
            public void onClick(View arg0) {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, arg0);
                try {
                    dismissDialog();
                    // True only for the back button. Cancelling a save-button dialog leaves the
                    // user on the pad.
                    if (isClose) {
                        finish();
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            }
        }).show();
    }

    /**
     * 方法描述：保存签名图片
     */
    public boolean saveSignatureImage(Bitmap bitmap) {
        boolean result = false;

        try {
            // The name uses the current time in milliseconds, so two saves in the same millisecond
            // would write the same file.
            File photo = new File(getSignatureDir("SignaturePad"), String.format(
                    "Signature_%d.jpg", System.currentTimeMillis()));
            saveBitmapAsJpeg(bitmap, photo);
            // The album copy is made before the media scan, and an IOException from it also makes
            // this method return false.
            addToAlbum(photo.getAbsolutePath());

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // ImageUtils builds the file URI for the scan broadcast, so the new JPEG shows up in
            // the device gallery.
            Uri contentUri = ImageUtils.getFileUri(context, photo);
            intent.setData(contentUri);
            sendBroadcast(intent);
            result = true;
        } catch (IOException e) {
            // Only IOException is caught; any other exception thrown while saving reaches the
            // dialog's click handler.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 方法描述：显示选项
     */
    public void showOptionsPopup() {
        int width = paintWidthButton.getWidth();
        // The list takes the width button's width whichever button opened it, so both dropdowns
        // are equally wide.
        optionsList.getLayoutParams().width = width;
        // A new adapter is made on each call so the list shows the items prepareOptions has just
        // built.
        optionsAdapter = new OptionsAdapter(context, optionItems);
        optionsList.setAdapter(optionsAdapter);
        // paintMode was set by prepareOptions just before, so the popup opens under the button
        // that was tapped.
        if (paintMode == colorMode) {
            popupWindow.showAsDropDown(paintColorButton, 0, 0);//在下面
        } else {
            popupWindow.showAsDropDown(paintWidthButton, 0, 0);//在下面
        }

    }


    /**
     * 方法描述：应用画笔操作
     */
    public void applyPenMode(int action) {
        // Both background actions set the visible background and the background used when saving.
        // They flip the pen to the opposite colour, so the default pen stays visible.
        if (action == blackBackgroundAction) {
            signaturePad.setBackgroundColor(getResources().getColor(R.color.black));
            signaturePad.setSvaeBackgroundColor(getResources().getColor(R.color.black));
            signaturePad.setPenColor(getResources().getColor(R.color.white));
            signaturePad.setMaxWidth(paintValue);

        } else if (action == whiteBackgroundAction) {
            signaturePad.setSvaeBackgroundColor(getResources().getColor(R.color.white));
            signaturePad.setBackgroundColor(getResources().getColor(R.color.white));
            signaturePad.setPenColor(getResources().getColor(R.color.black));
            signaturePad.setMaxWidth(paintValue);
        } else if (action == penColorAction) {
            // Uses the colour stored by the picker; the width is applied again on every change.
            signaturePad.setPenColor(penColor);
            signaturePad.setMaxWidth(paintValue);
        }
    }

    /**
     * 方法描述：屏蔽弹出窗口
     */
    public void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * 方法描述：显示画笔颜色选择器
     */
    public void showColorPicker() {
        // A penColor of 0 means none has been chosen yet, so the picker opens on green; after that
        // it opens on the last colour chosen.
        if (penColor == 0) {
            defaultColor = getResources().getColor(R.color.green);
        } else {
            defaultColor = penColor;
        }
        // This activity is passed as the ColorPickerListener, so tapping the picker's centre calls
        // onColorSelected.
        final ColorPickerView picker = new ColorPickerView(context, this, defaultColor);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        picker.setLayoutParams(frameParams);
        dialog = new CommonDialog(context);
        dialog.withTitle("画笔颜色 设置").withTitleColor("#FFFFFF").withDividerColor("#11000000").withMessage("点击中间圆心或者按下'选择'按钮 选择颜色").withMessageColor("#FFFFFF").withIcon(getResources().getDrawable(R.drawable.ic_launcher)).setCustomView(picker, context).withCancelableOnTouchOutside(false).withDuration(300).withEffect(Effectstype.Slideright).withButton1Text("选择").setButton1Click(new View.OnClickListener() {
            private JoinPoint.StaticPart clickJoinPoint = null;

            {
                initJoinPoint();
            }

            private void initJoinPoint() {
                Factory factory = new Factory("SignatureActivity.java", getClass());
                clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.photo.signature.SignatureActivity$6", "android.view.View", "v", "", "void"), 462);
            }

            @Override
            public void onClick(View v) {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                try {
                    // Reads the picker's current colour, so the select button also works when the
                    // centre was never tapped.
                    penColor = picker.getCurrentColor();
                    applyPenMode(penColorAction);
                    dismissDialog();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            }

        }).withButton2Text("放弃").setButton2Click(new View.OnClickListener() {
            private JoinPoint.StaticPart clickJoinPoint = null;

            {
                initJoinPoint();
            }

            private void initJoinPoint() {
                Factory factory = new Factory("SignatureActivity.java", getClass());
                clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.photo.signature.SignatureActivity$5", "android.view.View", "arg0", "", "void"), 471);
            }

            @Override
            public void onClick(View arg0) {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, arg0);
                try {
                    // Cancel only closes the dialog; penColor and the pad stay as they were.
                    dismissDialog();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            }
        }).show();

    }

    /**
     * 方法描述： 添加到相册中
     */
    public void addToAlbum(String path) {
        // The id comes from the current survey's key. The numeric surveyId field is set to 1
        // below.
        String surveyId = EvlenoApplication.getCurrentSurvey().getKey();
        String tempDir = AppConfig.getTempPhotoDir(context);//临时存储目录
        // The file name carries its own time, so the temp copy's name can differ from the JPEG
        // written in the signature folder.
        String fileFrom = "signature " + System.currentTimeMillis() + ".jpg";
        PicVideoVO videoVO = new PicVideoVO();
        videoVO.setPath(tempDir + fileFrom);
        videoVO.setId(surveyId);
        videoVO.setSurveyId(1);
        videoVO.setType("image");
        // Copies getC() from the first entry of the survey's list, or an empty string when the
        // list is empty.
        videoVO.setDetailType(EvlenoApplication.getCurrentSurvey().getmList().size() > 0 ? EvlenoApplication.getCurrentSurvey().getmList().get(0).getC() : "");
        videoVO.setStatus(true);
        videoVO.setPhototime(System.currentTimeMillis());
        // The file is copied into the temp folder first, then the record pointing at that copy is
        // saved.
        PhotoImageUtils.saveImage(path, tempDir + fileFrom, context);
        CoreManager.getInstance().savePicVideo(videoVO, false);
    }


    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        try {
            // Back and save both ask for confirmation and differ only in closing on cancel. Clear
            // empties the pad, which fires onCleared.
            switch (v.getId()) {
                case R.id.btn_back:
                    showSaveDialog("是否保存签名？", true);
                    break;
                case R.id.btn_clear:
                    signaturePad.clear();
                    break;
                case R.id.btn_save:
                    showSaveDialog("是否保存签名？", false);
                    break;
                case R.id.btn_paint_color:
                    // prepareOptions must run first: it builds the list and sets paintMode, and
                    // showOptionsPopup reads both.
                    prepareOptions(colorMode, 20);
                    showOptionsPopup();
                    break;
                case R.id.btn_paint_width:
                    prepareOptions(widthMode, 20);
                    showOptionsPopup();
                    break;
                default:
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        context = this;
        surveyVo = EvlenoApplication.getCurrentSurvey();//当前选择调查对象
        String toSideListString = surveyVo.getToSurveyVOString();//调查选折json
        Gson gson = new Gson();
        // The survey must already carry a ToSurveyVO JSON string; its image count decides later
        // whether saving is allowed.
        toSurveyVo = gson.fromJson(toSideListString, ToSurveyVO.class);
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                // Save and clear are enabled only while the pad holds strokes; onCleared disables
                // them again.
                saveButton.setEnabled(true);
                clearButton.setEnabled(true);
            }

            @Override
            public void onCleared() {
                saveButton.setEnabled(false);
                clearButton.setEnabled(false);
            }
        });
        backButton = (Button) findViewById(R.id.btn_back);
        clearButton = (Button) findViewById(R.id.btn_clear);
        saveButton = (Button) findViewById(R.id.btn_save);
        paintColorButton = (Button) findViewById(R.id.btn_paint_color);
        paintWidthButton = (Button) findViewById(R.id.btn_paint_width);
        // One listener serves all five buttons; onClick tells them apart by view id.
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        paintColorButton.setOnClickListener(this);
        paintWidthButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        JoinPoint joinPoint = Factory.makeJP(onItemClickJoinPoint, this, this, new Object[]{arg0, arg1, Conversions.intObject(index), Conversions.longObject(arg3)});
        try {
            // Colour mode: entry 0 applies the black-background action and entry 1 the white one.
            // Any later entry opens the colour picker.
            if (paintMode == colorMode) {
                if (index == 0) {
                    applyPenMode(blackBackgroundAction);
                } else if (index == 1) {
                    applyPenMode(whiteBackgroundAction);
                } else {
                    showColorPicker();
                }
            } else {
                // Example: the first entry (index 0) gives width 2, and the eighteenth (index 17)
                // gives 36.
                paintValue = 2 * (index + 1);
                signaturePad.setMaxWidth(paintValue);
                // Only width picks close the popup here; in colour mode the popup stays open.
                dismissPopup();
            }
        } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs at most once, because the flag is set inside the first pass; later focus changes
        // skip it.
        while (!initialized) {
            initViews();
            initialized = true;
        }
    }
}
