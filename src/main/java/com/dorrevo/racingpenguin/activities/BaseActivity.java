/*
 * Base for the game's screens that ties each Android lifecycle callback to the shared GameSession,
 * the analytics tracker and local notifications. The leavingApp flag tells moving between screens
 * apart from the player leaving the game. The startActivity variants clear it before switching
 * screens, onResume sets it again, and onPause and onStop run the leave handling (reminders,
 * session end, async save) only while it is set. After each resume a daily bonus is tried first,
 * and a pending shop offer is shown only when no bonus was granted. Subclasses supply the root
 * view used at teardown and the back navigation.
 */
package com.dorrevo.racingpenguin.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.eldatec.libs.remoteconfig.RemoteConfigManager;
import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.OfferManager;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.localnotification.LocalNotifications;
import com.dorrevo.racingpenguin.session.GameSession;
import com.dorrevo.time.NtpClock;

public abstract class BaseActivity extends Activity {

	/**
	 * Shared by all subclasses and read once per process from ActivityManager.getMemoryClass, in
	 * megabytes; -1 means it has not been read yet.
	 */
	private static int memoryClass = -1;

	/**
	 * startActivity, startActivityAndFinish, startActivityWithTransition and setLeavingApp clear
	 * this, and each resume sets it again. While set, onPause and onStop treat a pause as leaving
	 * the app.
	 */
	private boolean leavingApp = true;
	/**
	 * True only between onResume and the next onPause; onCreate, onStart, onStop and onDestroy
	 * also clear it, and isInForeground reports it.
	 */
	private boolean resumed = false;
	/**
	 * Guards flushStats so it runs once per instance, whether through startActivityAndFinish or
	 * onDestroy.
	 */
	private boolean statsFlushed = false;

    protected GameSession gameSession;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (memoryClass < 0) {
			memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		}
		//if its low memory set activity to lower format
		if(memoryClass <= 24){
			// Devices reporting 24 MB or less get a window format of two bytes per pixel.
			getWindow().setFormat(PixelFormat.RGB_565);
		}
		// The hardware volume keys then adjust the music stream on every screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		resumed = false;
        gameSession = ((RacingPenguinApplication) getApplicationContext()).getGameSession();
        gameSession.setActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches drawable callbacks and empties the view tree before the session is told this
		// activity is gone.
		final View rootView = getRootView();
		recycleViews(rootView);
		resumed = false;
		gameSession.onActivityDestroyed();

		if (!statsFlushed) {
			statsFlushed = true;
            gameSession.flushStats();
		}

		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This is only true when no in-app screen switch ran since the last resume, so changing
		// screens does not schedule reminders or save as if the player had quit.
		if (leavingApp) {
			onLeavingApp();
		}
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Re-arms leave detection: any pause from here on counts as leaving unless a screen switch
		// clears the flag first.
		leavingApp = true;
		// Back in the game: the reminders set when the player left are no longer due.
		LocalNotifications.cancelPending((RacingPenguinApplication) getApplication());
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// At most one of the two dialogs appears per resume; the offer is tried only when
		// awardDailyBonus returns false.
		if(!awardDailyBonus()) {
			showOfferDialog();
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		resumed = false;
		((RacingPenguinApplication) getApplication()).getTracker().onActivityStart(this);
		((RacingPenguinApplication) getApplication()).getTracker().startSession();
        gameSession.onActivityStarted();
		RemoteConfigManager.getInstance().update();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The tracker session opened in onStart is closed only on leaving, so one session spans
		// all the screens visited in between.
		if (leavingApp) {
			((RacingPenguinApplication) getApplication()).getTracker().endSession();
		}

		resumed = false;
		gameSession.onActivityStopped();
		((RacingPenguinApplication) getApplication()).getTracker().onActivityStop(this);
	}

	@Override
	public final void startActivity(final Intent intent) {
		// Final, so every screen change made through this class clears leavingApp before the
		// current activity pauses.
		this.leavingApp = false;
		super.startActivity(intent);
	}

	public final void startActivityAndFinish(final Intent intent)
	{
		// Setting statsFlushed here keeps onDestroy from flushing a second time for this instance.
		if (!statsFlushed) {
            gameSession.flushStats();
            statsFlushed = true;
        }
		this.leavingApp = false;
		this.startActivity(intent);
		this.finish();
	}

    public final void startActivityWithTransition(final Intent intent, int enterAnim, int exitAnim)
    {
        this.leavingApp = false;
        this.startActivityAndFinish(intent);
        // Android applies the override only when it is called right after startActivity or finish,
        // which startActivityAndFinish has just done.
        this.overridePendingTransition(enterAnim, exitAnim);
    }

	protected abstract View getRootView();

    protected abstract void goBack();

	protected boolean isInForeground() {
		return resumed;
	}

	protected void onLeavingApp()
    {
		// Exceptions are reported and swallowed so the save below still runs; Errors are reported
		// and rethrown, which skips the save.
		try {
			LocalNotifications.schedule((RacingPenguinApplication) getApplication());
            gameSession.onLeavingApp();
            if (!MainConfig.isOfflineMode()) {
			    ((RacingPenguinApplication) getApplication()).getOnlineManager().setRefreshNeeded(true);
            }
		} catch (Exception e) {
			if (MainConfig.isDebug()) e.printStackTrace();
			((RacingPenguinApplication) getApplication()).getTracker().trackError(this.getClass().getName(), "onLeavingApp", e);
		} catch (Error e) {
			if (MainConfig.isDebug()) e.printStackTrace();
			((RacingPenguinApplication) getApplication()).getTracker().trackError(this.getClass().getName(), "onLeavingApp", e);
			throw e;
		}

		((RacingPenguinApplication) getApplication()).getAppState().saveDataAsync();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	protected void showDialogAsync(final int id)
	{
		showDialogWithArgs(id, null);
	}

	/**
	 * Posts the work to the UI thread, so it may be called from any thread. A null args selects
	 * the onCreateDialog and onPrepareDialog overloads without a Bundle; otherwise the Bundle
	 * overloads receive it. A null dialog is not shown, and exceptions thrown by show are caught
	 * and ignored.
	 */
	protected void showDialogWithArgs(final int id, final Bundle args)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog dialog = null;

				if (args == null)
				{
					dialog = onCreateDialog(id);
					if (dialog != null) onPrepareDialog(id, dialog);
				}
				else
				{
					dialog = onCreateDialog(id, args);
					if (dialog != null) onPrepareDialog(id, dialog, args);
				}

				if (dialog != null)
				{
					try {
						dialog.show();
					} catch (Exception e) {}
				}
			}
		});
	}

	/**
	 * Depth-first: each background's callback is detached, and the children are visited before
	 * removeAllViews empties the group. AdapterView subclasses are neither descended into nor
	 * cleared, because their removeAllViews throws UnsupportedOperationException.
	 */
	protected final void recycleViews(final View view) {
		if(view == null) return;

		if(view.getBackground() != null){
			view.getBackground().setCallback(null);
		}

		if((view instanceof ViewGroup) && !(view instanceof AdapterView)){
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				recycleViews(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}

	private void showOfferDialog()
	{
		final OfferManager offerManager = OfferManager.getInstance();
		// Runs only while the shop has flagged a pending purchase, and never on the Shop or Jogo
		// screens themselves.
		if (Shop.isPurchasePending() && getClass() != Shop.class && getClass() != Jogo.class)
		{
			if (offerManager.hasOffer())
			{
				String offerDesc = offerManager.getOfferDescription();
				String offerTitle = offerManager.getOfferTitle();
				final String offerId = offerManager.getOfferId();
				GenericDialog tempDialog = new GenericDialog(
					this, offerTitle + "\n" + offerDesc, "Get it!", "No, thanks", new GenericDialog.ButtonCallback() {
					@Override
					public void onButtonClicked() {
						openShopWithOffer(offerId);
					}
				}, null);

				tempDialog.show();
			}

			// Cleared whether or not an offer exists, so each pending flag yields at most one
			// offer prompt.
			Shop.setPurchasePending(false);
		}
	}

	private void openShopWithOffer(final String offerId)
	{
		Intent i = new Intent(this, Shop.class);
		// The current class travels as a Serializable extra under the previous key, and the offer
		// id is added only when it is non-null.
		i.putExtra("com.dorrevo.racingpenguin.previous", getClass());
		if (offerId != null)
		{
			i.putExtra("com.dorrevo.racingpenguin.offerid", offerId);
		}
		startActivityAndFinish(i);
	}

	@Override
	public final void onBackPressed() {
        // Back is ignored entirely when the session disallows it; subclasses can change only
        // goBack, not this check.
        if(gameSession.canGoBack()) {
            goBack();
        }
	}

	// Grants super fishes when the player comes back on the next calendar day
	private boolean awardDailyBonus()
	{
		boolean awarded = false;
		if (getClass() != Jogo.class)
		{
			GameDataManager gameDataManager = ((RacingPenguinApplication) getApplication()).getGameDataManager();
			long lastSessionTime = gameDataManager.getLastTimePlayed();
			long now = NtpClock.now().getTime();
			gameDataManager.setLastTimePlayed(now);
			long dayTime = 1000 * 60 * 60 * 24;
			// Counts whole 86,400,000 ms periods between the two timestamps rather than elapsed
			// time. For example, a last play at 23:00 of period 100 and now at 01:00 of period 101
			// gives days = 1, although only two hours passed. The stored time has already been
			// overwritten above, on every non-Jogo resume.
			int days = (int) ((now / dayTime) - (lastSessionTime / dayTime));
			if (days == 1)
			{
				int daysConsecutive = gameDataManager.getDaysPlayedConsecutive() + 1;
				// Streak example: a stored streak of 2 becomes 3 and grants 4 super fishes. When
				// days is 0 nothing changes, and a gap of two or more periods resets the streak to
				// 0.
				int superFishesWon = daysConsecutive + 1;
				gameDataManager.setSuperFishesGained(gameDataManager.getSuperFishesGained() + superFishesWon);
				gameDataManager.setDaysPlayedConsecutive(daysConsecutive);

				GenericDialog tempDialog = new GenericDialog(this,
						"Congratulations! You just won " + superFishesWon + " super fishes! Come back tomorrow for an even bigger prize.", "OK", null);

				tempDialog.show();
				awarded = daysConsecutive > 0;
			}
			else if (days > 1) {
				gameDataManager.setDaysPlayedConsecutive(0);
			}
		}

		return awarded;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setLeavingApp(boolean leavingApp) {
		this.leavingApp = leavingApp;
	}
}
