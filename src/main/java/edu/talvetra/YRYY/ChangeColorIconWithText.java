package edu.talvetra.YRYY;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/** A tab button showing its label; the selected colour covers it as far as its icon alpha says. */
public class ChangeColorIconWithText extends TextView {

    public ChangeColorIconWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconAlpha(0.0f);
    }

    // 1: the chosen tab, all in the selected colour (white); 0: the others, half covered
    public void setIconAlpha(float alpha) {
        setTextColor(Color.argb((int) (0x80 + 0x7F * alpha), 0xFF, 0xFF, 0xFF));
    }
}
