/*
 * Builds a themed message dialog with one or two buttons from a text and optional button labels,
 * using the DSMarkerFelt asset font. The constructor inflates the layout and picks the button
 * container by which labels are non-null. It wires each shown button through setupButton. A click
 * dismisses the dialog and then runs the matching ButtonCallback on a newly started thread.
 */
package com.dorrevo.racingpenguin.b;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;

public class GenericDialog extends BaseDialog {

	/**
	 * This is called from the thread that setupButton starts, not the UI thread, so
	 * implementations that touch views must hand that work back to the UI thread.
	 */
	public interface ButtonCallback {
		public void onButtonClicked();
	}
	
	public GenericDialog(Context context, String dialogText, String buttonText, GenericDialog.ButtonCallback buttonCallback) {
		// The single-button form passes a null second label, so the full constructor takes its
		// one-button branch with this text and callback.
		this(context, dialogText, buttonText, null, buttonCallback, null);     
	}
	
	public GenericDialog(Context context, String dialogText, String button1Text, String button2Text, GenericDialog.ButtonCallback button1Callback, GenericDialog.ButtonCallback button2Callback) {
        super(context, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.generic_dialog, null);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf");
        		
        TextView txtView = (TextView) layout.findViewById(R.id.Dialog_Text);
        txtView.setText(dialogText);
        txtView.setTypeface(tf);
        
        View oneButtonContainer = layout.findViewById(R.id.Dialog_One_Button_Container);
        View twoButtonsContainer = layout.findViewById(R.id.Dialog_Two_Buttons_Container);
        
        boolean hasButton1 = (button1Text != null);
        boolean hasButton2 = (button2Text != null);
        
        // Both labels non-null selects the two-button row. Otherwise the single button takes
        // button1's label if present, else button2's; with neither it stays unlabelled and gets no
        // listener. For example, "Yes"/"No" gives two buttons, and "OK"/null gives one button
        // labelled OK. INVISIBLE keeps the hidden container's space in the layout.
        if(hasButton1 && hasButton2) {
            oneButtonContainer.setVisibility(View.INVISIBLE);
            twoButtonsContainer.setVisibility(View.VISIBLE);
        	
            Button button1 = (Button) layout.findViewById(R.id.Dialog_Two_Buttons_Button1);
            Button button2 = (Button) layout.findViewById(R.id.Dialog_Two_Buttons_Button2);
   
            setupButton(button1, button1Text, button1Callback);
            setupButton(button2, button2Text, button2Callback);
            
            button1.setTypeface(tf);
            button2.setTypeface(tf);
        } else {
            oneButtonContainer.setVisibility(View.VISIBLE);
            twoButtonsContainer.setVisibility(View.INVISIBLE);
            
            Button btnSingleButton = (Button) layout.findViewById(R.id.Dialog_Single_Button);
            btnSingleButton.setTypeface(tf);
            
            if(hasButton1) {
            	setupButton(btnSingleButton, button1Text, button1Callback);
            } else if(hasButton2) {
            	setupButton(btnSingleButton, button2Text, button2Callback);
            }            
        }
        
        // Color value 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(layout);        
	}
	
	/**
	 * The text and the click listener are set here, while the typeface is set by the caller.
	 */
	private void setupButton(Button btn, String buttonText, final ButtonCallback buttonCallback) {
        btn.setText(buttonText);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GenericDialog.this.dismiss();
				Thread th = new Thread(new Runnable() {					
					@Override
					public void run() {
						GenericDialog.this.dismiss();
						if(buttonCallback != null) {
							buttonCallback.onButtonClicked();
						}						
					}
				});				
				th.start();
			}
		});
	}
}
