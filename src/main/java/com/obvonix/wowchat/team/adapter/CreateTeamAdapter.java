/*
 * Backs a grid of team buttons built from a caller-owned list of LittleTeamInfo, which the adapter
 * edits in place. Checked teams are drawn highlighted with a delete icon. Tapping that icon
 * broadcasts the team's name under TeamModule.DEL_TEAM_ITEM and then removes the item from the
 * list, unless it is the only one left.
 */
package com.obvonix.wowchat.team.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.team.TeamModule;
import com.obvonix.wowchat.team.entity.LittleTeamInfo;

import java.util.List;

public class CreateTeamAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private int mCurrentPosion = -1;
    /**
     * The same list object the caller passed in, so removals made here are visible to anyone else
     * holding it.
     */
    private List<LittleTeamInfo> list;

    public CreateTeamAdapter(Context _context, List<LittleTeamInfo> _list) {

        this.list = _list;
        this.mContext = _context;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {

        return list.size();
    }

    public Object getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int id) {

        return id;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        //区别背景颜色
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(1, mContext.getResources().getColor(R.color.btn_team_border));
        gradientDrawable.setColor(mContext.getResources().getColor(R.color.btn_team_background));

        convertView = mInflater.inflate(R.layout.item_team_grid, null);
        final TextView btn_item = (TextView) convertView.findViewById(R.id.btn_team);
        final ImageView img_del = (ImageView) convertView.findViewById(R.id.img_del);

        btn_item.setText(list.get(position).getTeamName());
        img_del.setVisibility(View.INVISIBLE);
        // Checked items get the delete icon, blue text and the bordered background. Unchecked
        // items keep the icon hidden and get gray text on a flat gray background.
        if (list.get(position).isChecked()) {

            img_del.setVisibility(View.VISIBLE);
            btn_item.setTextColor(mContext.getResources().getColor(R.color.btn_team_text_blue));
            btn_item.setBackgroundDrawable(gradientDrawable);
        } else {
            img_del.setVisibility(View.INVISIBLE);
            btn_item.setTextColor(Color.GRAY);
            btn_item.setBackgroundColor(mContext.getResources().getColor(R.color.btn_team_text_gray));
        }

        img_del.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // The last remaining team cannot be deleted; a toast is shown instead.
                if (getCount() != 1) {
                    // The name is read before the removal so the broadcast names the deleted team.
                    // Swapping the two lines would send the next item's name, or index past the
                    // end when the last row is deleted.
                    delMapList(list.get(position).getTeamName());
                    // position is the one captured when this row's view was built.
                    list.remove(position);
                    mCurrentPosion = -1;
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toastAtLeastHasOneTeam), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    public void delMapList(String key) {

        Intent _intent = new Intent();
        _intent.setAction(TeamModule.DEL_TEAM_ITEM);
        _intent.putExtra("key", key);
        // setPackage limits delivery to receivers inside this app.
        _intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(_intent);
    }
}
