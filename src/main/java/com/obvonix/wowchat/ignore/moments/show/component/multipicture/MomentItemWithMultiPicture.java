/*
 * Decorator that wraps another moment item and adds a picture grid to it. The constructor inflates
 * the grid and places it inside the wrapped item's attachment container, so the wrapped item's
 * view must already contain that container. Binding runs the wrapped item's binding first, then
 * keeps only the image attachments and hands them to a new grid adapter.
 */
package com.obvonix.wowchat.ignore.moments.show.component.multipicture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentAttachment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;

import java.util.ArrayList;
import java.util.List;

public class MomentItemWithMultiPicture extends MomentAttachment{
    private Context m_context;
    private MomentItem m_momentItem;
    private GridView m_multiPictureGridView;
    private Moment m_moment;
    public MomentItemWithMultiPicture(Context context,
                                      MomentItem momentItem) {
        m_context = context;
        m_momentItem = momentItem;
        View multiPictureView = LayoutInflater.from(context)
                                                              .inflate(R.layout.item_moments_main_sub_multi_picture,
                                                                       null);
        m_multiPictureGridView = (GridView) multiPictureView.findViewById(R.id.iv_multi_picture);
        // A grid item-click listener is set, and its body does nothing.
        m_multiPictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
            }
        });
        LinearLayout attachLinearLayout = (LinearLayout) momentItem.getItemView()
                                                                   .findViewById(R.id.ll_attach);
        attachLinearLayout.addView(multiPictureView);
    }

    @Override
    public String getDescription() {
        return super.getDescription() + "，type is single picture";
    }

    /**
     * This item and the wrapped item return the same root view, since the grid lives inside it.
     */
    @Override
    public View getItemView() {
        return m_momentItem.getItemView();
    }

    @Override
    public void setItemContent(BaseMoment baseMoment,
                               BaseAdapter baseAdapter) {
        m_momentItem.setItemContent(baseMoment,
                                    baseAdapter);
        // The cast requires a Moment; any other BaseMoment subtype throws ClassCastException here.
        m_moment=(Moment)baseMoment;
        List<Attachment> attachList=m_moment.getAttachList();
        List<Attachment> pictureAttachList=new ArrayList<Attachment>();
        // Filters by MIME prefix: given image/jpeg, video/mp4 and image/png, two pictures reach
        // the grid. The attachment list and each MIME string must be non-null.
        for(Attachment attach : attachList){
            if(attach.getMine().startsWith("image")){
                pictureAttachList.add(attach);
            }
        }
        // A new adapter replaces the old one on every bind, so the grid never shows a previous
        // moment's pictures.
        m_multiPictureGridView.setAdapter(new AttachMultiPictureAdapter(m_context,
                                                                        m_moment,
                                                                        pictureAttachList));
    }
}
