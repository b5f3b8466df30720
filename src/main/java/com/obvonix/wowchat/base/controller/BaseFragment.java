/*
 * Fragment version of the base screen, with the same progress, dialog, toast, delayed-callback and
 * background-task helpers. onCreateView drives setup: it takes the context from the inflater, runs
 * willDoBefore and createView, and inflates the chosen layout when createView gave only an id. It
 * then fetches the image loader and looks up the navigation bar. initComponent, initData and
 * initWidgetEvent run only when a main view exists. setMainView is the switch between an inflated
 * layout id and a ready-made view.
 */
package com.obvonix.wowchat.base.controller;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.view.LSNavigationLine;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.common.ImageLoaderFactory;
import org.rallera.base.util.ToastUtil;

public abstract class BaseFragment extends Fragment {
    /**
     * Taken from the inflater in onCreateView, so it is null before the first onCreateView.
     * Toasts, dialogs and the full-screen calls all depend on it, and the full-screen calls also
     * need the host to be a BaseActivity.
     */
    protected Context context = null;
    protected View mainView = null;
    /**
     * -1 means no layout id was chosen; onCreateView also treats 0 as none.
     */
    private int viewId = -1;
    protected ImageLoader imageLoader = null;

    protected LSNavigationLine navigationLine;
    private ProgressDialog progressDialog = null;
    protected Fragment self = this;

    /**
     * Set and returned as given, with no checks.
     */
    private Fragment previous = null;

    public Fragment getPrevious() {
        return previous;
    }

    /**
     * Shortcut for a progress indicator that the user cannot cancel.
     */
    protected void showProgressDialog(final String message) {
        showProgressDialog(message, false);
    }

    protected void showProgressDialog(final String message, final boolean cancelable) {
        if (navigationLine != null) {
            navigationLine.showPrograss(message);
        } else {
            // An existing dialog is reused: its cancel flag and message are updated and show() is
            // called again.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (navigationLine != null) {
            navigationLine.dismissProgress();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Set to null so the next showProgressDialog builds a fresh dialog.
            progressDialog = null;
        }
    }

    public void setPrevious(Fragment previous) {
        this.previous = previous;
    }

    /**
     * Final and adds nothing, so subclasses cannot hook onCreate; their setup belongs in
     * willDoBefore and createView.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void willDoBefore() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured first, so helpers called from willDoBefore or createView already have a
        // context.
        context = inflater.getContext();
        this.willDoBefore();
        this.createView(inflater, container, savedInstanceState);
        // Inflates only when a non-zero id is set and no view was supplied. setMainView(layoutId)
        // leaves mainView null, so the layout is inflated here with no parent. setMainView(view)
        // resets viewId to -1, so that view is used as is.
        if (viewId != -1 && viewId != 0 && mainView == null) {
            mainView = inflater.inflate(viewId, null);
        }
        imageLoader = ImageLoaderFactory.getImageLoader();
        // Without a main view the three init hooks are skipped and null is returned, so the
        // fragment shows no UI.
        if (mainView != null) {
            // A missing bar makes setBackButtonEvent throw, and a view of another type fails the
            // cast; either way navigationLine stays null.
            try {
                navigationLine = (LSNavigationLine) this.getViewById(R.id.imsdk_navigationLine);
                navigationLine.setBackButtonEvent(backClickListener);
            } catch (Error | Exception e) {
                navigationLine = null;
            }

            this.initComponent(mainView);
            this.initData();
            this.initWidgetEvent();
        }
        return mainView;
    }

    protected void initWidgetEvent() {}

    /**
     * 创建当前视图，每个继承至此类的必须实现该方法
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    public abstract void createView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化组件
     * @param mainView
     */
    protected abstract void initComponent(View mainView);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 设置全屏
     */
    protected void fullScreen() {
        ((BaseActivity) context).fullScreen();
    }

    /**
     * 退出全屏
     */
    protected void quitFullScreen() {
        ((BaseActivity) context).quitFullScreen();
    }

    /**
     * Created on the first setUIHandler call and bound to that caller's looper. onDestroy drops
     * its pending callbacks.
     */
    private Handler UIHandler;

    /**
     * Runs the callback once after delayTime milliseconds. For example, a delay of 300 calls
     * UIRunnable about 0.3 s later unless the fragment is destroyed first.
     */
    protected void setUIHandler(long delayTime, final UIHandlerInterface uiHandlerRunnable) {
        if (UIHandler == null)
            UIHandler = new Handler();
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiHandlerRunnable.UIRunnable();
            }
        }, delayTime);
    }

    public interface UIHandlerInterface {
        public void UIRunnable();
    }

    /**
     * 设置当前的视图
     * @param layoutId
     */
    protected void setMainView(int layoutId) {
        // Clearing mainView makes onCreateView inflate this id even if a view was set earlier.
        viewId = layoutId;
        mainView = null;
    }

    /**
     * 设置当前视图
     * @param view
     */
    protected void setMainView(View view) {
        // Resetting viewId keeps onCreateView from inflating a layout over this view.
        mainView = view;
        viewId = -1;
    }

    @Override
    public void onDestroy() {
        // Clears the pool entry for the host activity's launching intent. getActivity() must still
        // return the host at this point.
        IntentObjectPool.remove(getActivity().getIntent());
        this.dismissProgressDialog();
        if (UIHandler != null)
            UIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Hides rather than removes, so the fragment keeps its state and view and can be shown again.
     */
    protected void hideSelf() {
        this.hideFragment(self);
    }

    protected void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(fragment);
        // commit() is asynchronous: the hide takes effect on a later main-thread pass, not before
        // this method returns.
        transaction.commit();
    }

    /**
     * 系统提示框信息
     * @param message
     *            需要显示的信息
     */
    public void showToast(final int message) {
        // Resolves the resource id and delegates, so both overloads show a LENGTH_LONG toast.
        this.showToast(this.getString(message));
    }

    /**
     * 系统提示框信息
     * @param message
     *            需要显示的信息
     */
    public void showToast(final String message) {
        ToastUtil.showToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示提示框
     * @param title
     *            标题
     * @param message
     *            需要显示的信息
     */
    public void showTipDialog(String title, String message) {
        // Shows a single OK button with no listener, so tapping it just dismisses the dialog.
        this.showDialog(title, message, null, this.getString(android.R.string.ok), null, null, null, null, null, null);
    }

    /**
     * 显示选择框
     * @param title
     *            标题
     * @param items
     *            弹出选择项
     * @param itemsClick
     * @param yesText
     * @param yesListener
     * @param noText
     * @param noListener
     */
    public void showSelectDialog(String title, String[] items, DialogInterface.OnClickListener itemsClick, String yesText, DialogInterface.OnClickListener yesListener, String noText,
            DialogInterface.OnClickListener noListener) {
        this.showDialog(title, null, items, yesText, noText, null, itemsClick, yesListener, null, noListener);
    }

    /**
     * 弹出询问提示框
     * @param title
     * @param message
     * @param yesText
     * @param noText
     * @param yesListener
     * @param noListener
     */
    public void showAlertDialog(String title, String message, String yesText, String noText, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        this.showDialog(title, message, null, yesText, noText, null, null, yesListener, null, noListener);
    }

    /**
     * 弹出询问提示框
     * @param title
     * @param message
     * @param yesText
     * @param noText
     * @param neutralText
     * @param yesListener
     * @param noListener
     * @param neutralListener
     */
    public void showAlertDialog(String title, String message, String yesText, String noText, String neutralText, DialogInterface.OnClickListener yesListener,
            DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener neutralListener) {
        // The parameter order differs: this method takes the yes, no and neutral listeners, while
        // showDialog takes yes, neutral and no.
        this.showDialog(title, message, null, yesText, noText, neutralText, null, yesListener, neutralListener, noListener);
    }

    /**
     * 显示选择项内容框
     * @param title
     *            标题
     * @param message
     *            消息
     * @param items
     *            选择项
     * @param yesText
     *            确定按钮内容
     * @param noText
     *            取消按钮内容
     * @param neutralText
     * @param itemsClick
     *            选择项事件
     * @param yesListener
     *            确定按钮回调
     * @param neutralListener
     * @param noListener
     *            取消按钮回调
     */
    private void showDialog(String title, String message, String[] items, String yesText, String noText, String neutralText,
            final DialogInterface.OnClickListener itemsClick, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener neutralListener, final DialogInterface.OnClickListener noListener) {
        // Builds a new dialog on every call and keeps no reference to it; it is closed through the
        // DialogInterface given to listeners.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // A null or empty title falls back to the platform's generic alert title.
        if (TextUtils.isEmpty(title)) {
            alertDialog.setTitle(android.R.string.dialog_alert_title);
        } else {
            alertDialog.setTitle(title);
        }
        if (items != null && items.length != 0) {
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemsClick != null) {
                        itemsClick.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(message)) {
            alertDialog.setMessage(message);
        }
        // Each button appears only when its text is non-empty. A button with text but no listener
        // simply dismisses the dialog.
        if (!TextUtils.isEmpty(yesText)) {
            alertDialog.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (yesListener != null) {
                        yesListener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(neutralText)) {
            alertDialog.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralListener != null) {
                        neutralListener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(noText)) {
            alertDialog.setNegativeButton(noText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (noListener != null) {
                        noListener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        alertDialog.show();
    }

    // 返回键监听事件
    protected boolean backEvent() {
        // Default false. In this class only the navigation bar's back button consults it; the
        // hardware back key is not routed here.
        return false;
    }

    // 返回点击左上角
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            boolean boo = backEvent();
            if (boo) {
                return;
            }
            // Finishes the whole host activity, not just this fragment, unless backEvent returned
            // true.
            getActivity().finish();
        }
    };

    /**
     * 根据Resouces R文件中的id加载处对应的View
     * @param id
     * @return
     */
    protected View getViewById(int id) {
        // Searches only inside mainView, so calling it while mainView is null throws a
        // NullPointerException. onCreateView calls it only after that check.
        return mainView.findViewById(id);
    }

    public interface TaskListener {
        public Object onBackground();

        public void onSuccess(TaskService mgr, Object object);

        public void onFault(TaskService mgr, Exception exception);
    }

    /**
     * A null listener is allowed: the task runs, returns null, and both handlers do nothing.
     */
    protected final void asynTaskService(final TaskListener listener) {
        TaskService tsk = new TaskService() {
            @Override
            protected Object onExecute() throws Exception {
                if (listener != null) {
                    return listener.onBackground();
                }

                return null;
            }
        };
        tsk.setOnFaultHandler(new TaskService.OnFaultHandler() {
            @Override
            public void onFault(TaskService mgr, Exception exception) {
                if (listener != null) {
                    listener.onFault(mgr, exception);
                }
            }
        });
        tsk.setOnSuccessHandler(new TaskService.OnSuccessHandler() {
            @Override
            public void onSuccess(TaskService mgr, Object object) {
                if (listener != null) {
                    listener.onSuccess(mgr, object);
                }
            }
        });
        tsk.asyncExecute();
    }

}
