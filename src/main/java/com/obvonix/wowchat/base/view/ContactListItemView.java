/*
 * Builds a contacts list row by passing false as the base item view's second constructor argument.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;

/**
 * 通讯录列表的一行 (不显示邀请按钮)
 */
public class ContactListItemView extends ContactBaseListItemView {
    public ContactListItemView(Context context) {
        super(context, false);
    }
}
