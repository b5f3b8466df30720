/*
 * Contract for one row of the moments list: a text description, the row's root view, and binding a
 * moment's data into that view.
 */
package com.obvonix.wowchat.ignore.moments.show.component.interfaces;

import android.view.View;
import android.widget.BaseAdapter;

import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;

public interface MomentItem {

    public String getDescription();

    public View getItemView();

    public void setItemContent(BaseMoment baseMoment,
                               BaseAdapter baseAdapter);
}
