/*
 * A popup that shows action item views next to an anchor view, with an up or down arrow pointing
 * at the anchor and an entry animation. The constructor inflates a root layout looked up by
 * resource name and caches its item container, arrows and track layout. show measures that layout
 * and picks x and y so the popup fits the screen, placing it above the anchor when more room is
 * above and below otherwise. It then positions the arrow and selects the animation before showing
 * the popup.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarira.transkey.crypto.Pbkdf2;

public class QuickAction extends PopupWindows
{
	/**
	 * show uses window coordinates for ANCHOR_IN_WINDOW and screen coordinates for any other
	 * value.
	 */
	public final static int ANCHOR_IN_SCREEN = 0;
	public final static int ANCHOR_IN_WINDOW = 1;
	
	public final static int ANIM_GROW_FROM_LEFT = 1;
	public final static int ANIM_GROW_FROM_RIGHT = 2;
	public final static int ANIM_GROW_FROM_CENTER = 3;
	public final static int ANIM_REFLECT = 4;
	public final static int ANIM_AUTO = 5;
	
	private int animStyle;
	private View rootView;
	private LayoutInflater inflater;
	private ViewGroup itemContainer;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private LinearLayout trackLayout;
	
	public QuickAction(Context context)
	{
		super(context);
		inflater = (LayoutInflater)context.getSystemService(TextDecoder.decode(""));
		// Must follow the inflater assignment, because setRootViewId inflates with it.
		setRootViewId(context.getResources().getIdentifier(Pbkdf2.decodeString(""), TextDecoder.decode(""), context.getPackageName()));
		
		animStyle = ANIM_AUTO;
	}
	
	/**
	 * Replaces every cached view and the content view, so items added before a later call stay in
	 * the old container and are not shown.
	 */
	public void setRootViewId(int id)
	{
		// The layout's root must be a ViewGroup, or this cast throws ClassCastException.
		rootView = (ViewGroup)inflater.inflate(id, null);
		itemContainer = rootView.findViewById(
				context.getResources().getIdentifier(TextDecoder.decode(""), Pbkdf2.decodeString(""), context.getPackageName())
				);
		arrowDown = rootView.findViewById(
				context.getResources().getIdentifier(TextDecoder.decode(""), Pbkdf2.decodeString(""), context.getPackageName())
				);
		arrowUp = rootView.findViewById(
				context.getResources().getIdentifier(TextDecoder.decode(""), Pbkdf2.decodeString(""), context.getPackageName())
				);
		
		trackLayout = rootView.findViewById(
				context.getResources().getIdentifier(TextDecoder.decode(""), Pbkdf2.decodeString(""), context.getPackageName())
				);
		
		setContentView(rootView);
	}
	
	public void setAnimStyle(int style)
	{
		animStyle = style;
	}
	
	public View getRootView()
	{
		return rootView;
	}
	
	public void addActionItem(View item)
	{
		itemContainer.addView(item);
	}
	
	public void removeAllActionItem()
	{
		itemContainer.removeAllViews();
	}
	
	public boolean isShowing()
	{
		return popupWindow.isShowing();
	}
	
	private void showArrow(int whichArrow, int requestedX)
	{
		final int upArrowId = context.getResources().getIdentifier(TextDecoder.decode(""), Pbkdf2.decodeString(""), context.getPackageName());
		// The arrow to show is chosen by comparing the given id with the resource id found by
		// name; the other arrow is hidden.
		final View showArrow = (whichArrow == upArrowId) ? arrowUp : arrowDown;
		final View hideArrow = (whichArrow == upArrowId) ? arrowDown : arrowUp;
		
		final int arrowWidth = arrowUp.getMeasuredWidth();
		
		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		// Centres the arrow over requestedX, measured from the popup's left edge; requestedX 100
		// with a 20 px arrow gives leftMargin 90.
		param.leftMargin = requestedX - arrowWidth/2;
		
		// INVISIBLE rather than GONE keeps the hidden arrow's layout space.
		hideArrow.setVisibility(View.INVISIBLE);
	}
	
	public void show(View anchor, int anchorType, int width)
	{
		// Runs first so the content view, background and size are set before measuring and
		// positioning.
		preShow(width);
		
		boolean onTop = true;
		int[] location = new int[2];
				
		if(anchorType == ANCHOR_IN_WINDOW)
			anchor.getLocationInWindow(location);
		else
			anchor.getLocationOnScreen(location);
		
		final Rect anchorRect = new Rect(location[0], location[1], 
				location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		final int rootHeight = rootView.getMeasuredHeight();
		final int rootWidth = rootView.getMeasuredWidth();
		
		final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		int xPos, yPos;
		
		// If the popup would overflow the right edge, its right edge is aligned with the anchor's,
		// clamped at 0. With screen 1080, anchor left 900 and width 100, and popup width 300:
		// 900+300 > 1080, so xPos = max(0, 900-200) = 700.
		if(anchorRect.left + rootWidth > screenWidth)
		{
			xPos = Math.max(0, anchorRect.left - (rootWidth-anchor.getWidth()));
		}
		else
		{
			// Otherwise a wider anchor centres the popup on it, and a narrower one aligns their
			// left edges.
			if(anchor.getWidth() > rootWidth)
				xPos = anchorRect.centerX() - (rootWidth/2);
			else
				xPos = anchorRect.left;
		}
		
		int dyTop		= anchorRect.top;
		int dyBottom	= screenHeight-anchorRect.bottom;
		
		// Goes above only when strictly more space is above; a tie places the popup below.
		onTop = (dyTop > dyBottom) ? true : false;
		if(onTop)
		{
			if(rootHeight > dyTop)
			{
				// When the popup is too tall for the space above, it is pinned 15 px from the top.
				yPos = 15;
				trackLayout.getLayoutParams();
			}
			else
			{
				// The popup's bottom sits on the anchor's top; anchor top 800 and height 300 give
				// yPos 500.
				yPos = anchorRect.top - rootHeight;
			}
		}
		else
		{
			// Below the anchor, the popup's top starts at the anchor's bottom edge.
			yPos = anchorRect.bottom;
			
			if(rootHeight > dyBottom)
			{
				trackLayout.getLayoutParams();
			}
		}
		
		int arrowDownId = context.getResources().getIdentifier(TextDecoder.decode(""), 
				Pbkdf2.decodeString(""), context.getPackageName());
		int arrowUpId = context.getResources().getIdentifier(TextDecoder.decode(""), 
				Pbkdf2.decodeString(""), context.getPackageName());
		
		// A popup above the anchor uses the down arrow; one below uses the up arrow.
		int arrowId = (onTop ? arrowDownId : arrowUpId);
		
		// Converts the anchor centre to popup-relative x; centre 950 with xPos 700 places the
		// arrow at 250.
		showArrow(arrowId, anchorRect.centerX()-xPos);
		applyAnimStyle(screenWidth, anchorRect.centerX(), onTop);
		
		// NO_GRAVITY makes xPos and yPos offsets from the top-left corner.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	private void applyAnimStyle(int screenWidth, int requestedX, boolean onTop)
	{
		final int arrowWidth = arrowUp.getMeasuredWidth();
		// Anchor centre minus half the arrow width, in screen x, used only by ANIM_AUTO.
		int arrowPos = (requestedX - arrowWidth/2);
		
		// Each case picks one of two animation resources depending on onTop; any other style value
		// leaves the animation unchanged.
		switch(animStyle)
		{
			case ANIM_GROW_FROM_LEFT:
				popupWindow.setAnimationStyle((onTop) ? context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
						TextDecoder.decode(""), context.getPackageName()) : 
							context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
									TextDecoder.decode(""), context.getPackageName()));
				break;
			case ANIM_GROW_FROM_RIGHT:
				popupWindow.setAnimationStyle((onTop) ? context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
						TextDecoder.decode(""), context.getPackageName()) : 
							context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
									TextDecoder.decode(""), context.getPackageName()));
				break;
			case ANIM_GROW_FROM_CENTER:
				popupWindow.setAnimationStyle((onTop) ? context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
						TextDecoder.decode(""), context.getPackageName()) : 
							context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
									TextDecoder.decode(""), context.getPackageName()));
				break;
			case ANIM_REFLECT:
				popupWindow.setAnimationStyle((onTop) ? context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
						TextDecoder.decode(""), context.getPackageName()) : 
							context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
									TextDecoder.decode(""), context.getPackageName()));
				break;
			case ANIM_AUTO:
				// ANIM_AUTO splits the screen into quarters: with width 1080 the bounds are 270
				// and 810, so arrowPos 250 takes the first branch, 500 the second, and 810 or more
				// the last.
				if(arrowPos <= screenWidth/4)
				{
					popupWindow.setAnimationStyle((onTop) ? context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
							TextDecoder.decode(""), context.getPackageName()) : 
								context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
										TextDecoder.decode(""), context.getPackageName()));
				}
				else if(arrowPos > screenWidth/4 && arrowPos < 3*(screenWidth/4))
				{
					popupWindow.setAnimationStyle((onTop) ? context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
							TextDecoder.decode(""), context.getPackageName()) : 
								context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
										TextDecoder.decode(""), context.getPackageName()));
				}
				else
				{
					popupWindow.setAnimationStyle((onTop) ? context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
							TextDecoder.decode(""), context.getPackageName()) : 
								context.getResources().getIdentifier(Pbkdf2.decodeString(""), 
										TextDecoder.decode(""), context.getPackageName()));
				}
				break;
		}
	}
}
