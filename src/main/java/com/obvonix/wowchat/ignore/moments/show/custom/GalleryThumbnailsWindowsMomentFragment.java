/*
 * Displays one image loaded from a local path in a GalleryPhotoView, hides a progress bar once the
 * image is ready, and passes the photo view's touch status on to a registered listener. create
 * stores the path, a new GalleryAsyncImageLoader and a size on the instance before it is attached.
 * onCreateView looks up the views, and onActivityCreated, which runs later, starts the load that
 * fills them. onDestroy stops the loader's thread and clears its cache.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.base.BaseMomentFragment;

public class GalleryThumbnailsWindowsMomentFragment extends BaseMomentFragment implements View.OnClickListener {

    private GalleryPhotoView m_imageView;

    private ProgressBar m_pgBar;

    /**
     * The bitmap loadNativeImage returned directly; it is null when the image comes only through
     * the callback.
     */
    private Bitmap m_bitmap;

    private View m_view;

    private Point m_point;

    private String m_path;

    private GalleryAsyncImageLoader m_asyncImageLoader;

    /**
     * Assigns the fields directly on the new fragment, so they are set before onCreateView and
     * onActivityCreated use them.
     */
    public static GalleryThumbnailsWindowsMomentFragment create(String path, Context context, int width, int height) {
        GalleryThumbnailsWindowsMomentFragment fragment = new GalleryThumbnailsWindowsMomentFragment();
        fragment.m_path = path;
        fragment.m_asyncImageLoader = new GalleryAsyncImageLoader(context);
        fragment.m_point = new Point(height, width);
        return fragment;
    }

    private ImageTouchStatusiblle m_imageTouchStatusiblle;


    public interface ImageTouchStatusiblle {
        void getImageTouchStatus(int touchStatus);
    }

    /**
     * Keeps one listener for touch status; calling again replaces it, and without one, dispatched
     * statuses are dropped.
     */
    public void getImageTouchStatusiblle(ImageTouchStatusiblle status) {
        m_imageTouchStatusiblle = status;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.gallery_thumbnails_windows_item, container, false);
        m_imageView = (GalleryPhotoView) m_view.findViewById(R.id.iv_item);
        m_pgBar = (ProgressBar) m_view.findViewById(R.id.pgbar_item);

        // Click statuses from the photo view are wrapped in a Message and routed through
        // dispatcherEvent.
        m_imageView.getImageCilckediblle(new GalleryPhotoView.ImageCilckediblle() {

            @Override
            public void getImageCilcked(int status) {
                Message msg = new Message();
                msg.what = status;
                dispatcherEvent(msg);
            }
        });
        return m_view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null return is displayed immediately and hides the progress bar. On null, the item
        // error image shows and the bar stays up until the callback fires; the callback then sets
        // the loaded bitmap, or the fragment error image if it receives null.
        m_bitmap = m_asyncImageLoader.loadNativeImage(
                m_path, m_point,
                new GalleryAsyncImageLoader.NativeImageible() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        m_pgBar.setVisibility(View.GONE);
                        if (bitmap != null) {
                            m_imageView.setImageBitmap(bitmap);
                        } else {
                            m_imageView.setImageResource(R.drawable.gallery_image_error_fragment);
                        }
                    }
                });
        if (m_bitmap != null) {
            m_pgBar.setVisibility(View.GONE);
            m_imageView.setImageBitmap(m_bitmap);
        } else {
            m_imageView.setImageResource(R.drawable.gallery_image_error_item);
        }
    }

    @Override
    public void dispatcherEvent(Message msg) {
        // Only status 666 reaches the listener; all other statuses are ignored.
        switch (msg.what) {
            case 666:
                if (m_imageTouchStatusiblle != null) {
                    m_imageTouchStatusiblle.getImageTouchStatus(666);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * Can be called by the owner to stop loading before destruction; onDestroy calls it as well.
     */
    public void killThread() {
        m_asyncImageLoader.killThread();
        m_asyncImageLoader.clearCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        killThread();
    }

}
