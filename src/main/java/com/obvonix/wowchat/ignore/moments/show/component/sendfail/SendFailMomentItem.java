/*
 * Standalone row item shown for a failed send. It inflates its own layout, and a tap on the
 * send-fail area opens the user's moments screen for the current account. Binding leaves the view
 * unchanged, so every moment bound to it looks the same.
 */
package com.obvonix.wowchat.ignore.moments.show.component.sendfail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;
import com.obvonix.wowchat.ignore.moments.show.user.UserMomentActivity;

public class SendFailMomentItem implements MomentItem {
    private Context m_context;
    private View m_rootView;

    public  SendFailMomentItem(Context context){
        m_context = context;
        m_rootView = LayoutInflater.from(context)
                                                        .inflate(R.layout.item_moments_main_send_fail,
                                                                 null);

        LinearLayout sendfaillinearlayout = (LinearLayout) m_rootView.findViewById(R.id.ll_send_fail);
        sendfaillinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current account's id is passed under the extra key freepp_id, so the account
                // manager must have a current account when the tap happens.
                Intent intent=new Intent(m_context, UserMomentActivity.class);
                intent.putExtra("freepp_id", AccountManager.getInstance().getCurrentAccount().getFreeppId());
                m_context.startActivity(intent);
            }
        });
    }
    @Override
    public String getDescription() {
        return "This is a SendFail View";
    }

    @Override
    public View getItemView() {
        return m_rootView;
    }

    /**
     * Nothing here depends on the moment or the adapter, so rebinding has no effect.
     */
    @Override
    public void setItemContent(BaseMoment baseMoment,
                               BaseAdapter baseAdapter) {

    }
}
