/*
 * Backs the thumbnail grid from a list of image paths that may end with the "IMG_ADD_BTN"
 * sentinel, which is drawn as an add button. getView builds each cell, fills it from the image
 * cache or a placeholder, and wires a delete icon that removes the entry and puts the sentinel
 * back at the end. While a drag is under way, reorderItems moves entries and leaves m_isChanged
 * and m_holdPosition set, so the next render of that position marks its cell selected. m_point
 * carries the measured cell size into every cache request.
 */
package com.obvonix.wowchat.ignore.moments.show.send;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryAsyncImageLoader;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryThumbnailsItemImageView;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * description: 处理列表适配
 */
public class GalleryThumbnailsDragAdapter extends BaseAdapter {
    /**
     * Advanced on every shakeAnimation call; its value modulo 5 picks which of the five rotation
     * amplitudes below is used.
     */
    private int m_count = 0;

    /**
     * Rotation amplitudes in degrees, alternating in sign; each shake swings from the chosen value
     * to its negation and back.
     */
    private static final float DEGREE_0 = 1.8f;
    private static final float DEGREE_1 = -2.0f;
    private static final float DEGREE_2 = 2.0f;
    private static final float DEGREE_3 = -1.5f;
    private static final float DEGREE_4 = 1.5f;
    private static final int ANIMATION_DURATION = 80;
    /**
     * Set by reorderItems and cleared by the first getView call that renders m_holdPosition, so
     * the selected mark is applied once per reorder.
     */
    private boolean m_isChanged = false;
    /**
     * 是否显示第一个选中条目
     */
    private boolean m_isItemShow = false;
    private boolean m_meedShake = true;
    private float m_density;
    /**
     * Paths shown in the grid, possibly ending with the "IMG_ADD_BTN" sentinel; it is the caller's
     * own list, so deletions and swaps here change it directly.
     */
    private ArrayList<String> m_selectPath;
    private Context m_context;
    private LayoutInflater m_inflater;
    private GalleryAsyncImageLoader m_imageCache;
    /**
     * Last measured cell size in pixels, written by each cell's measure callback and read by later
     * image requests; it starts at 0 by 0.
     */
    private Point m_point;
    private int m_holdPosition;

    public GalleryThumbnailsDragAdapter(Context context, GridView gridView, ArrayList<String> mSelectPath,
                                        HashMap<String, Integer> mSelectCount) {
        super();
        this.m_context = context;
        this.m_inflater = LayoutInflater.from(context);
        this.m_imageCache = new GalleryAsyncImageLoader(context);
        m_point = new Point(0, 0);
        m_selectPath = new ArrayList<String>();
        this.m_selectPath = mSelectPath;
    }

    /**
     * Replaces the backing list without notifying the grid; the caller must call
     * notifyDataSetChanged for the change to show.
     */
    public void setData(ArrayList<String> mSelectPath) {
        this.m_selectPath = mSelectPath;
    }

    @Override
    public int getCount() {
        return m_selectPath.size();
    }

    @Override
    public Object getItem(int position) {
        return m_selectPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String m_path = m_selectPath.get(position);
        // A new cell is inflated on every call, so listeners and tags never carry over from
        // another position.
        final View view = m_inflater.inflate(R.layout.gallery_thumbnails_drag_item_mainpage, null);
        GalleryThumbnailsItemImageView m_selectItem = (GalleryThumbnailsItemImageView) view
                .findViewById(R.id.iv_gallery_drag_image_item_main);
        ImageView m_delelt = (ImageView) view.findViewById(R.id.iv_gallery_drag_image_item_del_main);
        int m_selectPath_size = getCount();
        // The delete icon is blanked only when the sentinel sits in the last position; there it
        // also gets no tag.
        if (position == m_selectPath_size - 1 && m_path.equals("IMG_ADD_BTN")) {
            m_delelt.setImageResource(R.color.argb_00000000);
        } else {
            m_delelt.setTag(m_path);
            m_delelt.setAlpha(160);
        }
        // -----------------删除按钮点击事件----------
        m_delelt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On the add cell the tag is null, so this throws and the catch below turns
                    // the click into a no-op.
                    String m_path = v.getTag().toString();
                    // Removes the entry only if the path is still found at this cell's captured
                    // position.
                    removeOneData(m_selectPath, m_path, position);
                    // Restores the add button after a deletion; if the list became empty, get(-1)
                    // throws and the refresh is skipped.
                    if (!m_selectPath.get(m_selectPath.size() - 1).equals("IMG_ADD_BTN")) {
                        m_selectPath.add("IMG_ADD_BTN");
                    }
                    notifyDataSetChanged();
                    m_selectPath.size();
                } catch (Exception e) {
                }
            }
        });
        m_selectItem.setOnMeasureListener(new GalleryThumbnailsItemImageView.OnMeasureListenerible() {
            @Override
            public void onMeasureSize(int width, int height) {
                // The shared size is updated only when a cell measures, so the first cells
                // rendered may request images at 0 by 0.
                m_point.set(width, height);
            }
        });
        //-----------------加载图片----------------------------------------------
        if (!m_path.equals("IMG_ADD_BTN")) {
            m_selectItem.setTag(m_path);
            loadMainImage(m_path, m_selectItem, m_point, position);

        }
        //--------------添加图标----------------------------------------
        if (m_selectPath.size() < 9 && position == m_selectPath.size() - 1) {
            // With fewer than nine entries the last cell always shows the add icon, replacing any
            // image set just above.
            m_selectItem.setImageResource(R.drawable.icon_moment_add_img);
        }
        if (m_selectPath.get(position).equals("IMG_ADD_BTN")) {
            m_selectItem.setImageResource(R.drawable.icon_moment_add_img);
        }
        //-----------------长按item开始拖拽或拖拽中处理----------------------------------
        if (m_isChanged && (position == m_holdPosition) && !m_isItemShow) {
            m_selectItem.setSelected(true);
            m_selectItem.setEnabled(true);
            m_isChanged = false;
        }
        return view;
    }

    /**
     * 显示第一层图片
     *
     * @param firstpath   图片路径
     * @param galleryItem 图片显示控件
     * @param point       显示图片宽高
     * @param position    图片位置
     */
    private void loadMainImage(final String firstpath, GalleryThumbnailsItemImageView galleryItem, Point point,
                               final int position) {

        ImageRequest req = new ImageRequest();
        req.type = 510;
        req.key = firstpath;
        req.imageWidth = point.x;
        req.imageHeight = point.y;
        req.isReload = false;
        // Only the cached result is used; a null result or one without a drawable falls through to
        // the placeholders below.
        ImageResult result = ImageAsyncLoader.sendPendingRequestQuryCache(req);
        if (result != null && result.resource != null) {
            galleryItem.setImageDrawable(result.resource);
            galleryItem.setBackgroundColor(0);
        } else {
            // On a miss with 1 to 8 entries, every cell except the last gets the error
            // placeholder, e.g. size 5 leaves position 4 unchanged; with 0 or 9 or more entries
            // every cell gets it.
            if (m_selectPath.size() < 9 && m_selectPath.size() > 0) {
                //设置默认图片
                if (position != m_selectPath.size() - 1) {
                    galleryItem.setImageResource(R.drawable.gallery_image_error_main);
                }
            } else {
                //设置默认图片
                galleryItem.setImageResource(R.drawable.gallery_image_error_main);
            }
            if (m_selectPath.get(position).equals("IMG_ADD_BTN")) {
                galleryItem.setImageResource(R.drawable.icon_moment_add_img);
            }
        }
    }

    // 给拖拽的时候调用,该方法用于在拖拽的途中,它会一遍又一遍的不断被调用的方法
    public void reorderItems(int oldPosition, int newPosition) {
        // Moves the item at oldPosition to newPosition by adjacent swaps, shifting the items in
        // between by one; e.g. old 1, new 3 turns [a,b,c,d] into [a,c,b,d] and then [a,c,d,b].
        m_holdPosition = newPosition;
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(m_selectPath, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(m_selectPath, i, i - 1);
            }
        }
        m_isChanged = true;
        notifyDataSetChanged();
    }

    // 显示放下的ITEM
    public void setShowDropItem(boolean show) {
        this.m_isItemShow = show;
    }

    /**
     * 摇晃动画：两个方向相反的RotateAnimation交替执行，
     * 通过 m_count % 5 让每次的摇晃幅度不同
     *
     * @param view
     */
    private void shakeAnimation(final View view) {
        // Post-increment makes successive calls use 1.8, -2.0, 2.0, -1.5, 1.5 and then repeat.
        int c = m_count++ % 5;
        float rotate;
        if (c == 0) {
            rotate = DEGREE_0;
        } else if (c == 1) {
            rotate = DEGREE_1;
        } else if (c == 2) {
            rotate = DEGREE_2;
        } else if (c == 3) {
            rotate = DEGREE_3;
        } else {
            rotate = DEGREE_4;
        }
        RotateAnimation mra = new RotateAnimation(rotate, -rotate, m_point.x * m_density / 2, m_point.y * m_density
                / 2);
        RotateAnimation mrb = new RotateAnimation(-rotate, rotate, m_point.x * m_density / 2, m_point.y * m_density
                / 2);
        mra.setDuration(ANIMATION_DURATION);
        mrb.setDuration(ANIMATION_DURATION);
        mra.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // mra and mrb start each other on end, so the view rocks back and forth; once
                // m_meedShake is false the running half finishes and nothing follows.
                if (m_meedShake) {
                    mra.reset();
                    view.startAnimation(mrb);
                }
            }
        });
        mrb.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (m_meedShake) {
                    mrb.reset();
                    view.startAnimation(mra);
                }
            }
        });

        view.startAnimation(mra);
    }

    public void stopAnimation() {
        // Takes effect at the end of the current half swing rather than at once, and nothing here
        // sets the flag back to true.
        m_meedShake = false;
    }

    /**
     * 删除数据
     *
     * @param arrayList
     * @param path      当前图片路径
     * @param position  数据位置
     */
    private void removeOneData(ArrayList<String> arrayList, String path, int position) {
        // Only the index equal to position can match, so copies of the path at other indexes are
        // kept and a mismatch at position removes nothing.
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).equals(path)) {
                if (i == position) {
                    arrayList.remove(i);
                    break;
                }
            }
        }
    }

}
