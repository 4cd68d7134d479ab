/*
 * Builds a themed dialog with a message, a text field and one or two buttons, using the same
 * label-driven button layout as the message dialog. When a button is clicked, it dismisses the
 * dialog. Then, on a newly started thread, it passes the field's current text to its
 * InputCallback, if one was given.
 */
package com.dorrevo.racingpenguin.b;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;

public class InputDialog extends BaseDialog {
	
	/**
	 * This runs on the thread started by the button's click listener, not on the UI thread.
	 */
	public interface InputCallback {
		public void onInputConfirmed(String input);
	}
	
    public InputDialog(Context context, String dialogText, String button1Text, String button2Text, InputDialog.InputCallback button1Callback, final InputDialog.InputCallback button2Callback) {
        super(context, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.generic_dialog_with_input, null);
      
        TextView txtView = (TextView) layout.findViewById(R.id.DialogWithInput_Text);
        txtView.setText(dialogText);
        
        View oneButtonContainer = layout.findViewById(R.id.DialogWithInput_One_Button_Container);
        View twoButtonsContainer = layout.findViewById(R.id.DialogWithInput_Two_Buttons_Container);
        
        boolean hasButton1 = (button1Text != null);
        boolean hasButton2 = (button2Text != null);
        
        final EditText editText = (EditText) layout.findViewById(R.id.DialogWithInput_Input);
        
        // Both labels non-null shows the two-button row. Otherwise one button gets button1's label
        // and callback, or button2's if only that label exists. Both buttons read the same
        // EditText, so whichever is tapped reports the same input.
        if(hasButton1 && hasButton2) {
            oneButtonContainer.setVisibility(View.INVISIBLE);
            twoButtonsContainer.setVisibility(View.VISIBLE);
        	
            Button button1 = (Button) layout.findViewById(R.id.DialogWithInput_Two_Buttons_Button1);
            Button button2 = (Button) layout.findViewById(R.id.DialogWithInput_Two_Buttons_Button2);
   
            setupButton(button1, button1Text, editText, button1Callback);
            setupButton(button2, button2Text, editText, button2Callback);
            
        } else {
            oneButtonContainer.setVisibility(View.VISIBLE);
            twoButtonsContainer.setVisibility(View.INVISIBLE);
            
            Button btnSingleButton = (Button) layout.findViewById(R.id.DialogWithInput_Single_Button);
            
            if(hasButton1) {
            	setupButton(btnSingleButton, button1Text, editText, button1Callback);
            } else if(hasButton2) {
            	setupButton(btnSingleButton, button2Text, editText, button2Callback);
            }            
        }
        
        // The window background is transparent, so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(layout);        
	}
	
	/**
	 * The EditText is read inside the background thread's run(), so the callback sees the text as
	 * it stands when that thread runs, not a value captured when the listener was set.
	 */
	private void setupButton(Button btn, String buttonText, final EditText editText, final InputCallback callback) {
        btn.setText(buttonText);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog.this.dismiss();
				
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						InputDialog.this.dismiss();
						if(callback != null) {
							callback.onInputConfirmed(editText.getText().toString());
						}
					}
				});
				
				th.start();
			}
		});
	}
}
