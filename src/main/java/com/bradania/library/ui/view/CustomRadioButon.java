/*
 * RadioButton whose toggle is a no-op, so clicking it never flips its checked state; setChecked is
 * not overridden and still changes it.
 */
package com.bradania.library.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomRadioButon extends RadioButton {
	//加public ,否则系统无法new出对象
	public CustomRadioButon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomRadioButon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomRadioButon(Context context) {
		super(context);
	}
	
	@Override
	public void toggle() {//覆写它的toggle,让它空实现即可,即屏蔽状态切换
	}
	
}
