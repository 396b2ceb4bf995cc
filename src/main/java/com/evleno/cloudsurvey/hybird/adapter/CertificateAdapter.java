/*
 * Shows certificate images in a list, each with its image name as a caption. For each row it joins
 * a fixed file-server prefix with the bean's path and URL-decodes the result. It then passes the
 * URL to Universal Image Loader, which loads the image into the row's ImageView using the default
 * display options from ImageLoaderHelper.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.CertificateBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CertificateAdapter extends BaseAdapter {

    private Context context;
    List<CertificateBean> certificates;

    public CertificateAdapter(Context context, List<CertificateBean> certificates) {
        this.context = context;
        this.certificates = certificates;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, because its size is read directly.
        return certificates.size();
    }

    @Override
    public Object getItem(int position) {
        return certificates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CertificateViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_oversurvey_imgs, null);
            holder = new CertificateViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.id_oversurvey_img);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_scribe);
            convertView.setTag(holder);
        } else {
            holder = (CertificateViewHolder) convertView.getTag();
        }
        // Set visible on every bind, so a recycled row always shows its caption.
        holder.labelView.setVisibility(View.VISIBLE);
        CertificateBean dto = certificates.get(position);

        String url = "";
        String prefix = "https://files.example/";
        String path = dto.getPath();
        // The path is appended as it is: a path of a/b.jpg gives the prefix followed by a/b.jpg.
        url = prefix + path;
        url = StringUtils.urlDecode(url);

        DisplayImageOptions options = ImageLoaderHelper.getInstance(context
                .getApplicationContext()).createDefaultOptions();
        // No load is started if decoding yields null or an empty string.
        if (url != null && !url.equals("")) {
            ImageLoader.getInstance().displayImage(url, holder.imageView, options);
        }

        holder.labelView.setText(dto.getImageName());

        return convertView;
    }

    public class CertificateViewHolder {
        ImageView imageView;
        TextView labelView;
    }

}
