/*
 * Turns an emoji resource name into a span of text drawn as that emoji's image, 20 dp square.
 */
package com.obvonix.wowchat.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.rallera.base.util.ResUtil;
import org.rallera.base.util.SystemUtil;

/**
 * 表情工具
 */
public class EmojiUtil {

    /**
     * 文本转换成表情
     * @param image emoji_{unicode} 例：emoji_1f624
     * @return 表情
     */
    public static SpannableString changeTextToEmoji(Context context,String image){
        String imageKey = image.replace("emoji_","\\u+");
        SpannableString spannableString = new SpannableString(imageKey);
        Drawable drawable = ResUtil.getDrawable(context,image);
        // Converts 20 dp to pixels; at density 2.0 the drawable is 40 by 40 px.
        int mRatio = (int) (20 * SystemUtil.getScreenDensity(context));
        drawable.setBounds(0, 0, mRatio,mRatio);
        // Alignment 0 is ImageSpan.ALIGN_BOTTOM.
        ImageSpan imageSpan = new ImageSpan(drawable, 0);
        spannableString.setSpan(imageSpan, 0, imageKey.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       return spannableString;
    }
}
