/*
 * Adapter for a grid of picture attachments, with one cell per attachment in the list it is given.
 * Each cell reuses a recycled view through its cached holder. It takes the thumbnail path if that
 * is a bitmap, otherwise the original path, and asks the image loader's cache for a drawable for
 * that key. The list is kept by reference, so the count and items follow whatever the caller's
 * list holds.
 */
package com.obvonix.wowchat.ignore.moments.show.component.multipicture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;
import com.obvonix.wowchat.ignore.moments.util.ImageUtil;

import java.util.List;

public class AttachMultiPictureAdapter extends BaseAdapter {
    private static String TAG=AttachMultiPictureAdapter.class.getSimpleName();
    private Context m_context;
    private List<Attachment> m_pictureList;
    private Moment m_moment;


    public AttachMultiPictureAdapter(Context context,
                                     Moment moment,
                                     List<Attachment> pictureList) {
        m_context = context;
        m_pictureList = pictureList;
        m_moment = moment;
    }

    @Override
    public int getCount() {
        return m_pictureList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_pictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,
                        View computeView,
                        ViewGroup parent) {
        // A fresh cell is inflated without attaching it to the parent, and its ImageView is stored
        // in the tag. A recycled cell gets its holder back from the tag, so the tag must always be
        // a Holder.
        Holder holder;
        View convertView;
        if (computeView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(m_context)
                                        .inflate(R.layout.item_moments_main_sub_multi_picture_item,
                                                 parent,
                                                 false);
            holder.m_pictureImageView = (ImageView) convertView.findViewById(R.id.iv_picture);
            convertView.setTag(holder);
        } else {
            convertView = computeView;
            holder = (Holder) convertView.getTag();
        }
        Attachment picture = m_pictureList.get(position);

        // Prefer the thumbnail, fall back to the original picture
        ImageRequest request=new ImageRequest();
        // Thumbnail first, then the original path. If neither is a bitmap, the row's image is
        // cleared and the row is returned.
        if(ImageUtil.isBitmap(picture.getThumbnailImagePath())){
            request.key=picture.getThumbnailImagePath();
            // The thumbnail branch uses type 509 and the original-path branch uses 513. Both set
            // the cell's ImageView as the request target.
            request.type=509;
            request.view = holder.m_pictureImageView;
        } else if(ImageUtil.isBitmap(picture.getPath())){
            request.key=picture.getPath();
            request.type=513;
            request.view = holder.m_pictureImageView;
        } else {
            Print.d(TAG,"----------convertView------------------");
            holder.m_pictureImageView.setImageDrawable(null);
            return convertView;
        }

        // Only a cache hit with a non-null resource changes the drawable. On a miss, the ImageView
        // keeps whatever it showed before.
        ImageResult result =ImageAsyncLoader.sendPendingRequestQuryCache(request);
        if(result!=null&&result.resource!=null){
            Print.d(TAG,"----------multi image getView------------------key : "+request.key+"         type : "+request.type);
            holder.m_pictureImageView.setImageDrawable(result.resource);
        }

        // A new listener is set on every bind, replacing the one from the cell's previous use; its
        // body does nothing.
        holder.m_pictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    private static class Holder {
        private ImageView m_pictureImageView;

    }
}
