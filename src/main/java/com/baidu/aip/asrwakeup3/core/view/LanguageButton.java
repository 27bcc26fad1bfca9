/*
 * Button subclass with all three standard View constructors, so it can be created in code or
 * inflated from a layout, with or without a default style attribute. Each constructor ends by
 * calling initView, which has an empty body.
 */
package com.baidu.aip.asrwakeup3.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class LanguageButton extends Button {
    private boolean canPrese = false;
    Drawable drawable;

    public LanguageButton(Context context) {
        super(context);
        initView();
    }

    public LanguageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public LanguageButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView();
    }


    private void initView() {

    }


}
