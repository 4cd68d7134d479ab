/*
 * Shows the screen after a lost race. It reads the world and phase from the intent, falling back
 * to the static selections, logs the failure, shows the cleared percentage and a recommended
 * penguin, and offers retry, level menu and shop buttons. Each start runs a file-backed counter
 * scheme that may pop an upsell dialog leading to the shop. Buying the recommended penguin through
 * the billing base class ends in setPenguinOwned, which unlocks and selects it and starts the next
 * try. Levels start through an interstitial screen when the feature flag allows, otherwise
 * directly in the game activity.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.eldatec.libs.ads.banner.BannerContainerView;
import com.dorrevo.game.audio.SoundManager;
import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.Penguin.PenguinType;
import com.dorrevo.racingpenguin.PenguinRecommender;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.views.RecommendedPenguinView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.Random;

public class LevelFailedActivity extends BaseBillingActivity {
	
	private GameDataManager		inventory;
	private SoundManager		soundManager;
	private int					phaseNumber;
	private int					worldNumber;
	private BannerContainerView	adContainer;
	private RecommendedPenguinView recommendedView;
	/**
	 * Set when a recommended-penguin purchase starts and cleared when it is granted or redirected;
	 * while it is non-null, further taps on the recommendation are ignored.
	 */
	private PenguinType         recommendedType;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_failed);
		
		super.disableAutoResume();

		// Missing extras fall back to the static selections made on the level and world screens.
		this.phaseNumber = getIntent().getIntExtra("com.dorrevo.bikerace.PhaseSelected", LevelsActivity.selectedLevel);
		this.worldNumber = getIntent().getIntExtra("com.dorrevo.bikerace.WorldSelected", WorldsActivity.selectedWorld);
		((RacingPenguinApplication)getApplication()).getAnalytics().trackLevelFailed(this.worldNumber, this.phaseNumber);
		this.soundManager = ((RacingPenguinApplication) getApplication()).getSoundManager();
        
		this.inventory = ((RacingPenguinApplication)getApplicationContext()).getGameDataManager();
        
        findViewById(R.id.failed_btn_retry).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Retry always asks for one try beyond the game's static counter.
				startLevel(Jogo.tryNumber + 1, LevelFailedActivity.this.phaseNumber, LevelFailedActivity.this.worldNumber);
			}
		});
        
        findViewById(R.id.failed_btn_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				openLevels();
			}
		});
        
        findViewById(R.id.failed_btn_shop).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				openShop();
			}
		});
        
        this.adContainer = (BannerContainerView) findViewById(R.id.failed_ad_container);
        FeatureFlags.setupBanner(this, adContainer);
        FeatureFlags.setBannerEnabled(true);
        
        TextView tv = (TextView) findViewById(R.id.text_cleared);
		float clearedPercentage = getIntent().getFloatExtra("cleared", 0);
		// A failed run is capped at 99; for example, 100 becomes "You've cleared\n99% of level 3"
		// when the phase is 3.
		if(clearedPercentage >= 100) {
			clearedPercentage = 99;
		}
		String text = String.format("You've cleared\n%.0f%% of level %d", clearedPercentage, this.phaseNumber);
		tv.setText(text);
		tv.setTypeface(Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf"));

		this.recommendedView = (RecommendedPenguinView) findViewById(R.id.level_failed_recommended);
		showRecommendedPenguin();
	}

	
	private final RecommendedPenguinView.OnPenguinSelectedListener recommendListener = new RecommendedPenguinView.OnPenguinSelectedListener() {
		@Override
		public void onSelected(PenguinType penguin) {
			// Starts a purchase only while none is pending, then remembers the type so
			// setPenguinOwned can recognise the grant.
			if(recommendedType == null) {
				startPurchase(getProductId(penguin));
				recommendedType = penguin;
			}
		}
	};
	
	/**
	 * Keeps five counters in a private file across starts, raises three of them, and picks at most
	 * one product (0 to 5) by the first rule that matches. It shows a dialog whose accept button
	 * opens the shop with that product's id, then writes the counters back.
	 */
	void showRewardOffer(Context context) {
		
		// The race counts the fishes used in the save data.
		int fishesSpent = inventory.getFishesUsed();
		
		int try_number = 0;
		int offer_presented = 0;
		int long_time_number = 0;
		int player_has_all_fishes = 0;
		int three_fishes_presented = 0;
		

		FileInputStream fis;
		ObjectInputStream ois;
		
		// If the file is missing or unreadable, the array keeps five zeros, so the counters start
		// from 0.
		int storedInts[] = new int[5];
		try {
			fis = openFileInput("offerproduct.txt");
			ois = new ObjectInputStream(fis);
			storedInts = (int []) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	
		try_number = storedInts[0];
		offer_presented = storedInts[1];
		long_time_number = storedInts[2];
		player_has_all_fishes = storedInts[3];
		three_fishes_presented = storedInts[4];
		
		boolean showOffer = false;
		int offerProduct = 0;
		try_number++;
		player_has_all_fishes++;
		offer_presented++;
		// The rules are checked in order and the thresholds match only on exact counts; for
		// example, a stored 4 becomes 5 and offers product 1 if the super penguin is still locked.
		if (try_number == 5 && inventory.isPenguinLocked(PenguinType.SUPER))
		{
			showOffer = true;
			offerProduct = 1;
		}
		else if (try_number == 11 && inventory.isPenguinLocked(PenguinType.KIDS))
		{
			showOffer = true;
			offerProduct = 0;
		}
		else if (try_number == 22 && inventory.isPenguinLocked(PenguinType.GIRL))
		{
			showOffer = true;
			offerProduct = 2;
		}
		else if (fishesSpent == 3 && three_fishes_presented == 0)
		{
			// Stored as 1 and persisted, so the out-of-fish offer comes up at most once per save
			// file.
			three_fishes_presented = 1;
			showOffer = true;
			offerProduct = 3;
		}
		else if (player_has_all_fishes == 0 || (try_number % 33 == 0) || offer_presented == 5 || player_has_all_fishes == 0)
		{
			// Up to three draws; a draw of 4 advances the counter, three 4s in a row give product 5
			showOffer = true;
			// Each draw is 0 to 4; for example, draws 4, 4, 4 give product 5 and raise
			// long_time_number by 2, while draws 4, 1 give product 1.
			offerProduct = randomIndex(long_time_number);
			if (offerProduct == 4)
			{
				long_time_number++;
				offerProduct = randomIndex(long_time_number);
				if (offerProduct == 4)
				{
					long_time_number++;
					offerProduct = randomIndex(long_time_number);
					if (offerProduct == 4)
					{
						offerProduct = 5;
					}
				}
			}
		}
		
		// Every product number from 0 to 5 replaces these before the dialog is built.
		String offerTitle = "hi";
		String offerDesc = "hi";
		
		if (showOffer)
		{
			if (offerProduct == 0)
			{
				offerTitle = "Unlock Kids Mode!";
				offerDesc = "Get rid of the bear and make flying easier!";
			}
			else if (offerProduct == 1)
			{
				offerTitle = "Unlock Super Penguin!";
				offerDesc = "Do you want to fly higher faster and have more control?";
			}
			else if (offerProduct == 2)
			{
				offerTitle = "Unlock Penguinette!";
				offerDesc = "Control Penguin Girl";
			}
			else if (offerProduct == 3 )
			{
				offerTitle = "You ran out of fish!";
				offerDesc = "Seems like you could use some fishes to give your penguin 3 super boosts whenerver you need.";
			}
			else if (offerProduct == 4 )
			{
				offerTitle = "Get Some Fishes!";
				offerDesc = "Seems like you could use some fishes to give your penguin 15 super boosts whenerver you need.";
			}
			else if (offerProduct == 5 )
			{
				offerTitle = "Get 50 Super Fish!";
				offerDesc = "Seems like you could use some fishes to give your penguin 50 super boosts whenerver you need.";
			}
			
			// Copied into a final local so the anonymous callback can capture it.
			final int chosen = offerProduct;
			GenericDialog dialog = new GenericDialog(context, offerTitle+"\n"+offerDesc, "Get it!", "No, thanks", new GenericDialog.ButtonCallback() {	
				@Override
				public void onButtonClicked() {
					Intent intent = new Intent(LevelFailedActivity.this, Shop.class);
					intent.putExtra("com.dorrevo.racingpenguin.offerid", productIdFor(chosen));
					startActivityAndFinish(intent);
				}
			}, null);
			dialog.show();
			
			showOffer = false;
		}
		
		// The counters are written back whether or not an offer was shown.
		storedInts[0] = try_number;
		storedInts[1] = offer_presented;
		storedInts[2] = long_time_number;
		storedInts[3] = player_has_all_fishes;
		storedInts[4] = three_fishes_presented;
		
		FileOutputStream fos;
		ObjectOutputStream oos;
		try {
			// MODE_PRIVATE replaces the whole file with the new five-element array.
			fos = openFileOutput("offerproduct.txt", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(storedInts);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	int randomIndex(int cnt)
	{
		return new Random().nextInt(5);
	}
	
	String productIdFor(int offerProduct) {
		// Numbers 0 to 2 map to the kids, super and girl penguin ids from the billing base, and 3
		// to 5 map to the 3-, 15- and 50-fish packs; any other number falls back to the 3-fish
		// pack.
		String p1 = getProductId(PenguinType.KIDS);
		String p2 = getProductId(PenguinType.SUPER);
		String p3 = getProductId(PenguinType.GIRL);
		String p4 = "com.dorrevo.racingpenguin.free.3fishes";
		String p5 = "com.dorrevo.racingpenguin.free.15fishes";
		String p6 = "com.dorrevo.racingpenguin.free.50fishes";
		
		return (offerProduct == 0 ? p1 : 
			offerProduct == 1 ? p2 : 
				offerProduct == 2 ? p3 : 
					offerProduct == 3 ? p4 : 
						offerProduct == 4 ? p5 : 
							offerProduct == 5 ? p6 : p4);
	}

	
    @Override
    public void onPause() {
        super.onPause();
		FeatureFlags.pauseBanner();
    }
	
	@Override
	public void onStart() {
		super.onStart();
		this.soundManager.loadGameOverMusic();
		// Runs on every start, including a return after onRestart, so the counters advance per
		// start rather than strictly per failed race.
		showRewardOffer(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FeatureFlags.resumeBanner();
		this.soundManager.playGameOverMusicOnce();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		this.soundManager.stopGameOverMusic();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void openLevels() {
		startActivityAndFinish(new Intent(this, LevelsActivity.class));
	}	
	
	private void openShop() {
        final Intent intent = new Intent(this, Shop.class);
        // Unlike the menu screen, this passes the game activity class as the shop's previous
        // screen.
        intent.putExtra("com.dorrevo.racingpenguin.previous", Jogo.class);
        startActivityAndFinish(intent);
	}

	@Override
	protected void goBack() {
		openLevels();
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.failed_root);
	}

	@Override
	protected void addStars(int amount){}
	
	@Override
	protected void setPenguinOwned(PenguinType penguin, boolean owned) {
		if(this.inventory != null) {
			if(this.inventory.isPenguinLocked(penguin)) {
				this.inventory.unlockPenguin(penguin);
			}

			if(penguin != null && penguin.equals(this.recommendedType)) {
				this.inventory.selectPenguin(penguin);
				new GenericDialog(this, getString(R.string.Shop_PurchaseSuccessful), "Ok", null).show();				
			}
		}

		if(this.recommendedView != null) {
			// Marks the penguin purchased in the view even when inventory is unavailable.
			this.recommendedView.setPurchased(penguin);
		}

		if(penguin != null && penguin.equals(this.recommendedType)) {
			// Cleared so that the owned purchases re-applied after this grant start no second level.
			this.recommendedType = null;
			startLevel(Jogo.tryNumber + 1, this.phaseNumber, this.worldNumber);
		}
	}
	
	@Override
	protected void addFishes(int amount){}

	private void startLevel(int try_num, int phaseNumber, int worldNumber) {
		boolean isInterstitialEnabled = false;
		try {
			// Any exception from the flag lookup is treated as disabled.
			isInterstitialEnabled = FeatureFlags.isInterstitialEnabled();
		} catch (final Exception e) {}

		if (isInterstitialEnabled) {
			openInterstitial(try_num, phaseNumber, worldNumber);
		} else {
			final Intent intent = new Intent(this, Jogo.class);
			intent.putExtra("com.dorrevo.bikerace.TryNumber", Jogo.tryNumber + 1);
			intent.putExtra("com.dorrevo.bikerace.PhaseSelected", phaseNumber);
			intent.putExtra("com.dorrevo.bikerace.WorldSelected", worldNumber);
			startActivityAndFinish(intent);
		}

		((RacingPenguinApplication) this.getApplication()).getSoundManager().stopMusic();
	}
	
	private void showRecommendedPenguin() {
		PenguinType recommended = PenguinRecommender.getInstance().getRecommendedPenguin();
		// With no recommendation or no view, the layout's own visibility for the view is left
		// unchanged.
		if(recommended == null || this.recommendedView == null) {
			return;
		}

		this.recommendedView.bind(recommended, this.recommendListener);
		this.recommendedView.setVisibility(View.VISIBLE);
		Animation popBackTransition = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);
		this.recommendedView.startAnimation(popBackTransition);
	}

	@Override
	protected void openShopWithOffer(String productId) {
		// Only clears the pending recommendation, so the listener will accept a new tap.
		this.recommendedType = null;
	}

	private void openInterstitial(final int tryNumber, final int phaseNumber, final int worldNumber) {
		Intent intent = new Intent();
		intent.setClass(LevelFailedActivity.this, InterstitialActivity.class);
		intent.putExtra("com.dorrevo.bikerace.WorldSelected", worldNumber);
		intent.putExtra("com.dorrevo.bikerace.PhaseSelected", phaseNumber);
		intent.putExtra("com.topfreegame.bikerace.IsMultiplayer", false);
		// The creation time is sent in epoch milliseconds; unlike the direct path, this activity
		// is not finished here.
		intent.putExtra("com.dorrevo.bikerace.IntentCreationTime", new Date().getTime());
		intent.putExtra("com.dorrevo.bikerace.TryNumber", tryNumber);
		LevelFailedActivity.this.startActivityWithTransition(intent, R.anim.fade_in, R.anim.fade_out);
	}
}
