/*
 * Base wrapper around an Android PopupWindow. A subclass sets a content view, then calls preShow
 * before showing. preShow runs the onShow hook and applies the background, size, touch flags and
 * content view.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarira.transkey.crypto.Pbkdf2;

public class PopupWindows
{
	protected Context context;
	protected PopupWindow popupWindow;
	protected View contentView;
	/**
	 * When left null, preShow installs an empty BitmapDrawable instead.
	 */
	protected Drawable background = null;
	protected WindowManager windowManager;
	
	@SuppressWarnings("deprecation")
	public PopupWindows(Context context)
	{
		this.context = context;
		popupWindow = new PopupWindow(context);
		windowManager = (WindowManager)context.getSystemService(TextDecoder.decode(""));
	}
	
	protected void onShow()
	{
		
	}
	
	protected void preShow(int width)
	{
		// Throws IllegalStateException unless setContentView has run first.
		if(contentView == null) 
			throw new IllegalStateException(TextDecoder.decode(""));
		
		// Runs before the background check, so a subclass's onShow can still change the background
		// that gets applied.
		onShow();
		if(background == null)
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			popupWindow.setBackgroundDrawable(background);
		
		// A width of zero or less falls back to WRAP_CONTENT.
		if(width > 0)
			popupWindow.setWidth(width);
		else
			popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		// Focusable plus outside-touchable lets a touch outside the content dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}
	
	protected void onDismiss()
	{
		
	}
	
	public void setBackgroundDrawable(Drawable background)
	{
		this.background = background;
	}
	
	public void setContentView(View root)
	{
		// Storing the view here is what lets preShow pass its null check.
		contentView = root;
		popupWindow.setContentView(root);
	}
	
	public void setContentView(int layoutResId)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Pbkdf2.decodeString(""));
		// Inflating with a null parent means the layout root's own layout_ attributes are not
		// applied.
		setContentView(inflater.inflate(layoutResId, null));
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener)
	{
		popupWindow.setOnDismissListener(listener);
	}
	
	public void dismiss()
	{
		popupWindow.dismiss();
	}
}
