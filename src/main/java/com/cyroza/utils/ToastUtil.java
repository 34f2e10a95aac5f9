/*
 * Shows short Android toast messages from either a character sequence or a string resource id.
 * Both public overloads route into one private helper that builds and shows the toast.
 */
package com.cyroza.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
	 /**
	    * 消息提示
	    * 
	    * @param text
	    *            消息内容
	    */
	   private static void showToastImpl(final Context context, CharSequence text,
	           int time) {
	       // Null or empty text is replaced with an empty string before the toast is built.
	       Toast.makeText(context, TextUtils.isEmpty(text) ? "" : text, time).show();
	   }

	   /**
	    * 消息提示，短时显示
	    * 
	    * @param context
	    * @param text
	    */
	   public static void showToast(final Context context, CharSequence text) {
	       showToastImpl(context, text, Toast.LENGTH_SHORT);
	   }

	   /**
	    * 消息提示，短时显示
	    * 
	    * @param context
	    * @param text
	    */
	   public static void showToast(final Context context, int text) {
	       showToastImpl(context, context.getString(text), Toast.LENGTH_SHORT);
	   }

	
}
