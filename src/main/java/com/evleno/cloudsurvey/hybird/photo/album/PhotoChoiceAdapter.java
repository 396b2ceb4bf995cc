/*
 * Shows an album's photos in a grid with a selection marker on each cell, keeping the selected
 * state on each PhotoVO rather than in the adapter. The photo list is read from the album at
 * construction. deselectPhoto, setPhotoSelected and isPhotoSelected all read and write that same
 * list, and the grid picks up changes on its next getView. getView reuses recycled cells through a
 * view holder, starts a file-based image load for the photo's path and sets the marker from the
 * model. When a load completes, a weakly referencing listener fades the image in.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoChoiceAdapter extends BaseAdapter
{
    private List<PhotoVO> photos;
    private Activity activity;
    private PhotoAibum album;

    @SuppressLint("UseSparseArrays")
    public PhotoChoiceAdapter(Activity activ,
                              PhotoAibum album,
                              GridView gridview)
    {
        activity = activ;
        this.album = album;
        // The photo list is fetched once here and held for the adapter's lifetime; getCount,
        // getItem and the selection methods all index into it.
        photos = this.album.getPhotos();
    }

    public List<PhotoVO> getPhotos()
    {
        return photos;
    }

    /**
     * A negative key is ignored, so callers can pass -1 to mean nothing selected. For example,
     * deselectPhoto(-1) does nothing and deselectPhoto(3) clears the fourth photo. Any
     * non-negative key must be a valid index.
     */
    public void deselectPhoto(int key)
    {
        if (key > -1)
        {
            photos.get(key).setChecked(false);
        }
    }

    /**
     * Unlike deselectPhoto, this has no guard, so key must be a valid index into the list.
     */
    public void setPhotoSelected(int key,
                                 boolean selected)
    {
        photos.get(key).setChecked(selected);
    }

    /** 
     * ImageView播放动画
     * @param imageView
     */
    public void animateView(View imageView)
    {
        //alpha从0.5到1(不透明) 
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(500);
        imageView.startAnimation(alphaAnimation);
    }

    public boolean isPhotoSelected(int position)
    {
        return photos.get(position).isChecked();
    }

    @Override
    public int getCount()
    {
        return photos.size();
    }

    @Override
    public Object getItem(int i)
    {
        return photos.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int i,
                        View view,
                        ViewGroup viewgroup)
    {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        PhotoChoiceViewHolder holder = null;
        // A recycled cell keeps its holder in the view tag, so the child views are looked up only
        // when a new cell is inflated.
        if (view == null)
        {
            holder = new PhotoChoiceViewHolder();
            view = mInflater.inflate(R.layout.item_photo_choise, null);
            holder.layout = (SquareRelativeLayout) view.findViewById(R.id.layout);
            holder.photoImage = (ImageView) view.findViewById(R.id.photo_img_view);
            holder.selectIcon = (ImageView) view.findViewById(R.id.photo_select);
            view.setTag(holder);
        }
        else
        {
            holder = (PhotoChoiceViewHolder) view.getTag();
        }
        // The photo's extra field holds its file path, which becomes the image source below.
        String iconPath = photos.get(i).getExtra(); //取得photo路径
        ImageLoader.getInstance().displayImage(
                                                            "file:///" + iconPath,
                                                            holder.photoImage,
                                                            ImageLoaderHelper.getInstance(activity.getApplicationContext()).createAlbumOptions(),
                                                            new PhotoChoiceImageLoadListener(holder, this));  
        // The marker is set from the model on every bind, so a recycled cell never keeps the
        // selection of the photo it showed before.
        boolean isSelect = photos.get(i).isChecked();
        holder.selectIcon.setSelected(isSelect);
        return view;
    }

    private static class PhotoChoiceImageLoadListener implements ImageLoadingListener
    {
        /**
         * Weak references keep a pending load from retaining a recycled holder or the adapter.
         */
        WeakReference<PhotoChoiceViewHolder> holderRef;
        WeakReference<PhotoChoiceAdapter> adapterRef;

        private PhotoChoiceImageLoadListener(PhotoChoiceViewHolder holder,
                                             PhotoChoiceAdapter adapter)
        {
            holderRef = new WeakReference<PhotoChoiceViewHolder>(holder);
            adapterRef = new WeakReference<PhotoChoiceAdapter>(adapter);
        }

        @Override
        public void onLoadingStarted(String uri,
                                     View view)
        {
        }

        @Override
        public void onLoadingFailed(String uri,
                                    View view,
                                    FailReason failReason)
        {
        }

        @Override
        public void onLoadingComplete(String uri,
                                      View view,
                                      Bitmap loadedImage)
        {
            // Fades the cell's image in once its bitmap is ready.
            adapterRef.get().animateView(holderRef.get().photoImage);
        }

        @Override
        public void onLoadingCancelled(String uri,
                                       View view)
        {
        }

    }

    /**
     * The fields are private but remain accessible to the enclosing adapter because the class is
     * nested.
     */
    public class PhotoChoiceViewHolder
    {
        private SquareRelativeLayout layout;
        private ImageView photoImage;
        private ImageView selectIcon;
    }
}
