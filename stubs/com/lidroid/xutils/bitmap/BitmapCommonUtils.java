// Stand-in for xUtils 2's BitmapCommonUtils: only the decode size taken from a view, as UtilsTool
// asks for it.
package com.lidroid.xutils.bitmap;

import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

    /** The view's size (laid out, or else its layout params) where known, at most the given maximum. */
    public static BitmapSize optimizeMaxSizeByView(View view, int maxImageWidth, int maxImageHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getWidth() > 0 ? view.getWidth() : params != null ? params.width : 0;
        int height = view.getHeight() > 0 ? view.getHeight() : params != null ? params.height : 0;
        return new BitmapSize(width > 0 && width < maxImageWidth ? width : maxImageWidth,
                height > 0 && height < maxImageHeight ? height : maxImageHeight);
    }
}
