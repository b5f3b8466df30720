/*
 * Binds a grid of photo-folder cells in which position 0 is a fixed take-photo cell and every
 * later position shows one GalleryThumbnailsItemBean from the list: its first image as thumbnail,
 * its image count, its folder name, and a badge with how many images are selected in that folder.
 * getView picks one of two layouts and holder classes by getItemViewType and reuses recycled
 * views. It loads thumbnails at once from ImageAsyncLoader's cache, using a size that the
 * thumbnail views report through their measure listener into the shared m_point. setDataList and
 * setDataMap replace the list and the selection map.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryThumbnailsMainTakePhotoAdapter extends BaseAdapter {

    private LayoutInflater m_Inflater;

    /**
     * Selected-image counts keyed by folder name; a missing key or a zero hides that folder's
     * badge.
     */
    private HashMap<String, Integer> m_selectCountMap;

    /**
     * Entry 0 is counted by getCount but never read, because that position is drawn as the
     * take-photo cell.
     */
    private ArrayList<GalleryThumbnailsItemBean> m_galleryItemlist;

    /**
     * Requested thumbnail size, shared by all rows; it stays 0x0 until some thumbnail view reports
     * its measured size, and after that it holds the most recent measurement.
     */
    private Point m_point;

    public GalleryThumbnailsMainTakePhotoAdapter(Context context, ArrayList<GalleryThumbnailsItemBean> galleryItemlist,
            GridView grideView, HashMap<String, Integer> selectCountMap) {
        this.m_galleryItemlist = galleryItemlist;
        m_point = new Point(0, 0);
        m_Inflater = LayoutInflater.from(context);
        m_selectCountMap = new HashMap<String, Integer>();
        m_selectCountMap = selectCountMap;
    }

    /**
     * 设置所有的图片组的信息.
     * @param list m_galleryItemlist
     */
    public void setDataList(ArrayList<GalleryThumbnailsItemBean> list) {
        // Only swaps the reference; the caller must call notifyDataSetChanged for the grid to
        // redraw with the new list.
        this.m_galleryItemlist = list;
    }


    /**
     * 设置已选择的图片组的信息.
     * @param selectCountMap m_selectCountMap
     */
    public void setDataMap(HashMap<String, Integer> selectCountMap) {
        // Only swaps the reference, so a redraw with the new counts still needs
        // notifyDataSetChanged.
        this.m_selectCountMap = selectCountMap;
    }

    private static final int TYPE_TAKEPHOTO_ITEM = 0;
    private static final int TYPE_IMAGE_ITEM = 1;
    private static final int TYPE_MAX_COUNT = 2;

    @Override
    public int getViewTypeCount() {
        // Two types give the take-photo cell and the folder cells separate recycle pools, so a
        // convertView passed back always carries the holder class of its own type and the casts in
        // getView hold.
        return TYPE_MAX_COUNT;
    }


    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_TAKEPHOTO_ITEM : TYPE_IMAGE_ITEM;
    }


    @Override
    public int getCount() {
        return m_galleryItemlist.size();
    }


    @Override
    public Object getItem(int position) {
        return m_galleryItemlist.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderPhoto mViewHolderPhoto = null;
        ViewHolder mViewHolder = null;

        int imageCount = 0;
        String firstpath = null;
        String folderName = null;
        Integer selectCount = 0;
        int type = getItemViewType(position);

        // Position 0 has no folder data, so only folder cells read the bean; selectCount comes
        // back null when the map has no entry for the folder.
        if (type != 0) {
            GalleryThumbnailsItemBean galleryItemBean = m_galleryItemlist.get(position);
            firstpath = galleryItemBean.getFirstImagePath();
            imageCount = galleryItemBean.getImageCount();
            folderName = galleryItemBean.getFolderName();
            selectCount = m_selectCountMap.get(folderName);
        }

        if (convertView == null) {
            if (type == 0) {
                mViewHolderPhoto = new ViewHolderPhoto();
                convertView = m_Inflater.inflate(R.layout.gallery_thumbnails_main_takephoto_item, null);
                mViewHolderPhoto.m_imageView =
                        (ImageView) convertView.findViewById(R.id.iv_gallery_main_image_item);

                mViewHolderPhoto.m_Title =
                        (TextView) convertView.findViewById(R.id.tv_gallery_main_title);
                convertView.setTag(mViewHolderPhoto);
            } else {
                mViewHolder = new ViewHolder();
                convertView = m_Inflater.inflate(R.layout.gallery_thumbnails_main_item, null);
                mViewHolder.m_galleryItem =
                        (GalleryThumbnailsItemImageView) convertView
                                .findViewById(R.id.iv_gallery_main_image_item);

                mViewHolder.m_imageCounts =
                        (TextView) convertView.findViewById(R.id.tv_gallery_main_count);

                mViewHolder.m_galleryTitle =
                        (TextView) convertView.findViewById(R.id.tv_gallery_main_title);
                mViewHolder.m_selectCounts =
                        (TextView) convertView.findViewById(R.id.tv_gallery_main_select_count);
                mViewHolder.m_galleryItem
                        .setOnMeasureListener(new GalleryThumbnailsItemImageView.OnMeasureListenerible() {

                            @Override
                            public void onMeasureSize(int width, int height) {
                                // Every folder cell writes into the same point, so the last view
                                // measured sets the size used for all later loads.
                                m_point.set(width, height);
                            }
                        });
                convertView.setTag(mViewHolder);
            }
        } else {
            // A recycled view is first reset to its default image so the reused cell does not keep
            // the previous folder's thumbnail.
            if (type == 0) {
                mViewHolderPhoto = (ViewHolderPhoto) convertView.getTag();
                mViewHolderPhoto.m_imageView
                        .setBackgroundResource(R.drawable.gallery_take_photo);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
                mViewHolder.m_galleryItem.setImageResource(R.drawable.gallery_image_error_main);
            }
        }

        if (type == 0) {
            mViewHolderPhoto.m_Title.setText(R.string.GALLERY_SELECT_TAKE_PHOTO);
            mViewHolderPhoto.m_imageView
                    .setBackgroundResource(R.drawable.gallery_take_photo);
        } else {
            // For example, a folder holding 12 images shows "(12)".
            mViewHolder.m_imageCounts.setText(String.format("(%s)", imageCount));
            mViewHolder.m_galleryTitle.setText(folderName);

            // For example, a folder mapped to 3 shows the badge "3"; an unmapped folder or a count
            // of 0 hides the badge with GONE, so it takes no space.
            if (selectCount == null || selectCount == 0) {
                mViewHolder.m_selectCounts.setVisibility(View.GONE);
            } else {
                mViewHolder.m_selectCounts.setVisibility(View.VISIBLE);
                mViewHolder.m_selectCounts.setText(String.valueOf(selectCount));
            }
            mViewHolder.m_galleryItem.setTag(firstpath);
            loadMainImage(firstpath, mViewHolder.m_galleryItem, m_point);
        }
        return convertView;
    }

    /**
     * Looks the thumbnail up in ImageAsyncLoader's cache, keyed by the folder's first image path,
     * at the current m_point size and without forcing a reload. A returned drawable is set as the
     * image; a null result or null resource sets the error drawable as the background instead.
     */
    private void loadMainImage(String firstpath, GalleryThumbnailsItemImageView galleryItem,
            Point point) {
        ImageRequest req = new ImageRequest();
        req.type = 510;
        req.key = firstpath;
        req.imageWidth = point.x;
        req.imageHeight = point.y;
        req.isReload = false;
        ImageResult result = ImageAsyncLoader.sendPendingRequestQuryCache(req);
        if (result != null && result.resource != null) {
            galleryItem.setImageDrawable(result.resource);
        } else {
            galleryItem.setBackgroundResource(R.drawable.gallery_image_error_main);
        }
    }

    public static class ViewHolderPhoto {
        public TextView m_Title;
        public ImageView m_imageView;
    }


    public static class ViewHolder {
        public GalleryThumbnailsItemImageView m_galleryItem;
        public TextView m_galleryTitle;
        public TextView m_imageCounts;
        public TextView m_selectCounts;
    }
}
