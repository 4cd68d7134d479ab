/*
 * Runs the main menu: on creation it finishes at once when a launcher tap reaches a task that
 * already holds other activities. Otherwise it wires four buttons, each of which starts another
 * screen and finishes this one. Multiplayer is gated by the game data manager's locked flag, both
 * when its button is tapped and for the lock icon hidden on resume. Intents arriving at creation
 * or reuse may ask to open multiplayer directly or report a retention-notification open to
 * analytics. Both paths also cancel pending and posted notifications.
 */
package com.dorrevo.racingpenguin.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.localnotification.LocalNotifications;

public class Inicio extends BaseScreenActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.crashlytics.android.d.a(this);
        
        Intent intent = getIntent();
        // A launcher MAIN intent landing on a non-root instance means the app's task already
        // exists underneath, so finishing returns the user to that stack instead of piling a
        // second menu on top.
        if(!isTaskRoot()   ) {
	        final String intentAction = intent.getAction();
	        final boolean isLauncherIntent = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null 
	        && intentAction.equals(Intent.ACTION_MAIN);
	        if (isLauncherIntent) {
	            if(MainConfig.isDebugBuild()){
	                System.out.println("Main Activity is not the root.  Finishing Main Activity instead of launching.");
	            }
	            finish();
	            // Returning here skips setContentView and every listener, which must not run on an
	            // activity that is already finishing.
	            return;
	        }
        }
        
        setContentView(R.layout.start);
        
        findViewById(R.id.inicialplay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openWorlds();				
			}
		});
        
        findViewById(R.id.botaoneve).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptions();
			}
		});
        
        findViewById(R.id.btn_multiplayer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lock is read at tap time, so stars earned since this screen was created are
				// honoured.
				boolean multiplayerLocked = ((RacingPenguinApplication)getApplicationContext()).getGameDataManager().isMultiplayerLocked();
				if (multiplayerLocked){
					showMultiplayerLocked();
				}
				else{
					openMultiplayer();
				}

			}
		});
        
        findViewById(R.id.start_shop).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openShop();
			}
		});
        
        // Callers can send the user straight on to multiplayer; this opens it and finishes the
        // menu before the rest of setup has visible effect.
        final boolean showMultiplayer = intent.getBooleanExtra("com.dorrevo.racingpenguin.OPEN_MULTIPLAYER", false);
        if (showMultiplayer){
        	openMultiplayer();
        }
        
        // Lets a caller show the locked dialog on arrival; if both extras are true, multiplayer is
        // opened and the dialog is still requested.
        final boolean multiplayerLocked = intent.getBooleanExtra("com.dorrevo.bikerace.MultiplayerLocked", false);
        if (multiplayerLocked){
        	showMultiplayerLocked();
        }
        
        // Called only to create the shared instance with the application context; the returned
        // object is discarded.
        AchievementManager.getInstance(getApplicationContext());
        
        if(intent.getBooleanExtra("com.dorrevo.bikerace.RetentionNotification", false)){
        	((RacingPenguinApplication)getApplication()).getAnalytics().trackRetentionNotificationOpened();
        }
        cancelNotifications();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The lock icon is only ever hidden here; nothing in this class makes it visible again.
		final boolean multiplayerLocked = ((RacingPenguinApplication)getApplicationContext()).getGameDataManager().isMultiplayerLocked();
		if(multiplayerLocked == false){
			findViewById(R.id.inicio_lock).setVisibility(View.GONE);
		}
		((RacingPenguinApplication)getApplication()).setInMainMenu(true);
		FeatureFlags.onScreenShown("MainMenu");
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// Unlike onCreate, the multiplayer extra and notification cancelling are handled before
		// the launcher-root check, so they take effect even when the activity then finishes; the
		// locked-dialog extra is not read here.
		super.onNewIntent(intent);
		
		final boolean showMultiplayer = intent.getBooleanExtra("com.dorrevo.racingpenguin.OPEN_MULTIPLAYER", false);
        if (showMultiplayer){
        	openMultiplayer();
        }
        if(intent.getBooleanExtra("com.dorrevo.bikerace.RetentionNotification", false)){
        	((RacingPenguinApplication)getApplication()).getAnalytics().trackRetentionNotificationOpened();
        }
        
        cancelNotifications();
        
        if(!isTaskRoot()   ) {
	        final String intentAction = intent.getAction();
	        final boolean isLauncherIntent = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null 
	        && intentAction.equals(Intent.ACTION_MAIN);
	        if (isLauncherIntent) {
	            if(MainConfig.isDebugBuild()){
	                System.out.println("Main Activity is not the root.  Finishing Main Activity instead of launching.");
	            }
	            finish();
	            return;
	        }
        }
	}
	
	@Override
	protected void goBack() {
		// Back asks for confirmation; only "Yes" finishes, while "No" gets a null callback and
		// just closes the dialog.
		final GenericDialog dialog = new GenericDialog(this, "Are you sure you want to quit?", "Yes", "No", new GenericDialog.ButtonCallback() {
			@Override
			public void onButtonClicked() {
				finish();
			}
		}, null);
		dialog.show();
	}

	private void openWorlds(){
		startActivityAndFinish(new Intent(this, WorldsActivity.class));
	}

	private void openOptions(){
		startActivityAndFinish(new Intent(this, Options.class));
	}

	private void openMultiplayer(){
		Intent currentIntent = new Intent(this, MultiplayerMainActivity.class);
    	// The caller's Class object travels as a Serializable extra so the multiplayer screen
    	// knows where it came from.
    	currentIntent.putExtra("com.dorrevo.bikerace.CallingActivity",Inicio.class);
    	startActivityAndFinish(currentIntent);
	}

	private void openShop(){
		Intent intent = new Intent(Inicio.this, Shop.class);
        intent.putExtra("com.dorrevo.racingpenguin.previous", Inicio.class);
        startActivityAndFinish(intent);
	}
	
	private void showMultiplayerLocked(){
		// With the resource set to 30, for example, the dialog reads "Earn 30 stars to unlock the
		// multiplayer".
		int starsToUnlock = getResources().getInteger(R.integer.StarsToUnlock_Multiplayer);
		GenericDialog dialog = new GenericDialog(Inicio.this, "Earn " + starsToUnlock + " stars to unlock the multiplayer","Ok", null);
    	dialog.show();
	}

	private void cancelNotifications(){
		// Clears both scheduled local notifications and any notification this app has already
		// posted.
		LocalNotifications.cancelPending( (RacingPenguinApplication) getApplication() );
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
