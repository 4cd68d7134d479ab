/*
 * Compound view that inflates the progress_dialog layout into itself and shows one message line in
 * the DSMarkerFelt asset font. Callers change the text through setMessage once construction has
 * located the text view.
 */
package com.dorrevo.racingpenguin.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;

public class ProgressMessageView extends RelativeLayout {
	
	private TextView messageView = null;

	public ProgressMessageView(Context context) {
		super(context);
		initView(context);
	}
	
	public ProgressMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ProgressMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
		// Delegates to the single-argument constructor, so attrs and defStyleAttr are not passed
		// on to the superclass.
		this(context);
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	private void initView(Context context) {
		/* Get views */
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout as children of this view, which is why findViewById below
		// can locate the text view.
		layoutInflater.inflate(R.layout.progress_dialog, this);
		
		messageView = (TextView)findViewById(R.id.ProgressDialog_Text);
		messageView.setTypeface(Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf"));
	}

}
