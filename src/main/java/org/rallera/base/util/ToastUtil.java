package org.rallera.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	
	/**
	 * 显示toast提示信息
	 * @param con
	 * @param str
	 * @param showTime
	 */
	public static void showToast(Context con, String str,int showTime){ 
		// Gravity 0 keeps the platform's default toast position.
		showToastCustomPosition(con,str,showTime,0);
	}
	
	public static void showToast(Context con,int notice,int showTime){
		showToastCustomPosition(con,con.getString(notice),showTime,0);
	}
	
	/**
	 * 自定义Toast位置，支持字符串
	 * @param con
	 * @param str
	 * @param showTime
	 * @param gravity
	 */
	public static void showToastCustomPosition(Context con, String str,int showTime,int gravity){
		Toast toast=Toast.makeText(con, str, showTime);
		// Offsets are always 0, 0.
		if(gravity!=0){
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}
	
		
	/**
	 * 显示具有icon图标的toast
	 * @param con
	 * @param icon_source
	 * @param text
	 * @param showTime
	 * @param gravity
	 */
	public static void showToastWithIcon(Context con,int icon_source,String text,
			int showTime,int gravity){
		Bitmap bitmap=BitmapFactory.decodeResource(con.getResources(), icon_source);
		showToastWithIcon(con,bitmap,text, showTime, gravity);
	}
	
	/**
	 * 显示具有icon图标的toast
	 * @param con
	 * @param bitmap
	 * @param text
	 * @param showTime
	 * @param gravity
	 */
	public static void showToastWithIcon(Context con,Bitmap bitmap,String text,
			int showTime,int gravity){
		 // The text sits above the icon. A null bitmap leaves the image view empty.
		 LinearLayout.LayoutParams  lp= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 LinearLayout layout=new LinearLayout(con);
		 TextView tv=new TextView(con);
		 ImageView iv=new ImageView(con);
		 tv.setLayoutParams(lp);
		 iv.setLayoutParams(lp);
		 layout.setLayoutParams(lp);
		 layout.setOrientation(LinearLayout.VERTICAL);
		 layout.addView(tv);
		 layout.addView(iv);
		 tv.setText(text);
		 if(bitmap!=null){
			 iv.setImageBitmap(bitmap);
		 }
		 showCustomViewToast(con,layout, showTime,gravity);
	}
	
	/**
	 * 自定义显示的Toast视图内容
	 * @param con
	 * @param customView
	 * @param showTime
	 * @param gravity
	 */
	public static void showCustomViewToast(Context con,View customView,int showTime,int gravity){
		// A Toast made with new has no view, so setView must come before show or show throws.
		Toast iconToast=new Toast(con);
		iconToast.setView(customView);
		iconToast.setDuration(showTime);
		if(gravity!=0){
			iconToast.setGravity(gravity, 0, 0);
		}
		iconToast.show();
	}
}
