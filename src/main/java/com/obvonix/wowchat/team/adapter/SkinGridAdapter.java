/*
 * Feeds a grid of group logo choices from GroupLogoUtil and maps each 0-based grid position to a
 * 1-based logo id. One position at a time can be marked as selected, and that cell gets a border
 * in the logo's own stroke color.
 */
package com.obvonix.wowchat.team.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.GroupLogoUtil;
import com.obvonix.wowchat.base.view.CircleImageView;

public class SkinGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no cell has a border until setSelection is called.
     */
    private int mTempClickPosition = -1;//记录当前点击的position

    public SkinGridAdapter(Context context) {

        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {

        return GroupLogoUtil.getInstance().getLogoMapCount();
    }

    @Override
    public Object getItem(int position) {

        // Logo ids start at 1, so position 0 shows logo id 1; the value is a drawable resource id
        // boxed as an Integer.
        return GroupLogoUtil.getInstance().getLogoByLogoId(position + 1);
    }

    public String getItemStrokeColor(int position) {

        return GroupLogoUtil.getInstance().getLogoStrokeColorByLogoId(position + 1);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public void setSelection(int position) {

        // Only stores the position; borders change the next time the grid calls getView, e.g.
        // after notifyDataSetChanged.
        this.mTempClickPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = mInflater.inflate(R.layout.item_group_skin, null);

        CircleImageView imgSkin = (CircleImageView) convertView.findViewById(R.id.img_skin);

        if (mTempClickPosition == position) {

            // The stroke color string from GroupLogoUtil is parsed with Color.parseColor and drawn
            // 7 pixels wide.
            imgSkin.setBorderColor(Color.parseColor(getItemStrokeColor(position)));

            imgSkin.setBorderWidth(7);
        } else {

            imgSkin.setBorderColor(Color.TRANSPARENT);
        }

        int id = (Integer) getItem(position);
        imgSkin.setImageResource(id);
        return convertView;
    }
}
