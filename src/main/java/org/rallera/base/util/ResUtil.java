/*
 * Looks up resource ids by name and type in the app's own package through getIdentifier, where 0
 * means not found. getString falls back to the name itself and getDrawable to null.
 */
package org.rallera.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按资源名取资源;没有该名字的字符串时返回名字本身
 */
public class ResUtil {

	private static int getId(Context context, String name, String type) {
		// A null name yields 0 like an unknown one, so getString then returns null.
		if (name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getString(Context context, String name) {
		int id = getId(context, name, "string");
		return id == 0 ? name : context.getString(id);
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static Drawable getDrawable(Context context, String name) {
		int id = getDrawableId(context, name);
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}
}
