/*
 * Builds the share-or-join dialog from an inflated layout and sets it as the content once every
 * view is wired. The received link is shown in a custom asset font and handed to the four share
 * buttons through setupShareButton. The open button sends the typed text to the validator. The
 * dialog closes only when the validator accepts the text; otherwise it stays open and shows the
 * invalid notice.
 */
package com.dorrevo.racingpenguin.b;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrevo.racingpenguin.free.R;

/**
 * Shows this player's game link with four ways to send it (copy, e-mail, SMS, Facebook), and a
 * field where a friend's link is opened. Without a link the four buttons are disabled.
 */
public class FindGameDialog extends BaseDialog {

	public interface FindGameListener {
		public void onLinkAction(String link);
	}

	public interface LinkValidator {
		/** Opens the link; false when it is not a link. */
		public boolean openLink(String link);
	}

	public FindGameDialog(Context context, final String link, FindGameListener copyListener, FindGameListener emailListener,
			FindGameListener smsListener, FindGameListener facebookListener, final LinkValidator linkOpener) {
		super(context, R.style.CustomDialogTheme);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.find_game_dialog, null);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "DSMarkerFelt.ttf");

		// Both null and "" count as no link; the link text then keeps whatever the layout gives
		// it.
		boolean hasLink = link != null && link.length() > 0;
		TextView linkText = (TextView) layout.findViewById(R.id.FindGameDialog_Link_Text);
		linkText.setTypeface(tf);
		if (hasLink) {
			linkText.setText(link);
		}

		setupShareButton(layout.findViewById(R.id.FindGameDialog_Copy_Button), link, hasLink, copyListener);
		setupShareButton(layout.findViewById(R.id.FindGameDialog_Email_Button), link, hasLink, emailListener);
		setupShareButton(layout.findViewById(R.id.FindGameDialog_Sms_Button), link, hasLink, smsListener);
		setupShareButton(layout.findViewById(R.id.FindGameDialog_Facebook_Button), link, hasLink, facebookListener);

		final TextView input = (TextView) layout.findViewById(R.id.FindGameDialog_Input);
		final View invalidText = layout.findViewById(R.id.FindGameDialog_Invalid_Text);
		layout.findViewById(R.id.FindGameDialog_Open_Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so " abc " reaches the validator as "abc", and a blank
				// field arrives as "".
				if (linkOpener.openLink(input.getText().toString().trim())) {
					FindGameDialog.this.dismiss();
				} else {
					// Nothing here hides the notice again, so it stays shown after a later failed
					// try.
					invalidText.setVisibility(View.VISIBLE);
				}
			}
		});

		layout.findViewById(R.id.FindGameDialog_Button_Close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindGameDialog.this.dismiss();
			}
		});

		// 0 is a fully transparent ARGB color, so the window draws no background of its own behind
		// the layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(layout);
	}

	/** The dialog closes, then the listener gets the link. */
	private void setupShareButton(View button, final String link, boolean enabled, final FindGameListener listener) {
		// A disabled view fires no click listener, so a listener only ever receives a non-empty
		// link.
		button.setEnabled(enabled);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindGameDialog.this.dismiss();
				listener.onLinkAction(link);
			}
		});
	}
}
