/*
 * Chooses which stored template best fits an image and previews it. onCreate converts a 4dp probe
 * radius to pixels, decodes a drawable into srcBitmap, runs initData(0) and then chuliyixiangxing.
 * initData(0) binds the template view to the preview image, loads the templates, adds a clickable
 * name label for each one, shows template 0 and wires the buttons. chuliyixiangxing scales, warps
 * and binarizes each template page, probes six points per field, and shows the template with the
 * highest share of matched fields. Confirming crops the field regions and opens FxtOcrActivity
 * with request code 103; an OK result from it closes this screen with OK as well.
 */
package com.galsarel.proimageActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsarel.ImageDragZoomTest.FxtTempletView;
import com.galsarel.bean.FxtFieldBean;
import com.galsarel.bean.FxtTempleBean;
import com.galsarel.util.ImageUtils;
import com.galsarel.util.PerspectiveUtils;
import com.galsarel.util.PreferenceStore;
import com.evleno.cloudsurvey.hybird.R;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class FxtTempletActivity extends Activity implements View.OnClickListener {
	/**
	 * Decoded from a drawable resource in onCreate and passed to cropFieldBitmaps when the user
	 * confirms.
	 */
	Bitmap srcBitmap;
	/**
	 * Preview of the template currently shown; showTemplet rewrites it, and confirm crops fields
	 * from it.
	 */
	Bitmap bitmap;

	/**
	 * Loaded in initData2; each index used by showTemplet and the scoring loop refers to this
	 * list.
	 */
	List<FxtTempleBean> templets;

	FxtTempleBean templet;
	FxtTempletView tv;

	/**
	 * Available area: screen width, and screen height minus 110dp. It is set in initData2 and must
	 * be set before judgmentProportion runs.
	 */
	float width, height;
	/**
	 * Scale written by the most recent judgmentProportion call; it is shared state, so each
	 * template recomputes it before using it.
	 */
	float proportion;

	/**
	 * Half-side of the square probe window: offsets run from -radius to radius-1, so a radius of
	 * 10 checks a 20x20 block of 400 pixels. onCreate overwrites it with 4dp in pixels.
	 */
	int radius = 10;
	ImageView backBtn;
	ImageView sureBtn;
	LinearLayout beSelectlll;
	ImageView beSelectiv;

	/**
	 * One label per template in the same order as templets, so highlighting index j marks template
	 * j.
	 */
	List<TextView> beSelectedtvlist = new ArrayList<TextView>();

	/**
	 * Adds 0.5 before truncating, so the value is rounded: 4dp at density 1.3 gives 5.2 + 0.5 =
	 * 5.7, which becomes 5 pixels.
	 */
	public static int dpToPx(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (dipValue * metrics.density + 0.5f);
	}

	/**
	 * Works in two passes: the first builds a binarized page bitmap and a set of probe points for
	 * each template, and the second scores each bitmap against its own points by the same index j.
	 */
	private void chuliyixiangxing() {
		List<List<List<android.graphics.Point>>> listAlltemplet = new ArrayList<List<List<android.graphics.Point>>>();
		List<Bitmap> listbitAlltemplet = new ArrayList<Bitmap>();

		for (FxtTempleBean templet : templets) {
			Mat srcPoint = Converters.vector_Point2f_to_Mat(null);
			// The page width comes from getPageCount and the height from getFieldCount; both are
			// then multiplied by this template's proportion.
			float right = templet.getPageCount();
			float bottom = templet.getFieldCount();
			judgmentProportion(right, bottom);
			right = right * proportion;
			bottom = bottom * proportion;
			Point leftTop = new Point(0, 0);
			Point rightTop = new Point(right, 0);
			Point rightBottom = new Point(right, bottom);
			Point leftBottom = new Point(0, bottom);

			List<Point> list = new ArrayList<Point>();
			list.add(leftTop);
			list.add(rightTop);
			list.add(rightBottom);
			list.add(leftBottom);
			Mat dstPoint = Converters.vector_Point2f_to_Mat(list);

			// The Mat has bottom rows and right columns, which matches the scaled page size.
			Mat result = new Mat((int) bottom, (int) right, CvType.CV_8UC3);
			Mat warpMat = Imgproc.getPerspectiveTransform(srcPoint, dstPoint);
			Imgproc.warpPerspective(null, result, warpMat, result.size());

			Imgproc.cvtColor(result, result, Imgproc.COLOR_BGR2GRAY);

			// With THRESH_BINARY_INV, a pixel darker than its 25x25 local mean minus 10 becomes
			// 255 and all other pixels become 0, so dark marks turn white on black.
			Imgproc.adaptiveThreshold(result, result, 255.0,
					Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV,
					25, 10.00);

			Mat element = new Mat(new Size(2.5, 2.5), CvType.CV_8U,
					new Scalar(1));
			// 腐蚀操作
			Imgproc.erode(result, result, element);

			// matToBitmap requires the bitmap to match the Mat's size, so it is created from the
			// same truncated right and bottom values.
			Bitmap temp = Bitmap.createBitmap((int) right, (int) bottom,
					Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(result, temp);

			listbitAlltemplet.add(temp);

			List<FxtFieldBean> bs = templet.getFields();

			List<List<android.graphics.Point>> listAl = new ArrayList<List<android.graphics.Point>>();
			// Each field gets six probes: four corners and the midpoints of its left and right
			// edges. For example, left 10, top 20, width 100, height 40 and proportion 0.5 give
			// (5,10), (55,10), (5,30), (55,30), (5,20) and (55,20).
			for (FxtFieldBean b : bs) {
				List<android.graphics.Point> li = new ArrayList<android.graphics.Point>();
				android.graphics.Point p1 = new android.graphics.Point(
						(int) (b.getSite().getLeft() * proportion),
						(int) (b.getSite().getTop() * proportion));
				android.graphics.Point p2 = new android.graphics.Point(
						(int) (b.getSite().getLeft() * proportion + b.getSite().getWidth()
								* proportion),
						(int) (b.getSite().getTop() * proportion));
				android.graphics.Point p3 = new android.graphics.Point((int) (b.getSite().getLeft() * proportion),
						(int) (b.getSite().getTop() * proportion + b.getSite().getHeight() * proportion));
				android.graphics.Point p4 = new android.graphics.Point(
						(int) (b.getSite().getLeft() * proportion + b.getSite().getWidth()
								* proportion),
						(int) (b.getSite().getTop() * proportion + b.getSite().getHeight() * proportion));
				android.graphics.Point p5 = new android.graphics.Point((int) (b.getSite().getLeft() * proportion),
						(int) (b.getSite().getTop() * proportion + b.getSite()
								.getHeight()
								/ 2.0f * proportion));
				android.graphics.Point p6 = new android.graphics.Point(
						(int) (b.getSite().getLeft() * proportion + b.getSite().getWidth()
								* proportion),
						(int) (b.getSite().getTop() * proportion + b.getSite()
								.getHeight()
								/ 2.0f * proportion));

				li.add(p1);
				li.add(p2);
				li.add(p3);
				li.add(p4);
				li.add(p5);
				li.add(p6);
				listAl.add(li);
			}

			listAlltemplet.add(listAl);

		}

		List<Float> list = new ArrayList<Float>();
		int index = 0;
		float b = 0;
		// index and b both start at 0, and only a strictly larger score replaces them, so ties
		// keep the earlier template, and if every score is 0, template 0 is shown.
		for (int j = 0; j < listbitAlltemplet.size(); j++) {
			Bitmap bitmap = listbitAlltemplet.get(j);
			List<List<android.graphics.Point>> listAfield = listAlltemplet.get(j);

			int mactKuang = 0;
			for (List<android.graphics.Point> listPoint : listAfield) {
				// The flag starts false for each field, and the probe loop stops at the first
				// false, so a field counts only if all six probes return true.
				boolean flag = false;
				for (android.graphics.Point p : listPoint) {
					try {
						flag = hasInvalidPixel(p, bitmap, null);
					} catch (Exception e) {
						// 出错时沿用上一次的判断结果
					}

					if (!flag) {
						break;
					}
				}
				if (flag) {
					mactKuang++;
				}
			}
			// Example: 3 matched fields out of 4 gives 0.75. A template with no fields gives 0/0f,
			// which is NaN and never passes the > b test.
			float boox = mactKuang / (float) listAfield.size();
			list.add(boox);
			if (boox > b) {
				b = boox;
				index = j;
			}
		}

		showTemplet(index);
	}

	/**
	 * Takes the smaller of the two axis ratios so the scaled page fits both the width and the
	 * height. For example, width 1080 and height 1700 against a page of 2000x1000 give 0.54 and
	 * 1.7, so 0.54 is chosen. A zero page dimension gives Infinity for that axis.
	 */
	private void judgmentProportion(float right, float bottom) {
		float left;
		float top;
		left = width / right;
		top = height / bottom;
		if (left > top) {
			proportion = top;
		} else {
			proportion = left;
		}
	}

	/**
	 * initData3 binds the preview image to the template view before initData2 shows the first
	 * template, and listeners are attached last.
	 */
	final void initData(int index) {

		initData3();
		initData2(index);

		initViewListener();
	}

	/**
	 * Returns true as soon as any pixel in the window around p lies outside the bitmap or is
	 * exactly Color.WHITE, which after the inverted threshold means a dark mark. The window covers
	 * x from p.x-radius to p.x+radius-1, and likewise for y.
	 */
	private boolean hasInvalidPixel(android.graphics.Point p, Bitmap bitmap,
			List<Bitmap> listbitAlltemplet) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		for (int x = -radius; x < radius; x++) {
			for (int y = -radius; y < radius; y++) {
				if (p.x + x < 0 || p.x + x >= width || p.y + y < 0
						|| p.y + y >= height) {
					return true;
				}
				if (bitmap.getPixel(p.x + x, p.y + y) == Color.WHITE) {
					return true;
				}
			}
		}
		return false;
	}

	private void initViewListener() {

		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);

	}

	/**
	 * Clears the label list first, so label indexes start at 0 and line up with the freshly loaded
	 * templets.
	 */
	private void initData2(int index) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float left = metrics.widthPixels;

		width = left;
		height = metrics.heightPixels - dpToPx(this, 110);

		templets = PreferenceStore.getTemplets(this);
		beSelectedtvlist.clear();
		for (final FxtTempleBean templet2 : templets) {
			final TextView tv = new TextView(this);
			tv.setPadding(10, 10, 10, 10);
			tv.setText(templet2.getName());
			tv.setGravity(Gravity.CENTER);
			// Unselected labels use translucent black; showTemplet switches the selected one to
			// translucent cyan.
			tv.setTextColor(Color.argb(100, 0, 0, 0));

			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			plp.gravity = Gravity.CENTER;

			beSelectlll.addView(tv, plp);

			beSelectedtvlist.add(tv);

			// Each label's listener is given its own template object, not an index.
			tv.setOnClickListener(new TempleClickListener(this, templet2));
		}

		showTemplet(index);

	}

	private void initData3() {

		tv.setBottomView(beSelectiv);

	}

	/**
	 * Records the chosen template, recomputes proportion for it, and hands both to the template
	 * view before the corners are scaled. It then renders the page into a new bitmap, highlights
	 * label i and shows the bitmap. An i outside templets fails at templets.get.
	 */
	private void showTemplet(int i) {

		FxtTempleBean fxt = templets.get(i);

		templet = fxt;
		Mat mat = Converters.vector_Point2f_to_Mat(null);
		float right = fxt.getPageCount();
		float bottom = fxt.getFieldCount();
		judgmentProportion(right, bottom);
		tv.setTemplate(templet, proportion);
		right = right * proportion;
		bottom = bottom * proportion;
		Point leftTop = new Point(0, 0);
		Point rightTop = new Point(right, 0);
		Point rightBottom = new Point(right, bottom);
		Point leftBottom = new Point(0, bottom);

		List<Point> list = new ArrayList<Point>();
		list.add(leftTop);
		list.add(rightTop);
		list.add(rightBottom);
		list.add(leftBottom);
		Mat dstPoint = Converters.vector_Point2f_to_Mat(list);

		Mat result = new Mat((int) bottom, (int) right, CvType.CV_8UC3);
		Mat warpMat = Imgproc.getPerspectiveTransform(mat, dstPoint);
		Imgproc.warpPerspective(null, result, warpMat, result.size());

		bitmap = Bitmap.createBitmap((int) right, (int) bottom,
				Bitmap.Config.ARGB_8888);

		Utils.matToBitmap(result, bitmap);

		for (int j = 0; j < beSelectedtvlist.size(); j++) {
			if (j == i) {
				beSelectedtvlist.get(j).setTextColor(
						Color.argb(100, 0, 0xdd, 0xff));
			} else {
				beSelectedtvlist.get(j).setTextColor(Color.argb(100, 0, 0, 0));
			}
		}

		beSelectiv.setImageBitmap(bitmap);
	}

	/**
	 * Only an OK result for request 103, which comes from the OCR screen, closes this screen, and
	 * it passes OK on to its own caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 103 && RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fxt_back:
			finish();
			break;

		case R.id.fxt_sure:
			Intent intent = new Intent(FxtTempletActivity.this,
					FxtOcrActivity.class);
			// Crops the field regions using the current template and proportion, then passes the
			// crops straight to recycleBitmap before the OCR screen starts.
			List<Bitmap> bitmaps = ImageUtils.cropFieldBitmaps( bitmap, srcBitmap, templet, proportion, null);
			ImageUtils.recycleBitmap(bitmaps);
			startActivityForResult(intent, 103);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int dp = 4;
		// The 4dp radius is converted to pixels here, before any probing happens in
		// chuliyixiangxing.
		radius = PerspectiveUtils.dpToPx(this, dp);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.srcBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.abc_btn_check_to_on_mtrl_015);
		// Must run before chuliyixiangxing, which needs templets and the width and height set by
		// initData2. chuliyixiangxing then calls showTemplet with the best index, replacing the
		// initial template 0.
		initData(0);
		chuliyixiangxing();

	}

}
