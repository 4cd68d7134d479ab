/*
 * Shows the signed-in account's user name with a logout control and a close control, with the name
 * and logout button in the DSMarkerFelt asset font. Logging out goes through the application's
 * account manager, hides the caller-supplied parentView, unregisters push notifications for the
 * account's user id and then dismisses the dialog. Closing only dismisses.
 */
package com.dorrevo.racingpenguin.b;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.push.PushNotifications;

public class AccountLogoutDialog extends Dialog {
	/**
	 * The click listener captures parentView and hides it after logout, so it must be non-null by
	 * the time the logout button is tapped.
	 */
	public AccountLogoutDialog(final Activity activity, final View parentView) {
		super(activity, R.style.CustomDialogTheme);
		
		setContentView(R.layout.account_logout);

		final RacingPenguinApplication app = ((RacingPenguinApplication) getContext().getApplicationContext());

		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "DSMarkerFelt.ttf");
		 		
		TextView txtTitle = (TextView) this.findViewById(R.id.account_name);		
		txtTitle.setText(app.getAccountManager().getUserName());
		txtTitle.setTypeface(tf);
		
		Button btnLogout = (Button) this.findViewById(R.id.account_logout);
		btnLogout.setTypeface(tf);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.getAccountManager().logout(activity);
				parentView.setVisibility(View.GONE);
				PushNotifications.unregister(activity, ((RacingPenguinApplication) activity.getApplication()).getAccountManager().getUserId());
				dismiss();
			}
		});
				
		View btnClose = findViewById(R.id.account_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				dismiss();				
			}
		});
	}
}
