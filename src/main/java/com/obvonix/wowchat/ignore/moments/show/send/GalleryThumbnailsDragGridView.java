/*
 * Lets the user long-press a thumbnail and drag it to a new slot. A press seen in
 * onInterceptTouchEvent installs a long-click listener that snapshots the pressed cell, shows the
 * snapshot in a floating window and hides the cell. While the floating view exists, moves keep it
 * under the finger and OnMove slides the cells between start and target by one slot; when the
 * target cell's slide ends, the adapter reorders its list. Lifting or cancelling removes the
 * floating view and tells the adapter a drop happened.
 */
package com.obvonix.wowchat.ignore.moments.show.send;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * description: 有动画和拖拽的GridView
 */
public class GalleryThumbnailsDragGridView extends GridView {

    /**
     * Item count and whether the last item is the add sentinel, both captured at long-press time
     * and used by OnMove to refuse that slot.
     */
    private int adapter_count;
    /**
     * Floating snapshot shown in its own window; it is non-null exactly while a drag is in
     * progress, which is what onTouchEvent checks.
     */
    private View m_dragImageView = null;
    private WindowManager m_windowManager = null;
    private WindowManager.LayoutParams m_windowParams = null;
    private int m_itemHeight;
    private int m_itemWidth;
    private int m_columns = 4;
    private int m_dragPosition;
    private int m_dropPosition;
    private int m_holdPosition;
    /**
     * Position the dragged item currently occupies in the adapter's list; it moves to the drop
     * position after each committed reorder.
     */
    private int m_startPosition;
    /**
     * Offset of the touch inside the pressed cell, kept so the floating view stays under the same
     * point of the finger.
     */
    private int m_win_view_x;
    private int m_win_view_y;
    public int m_windowX;
    public int m_windowY;
    public int m_downX;
    public int m_downY;
    /**
     * Text of the animation for the cell at m_dropPosition, used to recognise which slide ending
     * should commit the reorder.
     */
    private String m_lastAnimationID;
    /**
     * True from the start of any slide until the target cell's slide ends; OnMove is not called
     * meanwhile.
     */
    private boolean m_isMoving = false;
    private double m_dragScale = 1.2;
    private int m_horizontalSpacing = 15;
    private int m_verticalSpacing = 15;
    private Vibrator m_vibrator;
    private Boolean add_status = false ;

    public GalleryThumbnailsDragGridView(Context context) {
        super(context);
        init(context);
    }

    public GalleryThumbnailsDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryThumbnailsDragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        m_vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Only the horizontal spacing is converted to pixels here; m_verticalSpacing keeps its raw
        // 15.
        m_horizontalSpacing = dip2px(context, m_horizontalSpacing);
    }

    private int dip2px(Context context, float dipValue) {
        // Rounds to the nearest pixel, e.g. 15 dp at density 2.0 gives 30.5 and then 30.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            m_downX = (int) ev.getX();
            m_downY = (int) ev.getY();
            m_windowX = (int) ev.getX();
            m_windowY = (int) ev.getY();
            // A new long-click listener is installed on every press so that it captures this
            // press's raw coordinates.
            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a floating view exists, and the normal GridView handling
        // below runs afterwards in every case.
        if ((null != m_dragImageView) && (m_dragPosition != -1)) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    m_downX = (int) ev.getX();
                    m_windowX = (int) ev.getX();
                    m_downY = (int) ev.getY();
                    m_windowY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    if (!m_isMoving) {
                        // Skipped while slides run, so no new target is computed until the
                        // previous reorder is committed.
                        OnMove(x, y);
                    }
                    int temp = pointToPosition(x, y);
                    if (temp != -1) {
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The floating view is removed before the drop is reported, and parents may
                    // intercept touches again.
                    stopDrag();
                    onDrop(x, y);
                    requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void onDrag(int x, int y, int rawx, int rawy) {
        if (null != m_dragImageView) {
            m_windowParams.alpha = 0.6f;
            m_windowParams.x = rawx - m_win_view_x;
            m_windowParams.y = rawy - m_win_view_y;
            m_windowManager.updateViewLayout(m_dragImageView, m_windowParams);
        }
    }

    private void onDrop(final int x, final int y) {
        // pointToPosition returns -1 when the drop lands outside every cell; the adapter is only
        // told that a drop happened.
        int tempPostion = pointToPosition(x, y);
        m_dropPosition = tempPostion;
        GalleryThumbnailsDragAdapter mDragAdapter = ((GalleryThumbnailsDragAdapter) getAdapter());
        mDragAdapter.setShowDropItem(true);
        mDragAdapter.notifyDataSetChanged();
    }

    /**
     * 长按开始拖拽
     *
     * @param ev 按下时的触摸事件
     */
    public void setOnItemClickListener(final MotionEvent ev) {
        final int downRawX = (int) ev.getRawX();
        final int downRawY = (int) ev.getRawY();
        setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean flag = false;

                GalleryThumbnailsDragAdapter mDragAdapter = ((GalleryThumbnailsDragAdapter) getAdapter());
                adapter_count = mDragAdapter.getCount();
                String adapter_last_ele = (String) mDragAdapter.getItem(adapter_count - 1);
                // add_status records whether the list ends with the add sentinel; a long press on
                // that last cell then leaves flag false, so no drag starts.
                if(adapter_last_ele == "IMG_ADD_BTN")
                    add_status = true;
                else
                    add_status = false;

                // 末尾的添加按钮不可拖拽
                if(adapter_last_ele == "IMG_ADD_BTN" && position == adapter_count - 1){
                }else {

                    m_startPosition = position;
                    m_dragPosition = position;
                    // getChildAt takes an index among visible children, hence the subtraction of
                    // the first visible position.
                    ViewGroup dragViewGroup = (ViewGroup) getChildAt(m_dragPosition - getFirstVisiblePosition());
                    m_itemHeight = dragViewGroup.getHeight();
                    m_itemWidth = dragViewGroup.getWidth();
                    if (m_dragPosition != AdapterView.INVALID_POSITION) {
                        // Offset of the press inside the cell, from the grid-relative down point
                        // and the cell's left and top.
                        m_win_view_x = m_windowX - dragViewGroup.getLeft();
                        m_win_view_y = m_windowY - dragViewGroup.getTop();

                        // Clearing the drawing cache first makes getDrawingCache render the cell's
                        // current look for the snapshot.
                        dragViewGroup.destroyDrawingCache();
                        dragViewGroup.setDrawingCacheEnabled(true);
                        Bitmap dragBitmap = Bitmap.createBitmap(dragViewGroup.getDrawingCache());
                        m_vibrator.vibrate(50);
                        startDrag(dragBitmap, downRawX, downRawY);

                        // Resets the adapter's drop flag so reordered cells can be marked selected
                        // during this drag.
                        hideDropItem();
                        dragViewGroup.setVisibility(View.INVISIBLE);
                        m_isMoving = false;
                        // Keeps parents from taking the following move events; returning true
                        // tells the grid the long press was consumed.
                        requestDisallowInterceptTouchEvent(true);
                        flag = true;
                    }
                }
                return flag;

            }
        });
    }

    /**
     * 准备拖动，初始化拖动项的图像
     *
     * @param dragBitmap
     * @param x
     * @param y
     */
    public void startDrag(Bitmap dragBitmap, int x, int y) {
        // Removes any floating view left from an earlier drag so at most one window is added.
        stopDrag();
        m_windowParams = new WindowManager.LayoutParams();
        m_windowParams.gravity = Gravity.TOP | Gravity.LEFT;// 这个必须加
        // 得到preview左上角相对于整个屏幕的坐标
        m_windowParams.x = x - m_win_view_x;
        m_windowParams.y = y - m_win_view_y;

        // 设置宽高
        m_windowParams.width = (int) (m_dragScale * dragBitmap.getWidth());
        m_windowParams.height = (int) (m_dragScale * dragBitmap.getHeight());

        // These flags keep the floating window out of focus and touch handling, so events keep
        // reaching this grid.
        m_windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        m_windowParams.format = PixelFormat.TRANSLUCENT;
        m_windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(dragBitmap);
        m_windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        m_windowManager.addView(iv, m_windowParams);
        m_dragImageView = iv;
    }

    /**
     * 停止拖动，清除拖动项痕迹
     */
    private void stopDrag() {
        if (m_dragImageView != null) {
            m_windowManager.removeView(m_dragImageView);
            m_dragImageView = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST limit of Integer.MAX_VALUE >> 2 is far beyond any screen, so the grid takes
        // the full height of all its rows instead of the parent's bound.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void hideDropItem() {
        ((GalleryThumbnailsDragAdapter) getAdapter()).setShowDropItem(false);
    }

    /**
     * 设置移动动画
     *
     * @return Animation
     */
    public Animation getMoveAnimation(float toXValue, float toYValue) {
        // Slides from the current spot by toXValue and toYValue times the view's own width and
        // height; fill-after holds it there until the adapter rebuilds the cells.
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,
                toXValue, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, toYValue);
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(300);
        return mTranslateAnimation;
    }

    /**
     * 拖动到其他条目上时，让中间的条目移动让位
     *
     * @param x
     * @param y
     */
    public void OnMove(int x, int y) {
        int dPosition = pointToPosition(x, y);
        // Ignores positions outside any cell, the dragged cell itself and a trailing add cell.
        if (dPosition == -1 || dPosition == m_dragPosition || (dPosition == adapter_count-1 && add_status)) {
            System.out.println("OnMove Break : dPosition=" + dPosition);
            return;
        } else {
            m_dropPosition = dPosition;
        }
        if (m_dragPosition != m_startPosition) {
            m_dragPosition = m_startPosition;
        }
        int movecount;
        if (m_dragPosition == m_startPosition || m_dragPosition != m_dropPosition) {
            // Signed number of cells to slide: positive when dragging forward, e.g. from 2 to 5
            // gives 3.
            movecount = m_dropPosition - m_dragPosition;
        } else {
            movecount = 0;
        }
        if (movecount == 0) {
            return;
        }
        int movecount_abs = Math.abs(movecount);
        if (dPosition == m_dragPosition) {

        } else {
            // Hides the cell in the dragged item's slot while the others slide.
            ViewGroup m_rHiden = (ViewGroup) getChildAt(m_dragPosition);
            m_rHiden.setVisibility(View.INVISIBLE);

            // One slot step in units of the cell's own size, cell plus gap, e.g. 30 px spacing on
            // a 150 px cell gives 1.2.
            float x_vlaue = ((float) m_horizontalSpacing / m_itemWidth) + 1.0f;
            float y_vlaue = ((float) m_verticalSpacing / m_itemHeight) + 1.0f;

            Log.d("x_vlaue", "x_vlaue = " + x_vlaue);
            for (int i = 0; i < movecount_abs; i++) {
                float to_x;
                float to_y;
                if (movecount > 0) {
                    // Moving forward, each cell after the drag slot up to the target steps back
                    // one slot, and a column-0 cell of a later row wraps to column 3 of the row
                    // above; e.g. dragging 2 to 5, cell 3 moves left, cell 4 goes up to column 3,
                    // cell 5 moves left.
                    m_holdPosition = m_dragPosition + i + 1;//第一个动画移动到m_holdPosition+1的位置，后面的一次向前
                    if (m_dragPosition / m_columns == m_holdPosition / m_columns) {
                        to_x = -x_vlaue;
                        to_y = 0;
                    } else {
                        if (m_holdPosition % 4 == 0) {
                            to_x = x_vlaue * 3;
                            to_y = -y_vlaue;
                        } else {
                            to_x = -x_vlaue;
                            to_y = 0;
                        }
                    }
                } else {
                    // Moving backward, each cell steps forward one slot, and a cell in column 3
                    // wraps down to column 0 of the next row.
                    m_holdPosition = m_dragPosition - i - 1;
                    if (m_dragPosition / m_columns == m_holdPosition / m_columns) {
                        to_x = x_vlaue;
                        to_y = 0;
                    } else {
                        if ((m_holdPosition + 1) % 4 == 0) {
                            to_x = -x_vlaue * 3;
                            to_y = y_vlaue;
                        } else {
                            to_x = x_vlaue;
                            to_y = 0;
                        }
                    }
                }
                ViewGroup moveViewGroup = (ViewGroup) getChildAt(m_holdPosition);
                Animation moveAnimation = getMoveAnimation(to_x, to_y);
                moveViewGroup.startAnimation(moveAnimation);
                // Only the slide of the target cell is remembered, so only its end triggers the
                // reorder.
                if (m_holdPosition == m_dropPosition) {
                    m_lastAnimationID = moveAnimation.toString();
                }
                moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        m_isMoving = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the target cell's slide ends, the adapter list is reordered, the
                        // start and drag positions move to the drop position, and OnMove may run
                        // again.
                        if (animation.toString().equalsIgnoreCase(m_lastAnimationID)) {
                            GalleryThumbnailsDragAdapter mDragAdapter = ((GalleryThumbnailsDragAdapter) getAdapter());
                            mDragAdapter.reorderItems(m_startPosition, m_dropPosition);
                            m_startPosition = m_dropPosition;
                            m_dragPosition = m_dropPosition;
                            m_isMoving = false;
                        }
                    }
                });
            }
        }
    }
}
