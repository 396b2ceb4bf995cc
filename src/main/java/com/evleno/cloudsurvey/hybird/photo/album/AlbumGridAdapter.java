/*
 * Binds a list of photo albums to a grid. Each cell shows the album name, its count and a cover
 * image loaded from a local file by Universal Image Loader. When a cover finishes loading, the
 * cell fades in from half to full opacity. getView gives each load a listener that holds the view
 * holder and the adapter only through weak references, and on completion the listener calls back
 * into animateView, so a finished load does not keep a discarded cell or adapter alive.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter
{

    /**
     * Stored as passed, not copied, so whoever owns the list must call notifyDataSetChanged after
     * changing it for the grid to follow.
     */
    private List<PhotoAibum> albums;
    private Context context;

    public AlbumGridAdapter(List<PhotoAibum> albums,
                            Context context,
                            GridView gridview)
    {
        this.albums = albums;
        this.context = context;
    }

    /**
     * Fades the view from alpha 0.5 to fully opaque over 500 ms. The load listener calls it once a
     * cover bitmap is ready.
     */
    public void animateView(View imageView)
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(500);
        imageView.startAnimation(alphaAnimation);
    }

    @Override
    public int getCount()
    {
        return albums.size();
    }

    @Override
    public Object getItem(int position)
    {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is never reused, so the holder
        // always belongs to this position.
        AlbumViewHolder holder = new AlbumViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.item_album, null);
        holder.image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
        holder.nameText = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
        holder.countText = (TextView) convertView.findViewById(R.id.group_count);
        convertView.setTag(holder);
        holder.position = position;
        PhotoAibum album = albums.get(position);
        holder.nameText.setText(album.getName());
        holder.countText.setText(album.getCount());

        String coverPath = album.getCoverPath();
        ImageLoader.getInstance().displayImage("file:///" + coverPath, holder.image, ImageLoaderHelper.getInstance(context.getApplicationContext()).createAlbumOptions(), new AlbumImageLoadListener(holder, this));
        return convertView;
    }

    static class AlbumViewHolder
    {
        ImageView image;
        TextView nameText;
        TextView countText;
        int position;

    }

    private static class AlbumImageLoadListener implements ImageLoadingListener
    {
        /**
         * Weak references let a pending load outlive the holder or adapter without retaining them;
         * either can be cleared before the load completes.
         */
        WeakReference<AlbumViewHolder> holderRef;
        WeakReference<AlbumGridAdapter> adapterRef;

        private AlbumImageLoadListener(AlbumViewHolder holder,
                                       AlbumGridAdapter adapter)
        {
            holderRef = new WeakReference<AlbumViewHolder>(holder);
            adapterRef = new WeakReference<AlbumGridAdapter>(adapter);
        }

        @Override
        public void onLoadingStarted(String uri,
                                     View view)
        {
        }

        @Override
        public void onLoadingComplete(String uri,
                                      View view,
                                      Bitmap loadedImage)
        {
            // Both references are checked because either target may already be collected when the
            // load ends, and in that case no animation runs.
            if (holderRef.get() != null && adapterRef.get() != null)
            {
                adapterRef.get().animateView(holderRef.get().image);
            }
        }

        @Override
        public void onLoadingFailed(String uri,
                                    View view,
                                    FailReason failReason)
        {
        }

        @Override
        public void onLoadingCancelled(String uri,
                                       View view)
        {
        }

    }

}
