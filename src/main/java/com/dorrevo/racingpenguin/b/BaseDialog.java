package com.dorrevo.racingpenguin.b;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Base of the game's dialogs: a Dialog in the given theme.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/** The window setup that must come before setContentView(content): no title bar. */
	protected void initLayout(Context context, View content) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
