/*
 * Fills a grid with one image cell per list entry, recycling cell views and handing each image to
 * the shared image loader. The optional dirPath decides whether each entry is joined to a
 * directory or used as a full path.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvonix.wowchat.R;

import java.io.File;
import java.util.List;

import org.rallera.base.common.ImageLoaderFactory;

/**
 * 图片网格的适配器: 每格显示一张本地图片 (dirPath 为空时 datas 为完整路径, 否则为文件名)
 */
public class MyAdapter extends BaseAdapter {
    private Context context;
    private List<String> datas;
    private int layoutId;
    /**
     * When null, each entry of datas is used as a full path.
     */
    private String dirPath;

    public MyAdapter(Context context, List<String> datas, int layoutId) {
        this(context, datas, layoutId, null);
    }

    public MyAdapter(Context context, List<String> datas, int layoutId, String dirPath) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it appear after
        // notifyDataSetChanged.
        this.datas = datas;
        this.layoutId = layoutId;
        this.dirPath = dirPath;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is offered; attachToRoot is false because the
            // parent adds the view itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.id_item_image);
        String path = dirPath == null ? datas.get(position) : dirPath + File.separator + datas.get(position);
        // Resetting to the placeholder first keeps a recycled cell from showing its previous image
        // while the new one loads.
        imageView.setImageResource(R.drawable.message_image_default);
        ImageLoaderFactory.getImageLoader().displayImage("file://" + path, imageView);
        return convertView;
    }
}
