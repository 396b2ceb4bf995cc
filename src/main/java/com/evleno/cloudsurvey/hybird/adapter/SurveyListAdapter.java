/*
 * Shows finished survey records as rows with a type icon, property names, completion time, a
 * static map thumbnail and a horizontally scrolling photo strip. The adapter keeps its own copy of
 * the records, filled by setItems. Taps on the row or the map reach the owning Handler as a
 * "preview" message carrying the position. Taps on a photo open a picture preview activity
 * directly, passing the row's photo list and the tapped index. The map image size is fixed at
 * construction from the screen width, and each holder remembers its photo strip's scroll offset.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.map.sign.CoordinateValidator;
import com.evleno.cloudsurvey.hybird.photo.album.PicturePreViewActivity;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyFileVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.widget.listview.MyHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SurveyListAdapter extends BaseAdapter {
    /**
     * Never null. setItems refills this same list, so getItems returns the live backing list.
     */
    private ArrayList<ToSurveyVO> items = new ArrayList<ToSurveyVO>();
    int imageHeight, imageWidth;
    private Activity activity;
    private Handler handler;
    @SuppressWarnings("unused")
    private ArrayList<Integer> serviceIds;

    /**
     * Suppose dpToPx gives 450 for 150 and 30 for 10, with screenWidth 1080. The width is then
     * min(1050, 1024) = 1024, and 1024 * 0.70 truncates to 716. The height becomes 450 * 0.70 =
     * 315. The compound *= casts back to int, which drops the fraction.
     */
    public SurveyListAdapter(Activity activity, Handler handler, int screenWidth) {
        this.activity = activity;
        this.handler = handler;
        this.serviceIds = ResponseParser.getTypeCodes(activity);
        imageHeight = DensityUtils.dpToPx(activity, 150);
        imageWidth = ((screenWidth - DensityUtils.dpToPx(activity, 10)) > 1024 ? 1024
                : (screenWidth - DensityUtils.dpToPx(activity, 10)));
        imageHeight *= 0.70;
        imageWidth *= 0.70;

    }

    /**
     * Builds a static map image request centred on x,y with the adapter's precomputed pixel size
     * at zoom 16. x is written first in the center parameter.
     */
    public String buildStaticMapUrl(double x, double y) {
        String urlParam1 = "center=" + x + "," + y;
        String urlParam2 = "width=" + imageWidth;
        String urlParam3 = "height=" + imageHeight;
        String urlParamLast = "zoom=16&scale=1&copyright=1";
        return "http://api.map.baidu.com/staticimage?" + urlParam1 + "&" + urlParam2 + "&" + urlParam3 + "&"
                + urlParamLast;
    }

    public ArrayList<ToSurveyVO> getItems() {
        return items;
    }

    /**
     * The cast requires getPhotos to return an ArrayList, which the intent stores as a
     * Serializable extra; any other List type throws ClassCastException. photoPosition becomes the
     * "select" extra.
     */
    public void openPreview(int listPosition, int photoPosition) {
        ArrayList<ToSurveyFileVO> photos = (ArrayList<ToSurveyFileVO>) items.get(listPosition).getPhotos();
        Intent intent = new Intent();
        intent.setClass(activity, PicturePreViewActivity.class);
        intent.putExtra("resource", photos);
        intent.putExtra("select", photoPosition);
        activity.startActivity(intent);
        ActivityTransition.slideIn(activity);
    }

    public void loadTypeIcon(int typeCode, ImageView typeImage) {
        ImageUtils.setTypeIcon(activity, typeCode, typeImage);
    }

    /*
     * 滚动到最右端，再平滑滚动一个子项的宽度
     */
    public void restoreScroll(MyHorizontalScrollView mview, int scrollx) {
        int itemWidth = mview.getChildWidth();
        mview.fullScroll(MyHorizontalScrollView.FOCUS_RIGHT);
        mview.smoothScrollBy(itemWidth, 0);
    }

    public void setItems(ArrayList<ToSurveyVO> viewItems) {
        // Clearing first means a null argument simply empties the list. Because the caller's
        // elements are copied in, later changes to the caller's list are not seen until the next
        // setItems.
        items.clear();
        if (viewItems != null) {
            items.addAll(viewItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        OverSurveyHolder holder;
        if (view == null) {
            holder = new OverSurveyHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_oversurvey1, null);
            holder.transparentText = (TextView) view.findViewById(R.id.tv_transparent);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_over_adpter);
            holder.mapLayout = (RelativeLayout) view.findViewById(R.id.id_map_layout);
            holder.typeIcon = (ImageView) view.findViewById(R.id.id_property_type);
            holder.propertyText = (TextView) view.findViewById(R.id.id_property);
            holder.timeText = (TextView) view.findViewById(R.id.id_time);
            holder.mapImage = (ImageView) view.findViewById(R.id.id_map_img);
            holder.markIcon = (ImageView) view.findViewById(R.id.id_mark);
            holder.photoScroll = (MyHorizontalScrollView) view.findViewById(R.id.id_horizontial_ListView);
            holder.reportText = (TextView) view.findViewById(R.id.pinggu);
            view.setTag(holder);
        } else {
            holder = (OverSurveyHolder) view.getTag();
        }
        holder.position = position;
        // New listeners are created on every bind so that a recycled view reports its current
        // position, not the position it was first inflated for.
        holder.itemLayout.setOnClickListener(new PreviewClickListener(position));
        holder.mapLayout.setOnClickListener(new PreviewClickListener(position));

        ToSurveyVO item = items.get(position);

        String names = item.getNames();
        String completeTime = item.getCompleteTime();
        int typeCode = item.getTypeCode();
        double x = item.getX();
        double y = item.getY();

        loadTypeIcon(typeCode, holder.typeIcon);

        holder.timeText.setText(completeTime == null ? "" : completeTime);
        holder.propertyText.setText(names == null ? "物业不详" : names);

        // 图片默认隐藏初步，有之后再显示
        holder.photoScroll.setVisibility(View.GONE);
        // 是否显示已评估，报告，未评估
        if (item.getTotalPrice() < 0) {
            holder.reportText.setVisibility(View.GONE);
        } else {
            holder.reportText.setVisibility(View.VISIBLE);
        }
        // The text is set even while the label is hidden, so it is already correct whenever a
        // later bind shows the label.
        holder.reportText.setText(item.isReport() ? "报告" : "预评");

        // validate地图坐标
        String mapUrl = "";
        // Invalid coordinates hide the marker, show the no-location overlay and leave mapUrl as an
        // empty string.
        if (!CoordinateValidator.isValid(x, y)) {
            holder.markIcon.setVisibility(View.GONE);
            // 显示不定位
            holder.transparentText.setVisibility(View.VISIBLE);
        } else {
            holder.transparentText.setVisibility(View.GONE);
            mapUrl = buildStaticMapUrl(x, y);
            holder.markIcon.setVisibility(View.VISIBLE);
        }

        DisplayImageOptions mOptions = ImageLoaderHelper.getInstance(activity.getApplicationContext())
                .createDatuOptions();

        // The map image's tag holds the URL last requested for it, so rebinding the same location
        // skips a reload. An empty mapUrl still differs from an earlier real URL, so in that case
        // the loader is called with the empty string.
        if (!mapUrl.equals(holder.mapImage.getTag())) {
            ImageLoader.getInstance().displayImage(mapUrl, holder.mapImage, mOptions);
            holder.mapImage.setTag(mapUrl);
        }

        List<ToSurveyFileVO> photos = item.getPhotos();
        if (photos != null && photos.size() > 0) {

            holder.photoScroll.setVisibility(View.VISIBLE);
            // A fresh PhotoAdapter is created on each bind, pointed at this item's own photo list.
            PhotoAdapter pAdapter = new PhotoAdapter(activity, photos);
            holder.photoScroll.setAdapter(pAdapter);

            holder.photoScroll.setCurrentImageChangeListener(new ImageChangeListener(holder));

            holder.photoScroll.setOnItemClickListener(new PhotoItemClickListener(holder));

            // 若图片为显示状态，就直接显示到当前滑动的视图
            if (holder.scrollX != 0) {
                restoreScroll(holder.photoScroll, holder.scrollX);
            }
        } else {
            holder.photoScroll.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Reads holder.position at click time, so after recycling it opens the photos of whichever
     * item is bound to that row now.
     */
    private class PhotoItemClickListener implements MyHorizontalScrollView.OnItemClickListener {
        private OverSurveyHolder holder;

        public PhotoItemClickListener(OverSurveyHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onItemClick(View parent, int photoPosition) {
            // 打开大图预览
            openPreview(holder.position, photoPosition);
        }
    }

    private class ImageChangeListener implements MyHorizontalScrollView.OnCurrentImageChangeListener {
        private OverSurveyHolder holder;

        public ImageChangeListener(OverSurveyHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onCurrentImageChanged(int x, View view) {
            holder.scrollX = x;
        }

    }

    /**
     * Uses sendMessage, so the handler processes the request later on its own looper rather than
     * inside the click. arg1 carries the list position and obj carries the marker string
     * "preview".
     */
    private class PreviewClickListener implements OnClickListener {
        int position;

        public PreviewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Message message = Message.obtain();
            message.arg1 = position;
            message.obj = "preview";
            handler.sendMessage(message);
        }

    }

    public class OverSurveyHolder {
        RelativeLayout itemLayout;
        TextView transparentText;

        RelativeLayout mapLayout;
        ImageView typeIcon;
        TextView propertyText;
        TextView timeText;
        ImageView mapImage;
        ImageView markIcon;
        MyHorizontalScrollView photoScroll;
        TextView reportText;

        // 图片列表上滑动的参数
        int position;
        int scrollX;
    }
}
