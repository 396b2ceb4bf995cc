// Stand-in for Matisse (zhihu): reads the picked files' paths from the picker's result intent.
package com.zhihu.matisse;

import android.content.Intent;

import java.util.List;

public final class Matisse {
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra("extra_result_selection_path");
    }
}
