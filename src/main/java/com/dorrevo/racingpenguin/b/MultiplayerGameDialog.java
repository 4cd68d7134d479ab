/*
 * Offers three ways to start a multiplayer game, each shown as an icon in the inflated layout,
 * plus a close control. Every icon click cancels the dialog first. It then forwards the click,
 * with the tapped icon as the view, to the listener the caller passed for that icon. A null
 * listener just closes the dialog.
 */
package com.dorrevo.racingpenguin.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrevo.racingpenguin.free.R;

public class MultiplayerGameDialog extends Dialog {
	
	public MultiplayerGameDialog(Context context, final View.OnClickListener facebookOnClickListener, 
												  final View.OnClickListener randomOnClickListener,
												  final View.OnClickListener findOnClickListener) {
		super(context, R.style.CustomDialogTheme);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.new_multiplayer_game_dialog, null);
		
		View gameFacebook = layout.findViewById(R.id.NewMultiGameDialog_Facebook_Icon);
		View gameRandom = layout.findViewById(R.id.NewMultiGameDialog_Random_Icon);
		View gameFind = layout.findViewById(R.id.NewMultiGameDialog_Find_Icon);
		View gameClose = layout.findViewById(R.id.NewMultiGameDialog_Button_Close);
		
		// A transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		gameFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiplayerGameDialog.this.cancel();
				if(facebookOnClickListener != null) {
					facebookOnClickListener.onClick(v);
				}
			}
		});
		
		gameRandom.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				MultiplayerGameDialog.this.cancel();
				if(randomOnClickListener != null) {
					randomOnClickListener.onClick(v);
				}
			}
		});
		
		gameFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiplayerGameDialog.this.cancel();
				if(findOnClickListener != null) {
					findOnClickListener.onClick(v);
				}				
			}
		});

		gameClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This uses cancel rather than dismiss, as the icons do, so any cancel listener
				// set on this dialog also runs on close.
				MultiplayerGameDialog.this.cancel();
			}
		});
		
		setContentView(layout);
	}
}
