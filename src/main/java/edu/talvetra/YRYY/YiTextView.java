/*
 * A TextView that sets its typeface to the NuosuSIL.ttf font from the app assets; each of the
 * three constructors loads the font, so the view gets it whether it is built in code or inflated
 * from XML.
 */
package edu.talvetra.YRYY;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class YiTextView extends TextView {
	
	public YiTextView(Context context){
		super(context);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "NuosuSIL.ttf"));
	}
	
	public YiTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "NuosuSIL.ttf"));
	}
	
	public YiTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "NuosuSIL.ttf"));
	}
}
