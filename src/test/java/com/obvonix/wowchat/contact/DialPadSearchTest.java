/*
 * Checks what the dial pad's search matches: pinyin initials, whole or partly typed pinyin, Latin
 * letters, and * and # typed as themselves. Long names are shown cut short with an ellipsis.
 */
package com.obvonix.wowchat.contact;

import static org.junit.Assert.assertEquals;

import com.obvonix.wowchat.assemble.controller.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialPadSearchTest extends ContactScreens {

    @Test
    public void theDialPadMatchesInitialsWholeOrPartlyTypedPinyinLatinNamesAndStarAndHashLiterally() throws Exception {
        phoneBook("1", "张三", "13907000141", "2", "Tom", "13907000142", "3", "话费查询", "*100#",
                "4", "欧阳娜娜的好朋友们", "13907000143");
        MainActivity main = start("13907000140", 0);
        // Z is 9 and S is 7; 94264 spells Z-H-A-N-G, and a following 7 starts the second syllable.
        assertEquals("张三", dial(main, "97"));
        assertEquals("张三", dial(main, "94264"));
        assertEquals("张三", dial(main, "942647"));
        assertEquals("Tom", dial(main, "866"));
        assertEquals("话费查询", dial(main, "*100#"));
        assertEquals("欧阳娜娜的好朋...", dial(main, "69"));
    }
}
