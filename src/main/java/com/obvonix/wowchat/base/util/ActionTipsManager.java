/*
 * Holds three helpers: an application-wide singleton that sends broadcasts through a stored
 * context, a static builder for text with an inline drawable, and mappings from call state and
 * hangup reason codes to string resources. initInstance must run before getInstance, which
 * otherwise returns null; the first context passed is kept and later calls change nothing.
 * singleCallStatueString resolves the resource name to text with ResUtil, while
 * meetingCallStatueString returns the bare resource name for the caller to resolve.
 */
package com.obvonix.wowchat.base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import org.rallera.base.util.ResUtil;

/**
 * 广播发送, 图文混排文字, 以及通话状态文字
 */
public class ActionTipsManager {
    /** 图片在文字的哪一边 */
    public enum ImagePosition {
        left, top, right, bottom
    }

    /** 呼叫方式 */
    public enum CallType {
        ACCOUNT, FREEPP, PHONE
    }

    private static ActionTipsManager instance = null;

    private Context context;

    private ActionTipsManager(Context context) {
        this.context = context;
    }

    public static void initInstance(Context context) {
        if (instance == null) {
            // Prefers the application context so that the static instance does not hold an
            // activity, and falls back to the given context when that is null.
            instance = new ActionTipsManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static ActionTipsManager getInstance() {
        return instance;
    }

    public void sendBroadCast(Intent intent) {
        context.sendBroadcast(intent);
    }

    public static Spanned insertImgAndText(Context context, String drawableName, String text) {
        return insertImgAndText(context, drawableName, text, ImagePosition.left);
    }

    /** 文字加上名为 drawableName 的图片 (图片在 position 一边; 上/左在文字前, 下/右在文字后) */
    public static Spanned insertImgAndText(final Context context, String drawableName, String text, ImagePosition position) {
        // The drawable name travels as the img src and comes back to getDrawable as source, where
        // ResUtil looks it up by name.
        String img = "<img src=\"" + drawableName + "\"/>";
        // Null text becomes empty, so only the image remains.
        String content = text == null ? "" : text;
        String html;
        if (position == ImagePosition.right) {
            html = content + img;
        } else if (position == ImagePosition.bottom) {
            // The <br/> puts the image on its own line for top and bottom, while left and right
            // stay inline. Example: text "Call" with top gives "<img src=\"name\"/><br/>Call".
            html = content + "<br/>" + img;
        } else if (position == ImagePosition.top) {
            html = img + "<br/>" + content;
        } else {
            // Any other position, null included, is laid out as left.
            html = img + content;
        }
        // No tag handler is passed, so tags other than img and br get only Html's built-in
        // handling.
        return Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = ResUtil.getDrawable(context, source);
                if (drawable != null) {
                    // Bounds at intrinsic size are needed because a drawable's bounds start empty
                    // and it would draw nothing; a missing drawable is passed back to Html as
                    // null.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                return drawable;
            }
        }, null);
    }

    /** 单人通话状态的显示文字 (state 1 呼叫中, 2 通话中, 3 保持/恢复, 4 结束) */
    public String singleCallStatueString(int state, int reason) {
        String name;
        switch (state) {
            case 1:
                name = "imsdk_call_connecting";
                break;
            case 2:
                name = "imsdk_call_talking";
                break;
            case 3:
                // For state 3, reason 0 selects the hold text and any other reason selects resume.
                name = reason == 0 ? "imsdk_call_hold" : "imsdk_call_resume";
                break;
            case 4:
                // Only state 4 maps the reason to a hangup text; any state outside 1-4 shows the
                // connecting text.
                name = hangupReasonName(reason);
                break;
            default:
                name = "imsdk_call_connecting";
                break;
        }
        return ResUtil.getString(context, name);
    }

    /** 会议成员状态的字符串资源名 (state 1 呼叫中, 2 已接听, 3 已挂断) */
    public String meetingCallStatueString(int state, int reason) {
        switch (state) {
            case 1:
                return "imsdk_call_connecting";
            case 2:
                return "imsdk_call_talking";
            case 3:
                // In meetings, state 3, not 4, is the hangup case.
                return hangupReasonName(reason);
            default:
                return "imsdk_call_connecting";
        }
    }

    /** 挂断原因 -> 字符串资源名 (与 BaseMediaActivity.checkHangupReason 的原因码相同) */
    private String hangupReasonName(int reason) {
        // Codes 2 and 3 share the busy text and 4 and 7 share the unanswered text; 5, 8 to 10,
        // negative codes and codes above 11 fall to the unknown-error text. Example: reason 7
        // gives "imsdk_hangup_unanswered".
        switch (reason) {
            case 0:
                return "imsdk_call_ended";
            case 1:
                return "imsdk_hangup_offline";
            case 2:
            case 3:
                return "imsdk_hangup_busy";
            case 4:
            case 7:
                return "imsdk_hangup_unanswered";
            case 6:
                return "imsdk_hangup_network_error";
            case 11:
                return "imsdk_hangup_service_busy";
            default:
                return "imsdk_hangup_unknown_error";
        }
    }
}
