/*
 * An emoji picker made of a ViewPager of grids with a point indicator beneath it. init reads emoji
 * drawable names from a string array and splits them into pages of 20. It pads each page to 20
 * cells, adds a delete key as the 21st cell, and keeps the indicator's checked point in step with
 * the shown page. Tapping a cell calls the registered EmojiSelectListener: addFace with the
 * drawable name, or removeFace for the delete key. Blank padding cells do nothing.
 */
package com.obvonix.wowchat.message.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvonix.wowchat.R;

import java.util.ArrayList;

import org.rallera.base.util.ResUtil;

public class EmojiGridView extends LinearLayout {

    /**
     * Drawable resource names, one per emoji, in display order.
     */
    private String[] emojiRes;
    private ViewPager gridViewPager = null;
    private LSIndicatorPointView pageIndicatorPoint;
    private EmojiSelectListener emojiSelectListener = null;

    public interface EmojiSelectListener {
        void addFace(String replace);

        void removeFace();
    }

    public EmojiGridView(Context context) {
        this(context, null);
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_emoji_grid, this);

        pageIndicatorPoint = (LSIndicatorPointView) findViewById(R.id.pageIndicatorPoint);
        gridViewPager = (ViewPager) findViewById(R.id.gridViewPager);
        emojiRes = getContext().getResources().getStringArray(R.array.emojiResArray);
        
        // Example: 45 names give 45/20+1 = 3 pages holding 20, 20 and 5 names. With 40 names
        // pageCount is still 3 and the third page gets no names, so it is not added below.
        int pageCount = emojiRes.length / 20 + 1;
        pageIndicatorPoint.setSize(emojiRes.length / 20 + 1);

        ArrayList<GridView> gridViews = new ArrayList<GridView>();
        for (int i = 0; i < pageCount; i++) {
            GridView pagerGrid = (GridView) LayoutInflater.from(
                    getContext()).inflate(R.layout.widget_emoji_grid_view, null);
            ArrayList<String> emojiModleList = new ArrayList<String>();
            
            // Each page before the last takes the 20 names starting at i*20. The last page takes
            // whatever remains.
            if (i != pageCount - 1) {
                for (int j = 0; j < 20; j++) {
                    emojiModleList.add(emojiRes[i * 20 + j]);
                }
            } else if(i == pageCount - 1){
                for (int j = i * 20 ; j < emojiRes.length; j++) {
                    emojiModleList.add(emojiRes[j]);
                }
            }
            // pad the last page to 20 cells so the delete key always sits at index 20
            if (!emojiModleList.isEmpty() && emojiModleList.size() < 20) {
                // Example: a last page with 5 names gets 15 blank strings, which show as the clear
                // image and ignore taps.
                int padCount = 20 - emojiModleList.size();
                for (int j = 0; j < padCount; j++) {
                    emojiModleList.add("");
                }
            }
            if (!emojiModleList.isEmpty()) {
                // A page with names has exactly 20 cells at this point, so the delete key always
                // lands at index 20. GridAdapter relies on that index.
                emojiModleList.add("emojie_face_delete");
                pagerGrid.setAdapter(new GridAdapter(emojiModleList));
                gridViews.add(pagerGrid);
            }
        }
        gridViewPager.setAdapter(new ViewPagerAdapter(gridViews));
        // Only page selection matters here; it checks the indicator point with the same index as
        // the page.
        gridViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            	pageIndicatorPoint.setSelector(arg0);
            	
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            	
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The picker goes back to the first page every time the window's visibility changes.
        gridViewPager.setCurrentItem(0);
    }

    public void setEmojiSelectListener(EmojiSelectListener emojiSelectListener) {
        this.emojiSelectListener = emojiSelectListener;
    }

    /**
     * Serves the grids built in init. instantiateItem adds the grid at the given position to the
     * pager and returns that grid as the page key. isViewFromObject therefore compares by
     * identity, and destroyItem removes the same grid.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<GridView> gridViewsList = null;

        public ViewPagerAdapter(ArrayList<GridView> gridViewsList) {
            super();
            this.gridViewsList = gridViewsList;
        }

        @Override
        public int getCount() {
            return gridViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(gridViewsList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(gridViewsList.get(position));
            return gridViewsList.get(position);
        }

    }

    private class GridAdapter extends BaseAdapter {
        private ArrayList<String> emojiList = null;

        public GridAdapter(ArrayList<String> emojiList) {
            this.emojiList = emojiList;
        }

        @Override
        public int getCount() {
            return emojiList.size();
        }

        @Override
        public Object getItem(int position) {
            return emojiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            // Recycled cells are reused as they are; the image and click listener are always set
            // again below, so no state from the old position remains.
            if (convertView == null) {
                imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.widget_emoji_image, null);
            } else {
                imageView = (ImageView) convertView;
            }
            // Names are turned into drawable ids through ResUtil; blank padding cells show the
            // emoji_clear drawable instead.
            if (!TextUtils.isEmpty(emojiList.get(position))) {
                imageView.setImageResource(ResUtil.getDrawableId(getContext(), emojiList.get(position)));
            } else {
                imageView.setImageResource(R.drawable.emoji_clear);
            }
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Blank padding cells are ignored, and nothing happens when no listener has
                    // been set.
                    if(emojiSelectListener != null && !TextUtils.isEmpty(emojiList.get(position))){
                        // Index 20 is the delete key appended in init, which asks the listener to
                        // remove a face rather than add one.
                        if(position == 20){
                            emojiSelectListener.removeFace();
                        }else{
                            emojiSelectListener.addFace(emojiList.get(position));
                        }
                    }
                }
            });
            return imageView;
        }
    }
}
