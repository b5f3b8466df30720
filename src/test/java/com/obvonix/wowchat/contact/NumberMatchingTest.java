/*
 * Checks that phone-book numbers written with a country prefix, spaces or dashes still match app
 * users. The list must sort Latin and pinyin names together, with non-letter names under #. The
 * letter bar must show the touched letter and keep it when that letter has no contacts.
 */
package com.obvonix.wowchat.contact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberMatchingTest extends ContactScreens {

    @Test
    public void numbersMatchInAnyWrittenFormAndTheListFollowsPinyinWhateverTheCaseWithTheLetterBar() throws Exception {
        appUser("13907000151", "小张");
        appUser("13907000152", "Tommy");
        // The first two numbers are the app users' numbers in other written forms, so start waits
        // for 2 app users.
        phoneBook("1", "张三", "0086 139 0700 0151", "2", "Tom", "86-139-0700-0152", "3", "李四", null, "4", "110", "110");
        MainActivity main = start("13907000150", 2);
        Activity all = openFromTab(main, 1, 0);
        awaitRows(list(all), "#:110 L:李四 T:Tom* Z:张三*");

        View letters = all.findViewById(R.id.imsdk_myLetter);
        // If layout gave the bar no height, 270 pixels make 27 even bands of 10.
        if (letters.getHeight() == 0) {
            letters.layout(0, 0, 20, 270);
        }
        TextView overlay = (TextView) all.findViewById(R.id.imsdk_myLayoutOverLay);
        float row = letters.getHeight() / 27f;
        // y = row × 20.5 lies in band 20 of 27, which the bar maps to T; row × 1.5 lies in band 1,
        // which is A.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row * 20.5f, 0));
        assertEquals("T", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, row * 1.5f, 0));
        assertEquals("A has no contact: the overlay keeps T", "T", overlay.getText().toString());
    }
}
