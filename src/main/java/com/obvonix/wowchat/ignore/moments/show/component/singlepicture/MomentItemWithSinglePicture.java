/*
 * Decorator that wraps another moment item and adds one picture to its attachment container.
 * Binding runs the wrapped item's binding, then builds an image request from the moment's first
 * attachment, preferring a bitmap thumbnail over the original path. It shows the cached drawable
 * if the loader already has one. Only the first attachment is read, so the moment's list must hold
 * at least one.
 */
package com.obvonix.wowchat.ignore.moments.show.component.singlepicture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.common.BaseMomentsActivity;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentAttachment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;
import com.obvonix.wowchat.ignore.moments.util.ImageUtil;

public class MomentItemWithSinglePicture extends MomentAttachment{
    private Context m_context;
    private MomentItem m_momentItem;
    private View m_singlePictureView;
    private ImageView m_singlePictureImageView;
    private Moment m_moment;
    public MomentItemWithSinglePicture(Context context,
                                       MomentItem momentItem) {
        m_context = context;
        m_momentItem = momentItem;
        m_singlePictureView = LayoutInflater.from(context)
                                                               .inflate(R.layout.item_moments_main_sub_single_picture,
                                                                        null);
        m_singlePictureImageView = (ImageView) m_singlePictureView.findViewById(R.id.iv_single_picture);
        // Tapping the picture hides the keyboard, which requires the context to be a
        // BaseMomentsActivity; any other context throws ClassCastException on click.
        m_singlePictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseMomentsActivity)m_context).hideKeyboard();
            }
        });
        // The wrapped item's view must contain the attachment container. The picture is added to
        // it once, here, not on each bind.
        LinearLayout attachLinearLayout = (LinearLayout) momentItem.getItemView()
                                                                   .findViewById(R.id.ll_attach);
        attachLinearLayout.addView(m_singlePictureView);
    }

    @Override
    public String getDescription() {
        return super.getDescription() + "，type is single picture";
    }

    @Override
    public View getItemView() {
        return m_momentItem.getItemView();
    }

    @Override
    public void setItemContent(BaseMoment baseMoment,
                               BaseAdapter baseAdapter) {
        m_momentItem.setItemContent(baseMoment,baseAdapter);
        // The cast requires a Moment; other BaseMoment subtypes throw here.
        m_moment=(Moment)baseMoment;
        // Prefer the thumbnail, fall back to the original picture
        ImageRequest request=new ImageRequest();
        if(ImageUtil.isBitmap(m_moment.getAttachList().get(0).getThumbnailImagePath())){
            request.key=m_moment.getAttachList().get(0).getThumbnailImagePath();
            request.type=509;
            request.view=m_singlePictureImageView;
        }else if(ImageUtil.isBitmap(m_moment.getAttachList().get(0).getPath())){
            request.key=m_moment.getAttachList().get(0).getPath();
            request.type=513;
            request.view=m_singlePictureImageView;
        }else{
            // If neither path is a bitmap, the image is cleared. Unlike the grid adapter there is
            // no early return, so the request still goes to the cache query with its key, type and
            // view unset.
            m_singlePictureImageView.setImageDrawable(null);
        }
        // Only a hit with a non-null resource updates the picture. On a miss, the ImageView keeps
        // its current drawable.
        ImageResult result =ImageAsyncLoader.sendPendingRequestQuryCache(request);
        if(result!=null&&result.resource!=null){
            m_singlePictureImageView.setImageDrawable(result.resource);
        }
    }
}
