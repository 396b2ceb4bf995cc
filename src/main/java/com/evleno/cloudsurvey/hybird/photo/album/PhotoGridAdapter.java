/*
 * Backs a grid of survey photos from a list of PicVideoVO. Each cell shows the item's local file
 * through ImageLoader, with its detail type below. Taps are not handled here. They go to the given
 * Handler as messages carrying the cell's position, and the Handler's owner decides what to do.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查勘照片表格：缩略图下显示照片类型。点图片向 handler 发 what=1，点类型发 what=2，arg1 为位置。
 */
public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PicVideoVO> photos;
    private Handler handler;

    public PhotoGridAdapter(Context context, ArrayList<PicVideoVO> photos, Handler handler, SurveyRepository photoService) {
        this.context = context;
        // A null list becomes empty, so getCount works from the start.
        this.photos = photos == null ? new ArrayList<PicVideoVO>() : photos;
        this.handler = handler;
    }

    public ArrayList<PicVideoVO> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PicVideoVO> photos) {
        this.photos = photos;
        // The new list replaces the old one and the grid redraws at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Views are recycled. Every field and listener below is set again on each bind, so a
        // reused cell never keeps an old position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_oversurvey_imgs, null);
        }
        ImageView image = (ImageView) view.findViewById(R.id.id_oversurvey_img);
        TextView type = (TextView) view.findViewById(R.id.tv_scribe);
        PicVideoVO vo = photos.get(position);
        type.setText(vo.getDetailType());
        // The path is prefixed with a file scheme so that ImageLoader reads it from local storage.
        ImageLoader.getInstance().displayImage("file:///" + vo.getPath(), image,
                ImageLoaderHelper.getInstance(context.getApplicationContext()).createNoCacheOptions());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage(what, arg1, arg2): what is 1 for the image, arg1 is the position
                // and arg2 is always 0.
                handler.obtainMessage(1, position, 0).sendToTarget();
            }
        });
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same message shape, with what 2 for the type label.
                handler.obtainMessage(2, position, 0).sendToTarget();
            }
        });
        return view;
    }
}
