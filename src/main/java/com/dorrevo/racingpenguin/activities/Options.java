/*
 * Runs the options screen, where three checkboxes show and update the music, sound-effect and push
 * settings kept in the application's GameDataManager. Music changes go to the sound manager at
 * once. Push changes are only noted in a flag and applied to push registration in onPause. The
 * account button's visibility follows the multiplayer login state, and both the on-screen back
 * button and goBack lead to the Inicio screen.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.b.AccountLogoutDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;
import com.dorrevo.racingpenguin.push.PushNotifications;

public class Options extends BaseScreenActivity {
    private RacingPenguinApplication app;
    private GameDataManager settings;
    /**
     * Set by the push checkbox listener and read in onPause to decide whether push registration
     * should be touched at all.
     */
    private boolean pushChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        ((TextView)findViewById(R.id.settings_music)).setTypeface(Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf"));
        ((TextView)findViewById(R.id.settings_push)).setTypeface(Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf"));
        ((TextView)findViewById(R.id.settings_fx)).setTypeface(Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf"));

        // The cast requires the application context to be a RacingPenguinApplication; the
        // listeners below read app and settings through these fields.
        app = (RacingPenguinApplication) getApplicationContext();
        settings = app.getGameDataManager();

        CheckBox checkboxMusic = (CheckBox)findViewById(R.id.checkbox_music);
        // The stored value is applied before the listener is attached, so no callback fires for
        // it; pushChanged stays false and the sound manager is left alone until the user taps.
        checkboxMusic.setChecked(settings.isMusicAllowed());
        checkboxMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setMusicAllowed(isChecked);

                if(isChecked)
                {
                	// Enabling calls load and then resume on the sound manager, while disabling
                	// only calls stopMusic; sound effects have their own checkbox.
                	app.getSoundManager().load();
                	app.getSoundManager().resume();
                }
                else
                {
                	app.getSoundManager().stopMusic();
                }
            }
        });

        CheckBox checkboxSoundFX = (CheckBox)findViewById(R.id.checkbox_fx);
        checkboxSoundFX.setChecked(settings.isSoundEffectsAllowed());
        checkboxSoundFX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the stored flag changes here; unlike music, nothing is sent to the sound
                // manager.
                settings.setSoundFxAllowed(isChecked);
            }
        });

        CheckBox checkboxPush = (CheckBox)findViewById(R.id.checkbox_push);
        checkboxPush.setChecked(settings.isPushNotificationAllowed());
        checkboxPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPushNotificationAllowed(isChecked);
                // Registration is deferred to onPause: turning push on and then off again before
                // leaving still sets the flag, and onPause applies whatever value the setting
                // holds at that time.
                pushChanged = true;
            }
        });



        findViewById(R.id.btn_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInicio();
            }
        });

        findViewById(R.id.settings_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });

        findViewById(R.id.settings_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives both this activity and the account button view.
                AccountLogoutDialog logoutDialog = new AccountLogoutDialog(Options.this,Options.this.findViewById(R.id.settings_account));
                logoutDialog.setCancelable(true);
                logoutDialog.show();
            }
        });
        // Runs after the listeners are wired; since it is public, it can be called again to
        // refresh the button.
        this.updateAccountButton();
    }


    // The account button is only shown when signed in to multiplayer with a non-empty user id
    public void updateAccountButton()
    {
    	MultiplayerManager m = this.app.getMultiplayerManager();
    	// The null test comes before the empty test, so a logged-in session whose user id is ""
    	// still hides the button.
    	if(m.isLoggedIn() && m.getUserId() != null && !"".equals(m.getUserId()))
    	{
    		this.findViewById(R.id.settings_account).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		this.findViewById(R.id.settings_account).setVisibility(View.GONE);
    	}
    }

    @Override
    protected void goBack() {
        openInicio();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Apply a changed push setting once the screen is left
        if(pushChanged){
            // The setting is read at pause time: after the sequence on, off, on, register is
            // called; after on, off, unregister is called.
            if(((RacingPenguinApplication)getApplication()).getGameDataManager().isPushNotificationAllowed())
                PushNotifications.register(getApplicationContext());
            else
                PushNotifications.unregister(getApplicationContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void openHelp() {
        Intent intent = new Intent(this, Tutorial.class);
        // The Tutorial screen is opened with the extra "toGame" set to false.
        intent.putExtra("toGame", false);
        startActivity(intent);
    }

    private void openInicio() {
        // The on-screen back button and goBack both end here, through the base class helper.
        startActivityAndFinish(new Intent(this, Inicio.class));
    }
}
