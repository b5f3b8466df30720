/*
 * Base screen that fixes the order in which every subclass is built and gives it shared helpers
 * for progress indicators, dialogs, toasts, delayed UI callbacks and background tasks. The final
 * onCreate runs beforeCreateActivity, then the platform onCreate, then registers a receiver for
 * two app broadcasts. After that come createView, the image loader fetch, initComponent, the
 * navigation bar lookup, initData and initWidgetEvent. Progress calls go to the navigation bar
 * when the layout has one, otherwise to a lazily built ProgressDialog. onDestroy undoes the setup:
 * it closes the progress indicator, unregisters the receiver and drops pending delayed callbacks.
 */
package com.obvonix.wowchat.base.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quarovex.freeppsdk.FreeppSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.statistics.UMengModule;
import com.obvonix.wowchat.uc.biz.UcenterEvent;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.common.ImageLoaderFactory;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.ToastUtil;

public abstract class BaseActivity extends Activity {
    /**
     * The activity itself. Dialogs, the progress dialog and toasts are all built from it, so they
     * belong to this activity's window.
     */
    protected Context context = this;

    /**
     * 当前加载图片
     */
    protected ImageLoader imageLoader;
    /**
     * Built on the first showProgressDialog call that has no navigation bar to use. It is set back
     * to null when dismissed, so the next call builds a new one.
     */
    private ProgressDialog progressDialog = null;
    private AlertDialog dlg;

    /**
     * Kept so that onDestroy unregisters the exact instance that onCreate registered.
     */
    private MainBroadCast mainBroadCast = null;

    /**
     * Final, so subclasses cannot reorder setup and must plug in through the hooks.
     * beforeCreateActivity runs even before super.onCreate, when no content view exists yet.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.beforeCreateActivity();
        super.onCreate(savedInstanceState);
        // 注册系统通知广播
        IntentFilter intentFilter = new IntentFilter();
        // The same string is also the extra key that systemAlert reads the notice code from.
        intentFilter.addAction("imSdkFreePpSdkSystemAction");
        intentFilter.addAction("hasCrashException");
        mainBroadCast = new MainBroadCast();
        // The registerReceiver overload with an export flag exists only from API 33.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app. Below
        // that, only senders holding this app's signature permission are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mainBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mainBroadCast, intentFilter,
                    getPackageName() + ".permission.INNER_BROADCAST", null);
        }

        // createView is expected to set the content view. The findViewById calls made by
        // initComponent and the navigation bar lookup depend on it.
        this.createView(savedInstanceState);
        // Fetched after createView, so imageLoader is still null inside createView but set in
        // initComponent, initData and initWidgetEvent.
        imageLoader = ImageLoaderFactory.getImageLoader();

        this.initComponent();
        // Layouts without the bar are tolerated. A null result from findViewById makes
        // setBackButtonEvent throw, and a view of another type fails the cast. Either way
        // navigationLine stays null and progress falls back to ProgressDialog.
        try {
            navigationLine = (LSNavigationLine) this.findViewById(R.id.imsdk_navigationLine);
            navigationLine.setBackButtonEvent(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // When backEvent returns true the subclass has handled the tap and the
                    // activity stays open; otherwise it finishes.
                    if (BaseActivity.this.backEvent()) {
                        return;
                    }
                    finish();
                }
            });
        } catch (Error | Exception e) {
            navigationLine = null;
        }
        // Runs after the bar lookup, so progress shown from initData already uses the bar when
        // there is one.
        this.initData();
        this.initWidgetEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the call in onPause so the statistics module is told each time the activity
        // comes to the foreground and leaves it.
        UMengModule.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        UMengModule.getInstance().onPause();
    }

    /**
     * No-op hook and the last step of onCreate. Components and data are ready when it runs, so it
     * is the place to attach listeners.
     */
    protected void initWidgetEvent() {}

    /**
     * No-op hook that runs before super.onCreate.
     */
    protected void beforeCreateActivity() {}

    /**
     * 设置全屏
     */
    @SuppressWarnings("deprecation")
    public void fullScreen() {
        // 隐藏状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 退出全屏
     */
    public void quitFullScreen() {
        final WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        // Masks FLAG_FULLSCREEN out of the current attributes so the status bar shows again.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setAttributes(attrs);
        // Also clears FLAG_LAYOUT_NO_LIMITS, so the window is again bounded by the screen.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Created on the first setUIHandler call and bound to that caller's thread looper. onDestroy
     * removes everything still queued on it.
     */
    private Handler UIHandler;

    /**
     * Runs the callback once after delayTime milliseconds. For example, setUIHandler(500, cb)
     * calls cb.UIRunnable about half a second later, unless the activity is destroyed first.
     */
    protected void setUIHandler(long delayTime, final UIHandlerInterface uiHandlerInterface) {
        if (UIHandler == null)
            UIHandler = new Handler();
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiHandlerInterface.UIRunnable();
            }
        }, delayTime);
    }

    public interface UIHandlerInterface {
        void UIRunnable();
    }

    /**
     * 创建当前视图，每个继承至此类的必须实现该方法
     * @param savedInstanceState
     */
    public abstract void createView(Bundle savedInstanceState);

    /**
     * 初始化组件
     */
    protected abstract void initComponent();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    protected void onDestroy() {
        // Runs before unregistering and before super.onDestroy, so no progress dialog stays
        // attached to the finishing window.
        this.dismissProgressDialog();
        // Clears the pool entry kept for this activity's launching intent.
        IntentObjectPool.remove(getIntent());

        // 取消系统通知广播
        if (mainBroadCast != null) {
            this.unregisterReceiver(mainBroadCast);
        }
        // Passing null removes every pending setUIHandler callback, so none runs after
        // destruction.
        if (UIHandler != null)
            UIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 显示进度条
     * @param message
     *            提示消息
     * @param cancleable
     *            标识是否可以退出
     */
    public void showProgressDialog(final String message, final boolean cancleable) {
        // With a navigation bar the message appears in the bar and cancleable has no effect.
        if (navigationLine != null) {
            navigationLine.showPrograss(message);
        } else {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            } else {
                // An existing dialog is dismissed before its settings change, so show() redisplays
                // it with the new message and cancel flag.
                progressDialog.dismiss();
            }
            progressDialog.setCancelable(cancleable);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * 取消进度条
     */
    public void dismissProgressDialog() {
        // With a bar only the bar is cleared; a ProgressDialog is dismissed only while it is
        // showing.
        if (navigationLine != null) {
            navigationLine.dismissProgress();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 系统提示框信息
     * @param message
     *            需要显示的信息
     */
    public void showToast(final int message) {
        // Resolves the resource id and delegates, so both overloads show a LENGTH_LONG toast.
        showToast(getString(message));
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
    public void showSelectDialog(String title, String[] items, DialogInterface.OnClickListener itemsClick, String yesText,
            DialogInterface.OnClickListener yesListener, String noText, DialogInterface.OnClickListener noListener) {
        // The message is passed as null, so the dialog body is the item list alone.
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
        // Two-button form. The neutral text is null, so no neutral button appears.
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
        // Builds a new dialog on every call and keeps no reference to it. Callers can only close
        // it through the DialogInterface their listeners receive.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // A null or empty title falls back to the platform's generic alert title.
        if (TextUtils.isEmpty(title)) {
            alertDialog.setTitle(android.R.string.dialog_alert_title);
        } else {
            alertDialog.setTitle(title);
        }
        // Null and empty arrays are both skipped, so no list is shown.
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
        // Each button appears only when its text is non-empty, and a button with no listener just
        // dismisses. For example, yesText "OK" with a null yesListener gives an OK button that
        // closes the dialog.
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

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d("system pressed is " + keyCode);
        // When backEvent returns true, false is returned and super.onKeyDown is skipped. The
        // platform's own back handling, which would finish the activity, then never starts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean boo = backEvent();
            if (boo) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当监听到Back键或者该Activity左上角的返回按钮 如果该方法返回true则直接返回
     * 如果返回false，则执行finish，关闭Activity
     * 该方法继承之后具体实现需要自行去添加
     * @return
     */
    protected boolean backEvent() {
        // Default false, so both the back key and the bar's back button fall through to closing
        // the activity.
        return false;
    }

    /**
     * 系统消息
     * @param intent
     */
    protected void systemAlert(Intent intent) {

        // The key is the action name. The default 0 covers a missing extra, which leaves the
        // dialog with a title and OK button but no message.
        final int systemNotify = intent.getIntExtra("imSdkFreePpSdkSystemAction", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On OK the user is logged out in order: the login flag is cleared, the SDK's
                // current account is reset, the chat config logs out with this activity, and then
                // this activity finishes.
                UcenterEvent.setHasLogin(false);
                FreeppSDK.getInstance().resetCurrentAccount(false);
                ChatConfig.getChatConfig().userLogout(BaseActivity.this);
                finish();
            }

        });
        // Code 1 selects imsdk_accountHasLogonAtOtherPlace and code 2 selects
        // imsdk_accountHasForbidden. Any other value sets no message.
        if (systemNotify == 1) {
            builder.setMessage(getString(R.string.imsdk_accountHasLogonAtOtherPlace));
        } else if (systemNotify == 2) {
            builder.setMessage(getString(R.string.imsdk_accountHasForbidden));
        }
        // The builder is left cancelable, so dismissing with back skips the logout done in the OK
        // handler.
        builder.show();
    }

    protected interface ConformCallback {
        public void onConform(String pwd);
    }

    /**
     * Each instance registers its own receiver in onCreate, so one broadcast reaches every
     * instance still registered. The crash action finishes each of them, and the system action
     * opens one alert per activity.
     */
    private class MainBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("imSdkFreePpSdkSystemAction".equals(action)) {
                systemAlert(intent);
            } else if ("hasCrashException".equals(action)) {
                finish();
            }
        }
    }

    /**
     * onBackground supplies what TaskService.onExecute returns. onSuccess and onFault are
     * forwarded from the task's success and fault handlers.
     */
    public interface TaskListener {
        public Object onBackground();

        public void onSuccess(TaskService mgr, Object object);

        public void onFault(TaskService mgr, Exception exception);
    }

    /**
     * A null listener is allowed: the task still runs and returns null, and both handlers do
     * nothing.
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
        // Both handlers are set before asyncExecute, so they are in place before the task starts.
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

    // 导航栏
    protected LSNavigationLine navigationLine = null;
}
