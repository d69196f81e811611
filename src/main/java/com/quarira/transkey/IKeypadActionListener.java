/*
 * Callback interface that receives a KeypadButton both for key input and for drawing its popup.
 */
package com.quarira.transkey;

public interface IKeypadActionListener
{
	void onKey(KeypadButton key);
	void onDrawPopup(KeypadButton key);
}
