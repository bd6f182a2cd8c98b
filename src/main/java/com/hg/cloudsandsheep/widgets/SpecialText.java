/*
 * EditText that skips drawing entirely while unfocused, so it stays invisible yet keeps its layout
 * and contents.
 */
package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

public class SpecialText extends EditText
{

	public SpecialText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// only drawn while focused
		if (isFocused())
		{
			super.draw(canvas);
		}
	}
}
