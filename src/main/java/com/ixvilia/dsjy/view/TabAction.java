package com.ixvilia.dsjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A settings row: a LinearLayout declared in XML with its own children, used as one click target.
 */
public class TabAction extends LinearLayout {

    public TabAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
