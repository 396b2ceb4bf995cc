// Stand-in for Matisse (zhihu): the picker is Android's own (ACTION_GET_CONTENT); reads the picked files' paths
// from its result intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static Context context;
    static int maxSelectable = Integer.MAX_VALUE;
    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        context = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = data.getStringArrayListExtra("extra_result_selection_path");
        if (paths != null) return paths;
        paths = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) add(paths, clip.getItemAt(i).getUri());
        else add(paths, data.getData());
        return paths.subList(0, Math.min(paths.size(), maxSelectable));
    }

    private static void add(List<String> paths, Uri uri) {
        if (uri == null) return;
        if ("file".equals(uri.getScheme())) { paths.add(uri.getPath()); return; }
        // Needs the context kept by from(), whereas the library's obtainPathResult reads only the
        // intent extra and needs no earlier call.
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c == null) return;
        if (c.moveToFirst() && c.getString(0) != null) paths.add(c.getString(0));
        c.close();
    }
}
