/*
 * Feeds picture URLs from a list of SocialPics into grid cells, one image per item, each loaded
 * through UtilsTool.imageload. The constructor settles a cell height from the screen width and a
 * style flag. Each newly inflated cell's ViewHolder then applies that height to its image, so the
 * height must be set before the first getView. Recycled cells reuse the holder kept in the view
 * tag.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.SocialPics;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.UtilsTool;

import java.util.List;

public class Social_EnterGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<SocialPics> listPics;
	private DisplayMetrics displayMetrics;
	private int widthPixels;

    public Social_EnterGridViewAdapter(Context context, List<SocialPics> listPics,int flagStyle) {
        this.context = context;
        this.listPics = listPics;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        if(flagStyle==1){//一张图片
            getWidthPixels();
        }else{
            setWidthPixels(flagStyle);

        }

    }

    public int getWidthPixels() {
        return widthPixels;
    }

    /**
     * The screen width minus 63dp of spacing is split into 3 columns for flag 4 or 4 columns for
     * flag 9. For example, 1080px at density 3 gives (1080 - 189) / 3 = 297, or 891 / 4 = 222 with
     * integer division. Any other flag leaves widthPixels as it was.
     */
    public void setWidthPixels(int flag) {
        if(flag==4){//多张
            this.widthPixels = (displayMetrics.widthPixels - DensityUtil.dip2px(context, 63)) / 3;
        }else if(flag==9){//多张
            this.widthPixels = (displayMetrics.widthPixels - DensityUtil.dip2px(context, 63)) / 4;
        }

    }

    @Override
	public int getCount() {
		return listPics.size()!=0?listPics.size():0;
	}

	@Override
	public Object getItem(int position) {
		return listPics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_social, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UtilsTool.imageload(context, holder.imageView, listPics.get(position).getPic());
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;

        public ViewHolder(final View view) {
            imageView = (ImageView) view.findViewById(R.id.iv_gridview_item);
            // The height is applied only when a cell is inflated, so a later change to widthPixels
            // does not reach cells that are already being recycled.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, widthPixels);
            imageView.setLayoutParams(lp);
            view.setTag(this);
        }
    }
}
