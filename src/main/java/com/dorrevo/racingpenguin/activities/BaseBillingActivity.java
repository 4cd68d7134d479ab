/*
 * Keeps the game's in-app store in step with the billing service for a screen activity: onCreate
 * registers the product ids and creates billingHelper, and billingListener reacts to setup,
 * refresh, purchase and consume events. A refresh re-applies owned penguins and the no-ads flag
 * through showOfferDialog, and consumes any currency purchases still held one at a time. A
 * finished purchase either marks a penguin owned or grants fish or stars and then consumes that
 * sku. Subclasses supply the penguin and currency rewards through setPenguinOwned, addFishes and
 * addStars, and may override openShopWithOffer.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.dorrevo.billing.BillingListener;
import com.dorrevo.billing.BillingManager;
import com.dorrevo.billing.PurchaseRecord;
import com.dorrevo.racingpenguin.AnalyticsTracker;
import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.achievements.AchievementGroup;
import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.free.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

 public abstract class BaseBillingActivity extends BaseScreenActivity {
	 
	// used for communicating with in app billing API
	protected BillingManager billingHelper;
	
	// used for storing and retrieving the user penguin purchases
	protected GameDataManager profile;
	/**
	 * Sku that a subclass wants bought once billing is usable; onRefreshed launches it after a
	 * successful refresh and then clears it.
	 */
	protected String pendingProductId;
	private final String logTag = "BaseBilling";
	
	protected AchievementManager achievementManager;
	protected AnalyticsTracker shop;
	
	/**
	 * Static, so the flag is shared by every subclass instance; it is set from a Timer thread,
	 * which is why its accessors are synchronized.
	 */
	protected static boolean purchasePending = false;

	// ==============================================================================================
	// LIFE CYCLE
	// ==============================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profile = ((RacingPenguinApplication) getApplicationContext()).getGameDataManager();
		shop = ((RacingPenguinApplication) getApplicationContext()).getAnalyticsTracker();

		// Setting up store items details

		List<String> products = new LinkedList<String>();
		// Every id that purchases are reported against must be in this list: six currency packs,
		// the no-ads item and thirteen penguin ids read from string resources.
		products.add("com.dorrevo.racingpenguin.free.3fishes");
		products.add("com.dorrevo.racingpenguin.free.15fishes");
		products.add("com.dorrevo.racingpenguin.free.50fishes");
		products.add("com.dorrevo.racingpenguin.free.1star");
		products.add("com.dorrevo.racingpenguin.free.5stars");
		products.add("com.dorrevo.racingpenguin.free.30stars");
		products.add("com.dorrevo.racingpenguin.free.noads");
		products.add(getString(R.string.Shop_Item_PenguinKidsID));
		products.add(getString(R.string.Shop_Item_PenguinBearID));
		products.add(getString(R.string.Shop_Item_PenguinElvisID));
		products.add(getString(R.string.Shop_Item_PenguinFireFighterID));
		products.add(getString(R.string.Shop_Item_PenguinGirlID));
		products.add(getString(R.string.Shop_Item_PenguinMagicID));
		products.add(getString(R.string.Shop_Item_PenguinNinjaID));
		products.add(getString(R.string.Shop_Item_PenguinPunkID));
		products.add(getString(R.string.Shop_Item_PenguinSoldierID));
		products.add(getString(R.string.Shop_Item_PenguinSpaceID));
		products.add(getString(R.string.Shop_Item_PenguinSuperID));
		products.add(getString(R.string.Shop_Item_PenguinVikingID));
		products.add(getString(R.string.Shop_Item_PenguinZombieID));
		
		achievementManager = AchievementManager.getInstance(this);
		
		String playStorePublicKey = "YOUR_PLAY_STORE_PUBLIC_KEY";
		billingHelper = BillingManager.create(this, playStorePublicKey, products, billingListener, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only once setup has finished; before that, onSetupResult starts the first
		// refresh.
		if (billingHelper.isReady()) {
			billingHelper.refresh();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every caller in this class passes 1 for pennies, so the timer is always scheduled from here.
	 */
	public final void onItemPurchased(String sku, int pennies) {
		if (pennies > 0) {
			// Runs once, 60000 ms (one minute) later, on the Timer's own thread, not on the UI
			// thread.
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					setPurchasePending(true);
				}
			}, 60000);
		}
		// Re-applies every owned item right away, without waiting for the timer.
		showOfferDialog();
	}

	/**
	 * Re-applies purchases from billingHelper: for example, an inventory of the bear sku plus the
	 * 3-fish pack marks BEAR owned without animation and unlocks no-ads, while the fish pack
	 * matches no branch and changes nothing.
	 */
	public void showOfferDialog() {
		Log.d(logTag, "updateMinhasCompras: ");
		List<PurchaseRecord> inventory = this.billingHelper.getPurchases();
		for(int i = 0; i < inventory.size(); i++) {
			String productInfo = inventory.get(i).getSku();
			Log.d(logTag, "productInfo: " + productInfo);
			// Starts true, so a penguin sku or the no-ads sku unlocks no-ads; only the final else
			// turns it off.
			boolean changeAds = true;
			if(productInfo.equals(getString(R.string.Shop_Item_PenguinBearID))){
				this.setPenguinOwned(Penguin.PenguinType.BEAR, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinElvisID))){
				this.setPenguinOwned(Penguin.PenguinType.ELVIS, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinFireFighterID))){
				this.setPenguinOwned(Penguin.PenguinType.FIREFIGHTER, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinGirlID))){
				this.setPenguinOwned(Penguin.PenguinType.GIRL, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinKidsID))){
				this.setPenguinOwned(Penguin.PenguinType.KIDS, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinMagicID))){
				this.setPenguinOwned(Penguin.PenguinType.MAGIC, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinNinjaID))){
				this.setPenguinOwned(Penguin.PenguinType.NINJA, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinPunkID))){
				this.setPenguinOwned(Penguin.PenguinType.PUNK, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinSoldierID))){
				this.setPenguinOwned(Penguin.PenguinType.SOLDIER, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinSpaceID))){
				this.setPenguinOwned(Penguin.PenguinType.SPACE, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinSuperID))){
				this.setPenguinOwned(Penguin.PenguinType.SUPER, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinVikingID))){
				this.setPenguinOwned(Penguin.PenguinType.VIKING, false);
			}
			else if(productInfo.equals(getString(R.string.Shop_Item_PenguinZombieID))){
				this.setPenguinOwned(Penguin.PenguinType.ZOMBIE, false);
			}
			else if(productInfo.equals("com.dorrevo.racingpenguin.free.noads")){
			}
			else{
				changeAds = false;
			}
			if(changeAds){
				profile.unlockNoAds();
			}
		}
	}

	/**
	 * playAnimation is false when restoring purchases and true right after a new purchase
	 * succeeds.
	 */
	protected abstract void setPenguinOwned(Penguin.PenguinType penguinType, boolean playAnimation);
	
	protected void openShopWithOffer(String sku) {
		// Hook for subclasses; does nothing by default
	}

	/**
	 * Needs a ready billingHelper; otherwise the user gets a dialog and no purchase starts.
	 */
	protected void startPurchase(String sku) {
		if (billingHelper != null && billingHelper.isReady()) {
			billingHelper.launchPurchase(sku, this);
		} else {
			// alert user that billing is not ready
			
			new GenericDialog(BaseBillingActivity.this,
					getResources().getString(R.string.Shop_BillingUnavailable),
					getString(R.string.Account_Button_Label_OK), null).show();
		}
	}

	protected void showMessage(Context activity, String msg) {		
		// Dialog errors are only logged, so a failure to show a message never reaches the billing
		// callbacks.
		try {
			new GenericDialog(activity,
					msg,
					"Ok",
					null).show();
		} catch (Exception e) {
			Log.e(logTag, "Error while showing dialog");
		}
	}

	/**
	 * Has no effect of its own; it only starts a refresh, and onRefreshed handles the result.
	 */
	protected void awardDailyBonus() {
		if (billingHelper != null) {
			billingHelper.refresh();
		}
	}

	protected abstract void addFishes(int num);

	protected abstract void addStars(int num);

	private BillingListener billingListener = new BillingListener() {

		// Currency skus still owned and waiting to be consumed; the head of the list is always the
		// next one consumed.
		private List<String> pendingProductIds = new ArrayList<String>();

		@Override
		public void onReady(boolean success) {
	
		}

		// called when refreshing is complete
		@Override
		public void onRefreshed(boolean success) {
	
			if (success && billingHelper != null) {
				// Rebuilt from scratch on each refresh, so repeated refreshes do not queue
				// duplicates.
				pendingProductIds.clear();
				List<PurchaseRecord> purchases = billingHelper.getPurchases();
				for (int i = 0; i < purchases.size(); i++) {
					String productId = purchases.get(i).getSku();
					if (isCurrencyProduct(productId)) {
						pendingProductIds.add(productId);
					}
				}
				if (pendingProductIds.size() > 0) {
					// Consumes only the first sku; onPurchaseChecked carries on with the next one.
					billingHelper.consume(pendingProductIds.get(0));
				}
				
				// Skips dialog and inventory work when the activity is closing.
				if (!isFinishing()) {
					showOfferDialog();
				}

				// Launches the deferred purchase before clearing it.
				if (pendingProductId != null) {
					startPurchase(pendingProductId);
					pendingProductId = null;
				}
			} else {
				// Any failed refresh, or a missing billingHelper, gives an unavailable message
				// unless the activity is closing.
				if (!isFinishing()) {
					showMessage(BaseBillingActivity.this, 
						getString(R.string.Shop_BillingUnavailable));
				}
			}
		}

		@Override
		public void onPurchaseChecked(String sku, boolean valid) {
			// continue consuming the pending currency purchases
			if (valid && pendingProductIds.size() > 0 && billingHelper != null) {
				// Called when a check comes back valid, which moves the consume chain on to the
				// next pending currency sku.
				billingHelper.consume(pendingProductIds.get(0));
			}
		}

		@Override
		public void onConsumed(String sku) {
			// Removing the sku keeps the chain in onPurchaseChecked from consuming it again.
			pendingProductIds.remove(sku);
			AchievementGroup achievementGroup = null;
			String achievementId = achievementManager.getGroupIdForShopItem(sku);
			if (achievementId != null) {
				achievementGroup = achievementManager.getGroupById(achievementId);
			}
			// The unlock is skipped only when the sku maps to an achievement group that is already
			// completed; no mapping or no group means the unlock runs.
			if (achievementGroup == null || !achievementGroup.isCompleted()) {
				profile.unlockPenguin(Penguin.PenguinType.fromId(sku));
			}
		}

		@Override
		public void onConsumeFailed(String sku) {
			// Same handling as onConsumed, so a failed consume still leaves the queue and runs the
			// same unlock rule.
			pendingProductIds.remove(sku);
			AchievementGroup achievementGroup = null;
			String achievementId = achievementManager.getGroupIdForShopItem(sku);
			if (achievementId != null) {
				achievementGroup = achievementManager.getGroupById(achievementId);
			}
			if (achievementGroup == null || !achievementGroup.isCompleted()) {
				profile.unlockPenguin(Penguin.PenguinType.fromId(sku));
			}
		}

		@Override
		public void onPurchaseResult(String sku, PurchaseResult result) {
			
			// A successful purchase is still treated as a failure when the activity is closing, so
			// no reward code runs then.
			if (!result.equals(BillingListener.PurchaseResult.SUCCESS) || isFinishing()) {

				// When closing, nothing is shown; otherwise the shop reopens for that sku and a
				// failure message appears.
				if(!isFinishing()) {
					openShopWithOffer(sku);
					showMessage(BaseBillingActivity.this,
							getString(R.string.Shop_PurchaseFailed));
				}
			} else {
				// Penguin skus are checked first; any sku that is neither a penguin nor currency
				// gets no reward here but still reaches onItemPurchased.
				Penguin.PenguinType pt = Penguin.PenguinType.fromId(sku);
				if (pt != null) {

					setPenguinOwned(pt, true);
					
				} else if (isCurrencyProduct(sku)) {
					if (billingHelper != null) {
						// Grants before consuming, so the reward is given even if the consume
						// later fails.
						grantProduct(sku);
						billingHelper.consume(sku);
					}
				}

				// The amount 1 is above zero, which schedules the pending flag and re-applies
				// inventory.
				onItemPurchased(sku, 1);
			}
		}

		@Override
		public void onSetupResult(boolean success) {
	
			// A successful setup leads straight to the first refresh; failure is only reported to
			// analytics.
			if (billingHelper != null && success) {
				billingHelper.refresh();
			} else {
				shop.trackBillingUnavailable();
			}
		}

		@Override
		public void onError(Exception e) {
		}
	};

	/**
	 * Maps each currency sku to its amount: 3, 15 or 50 fish and 1, 5 or 30 stars, and each of
	 * these also unlocks no-ads.
	 */
	protected void grantProduct(String sku) {
		// A null sku is ignored here, unlike isCurrencyProduct, which calls equals on it.
		if (sku != null) {
			boolean changeAds = true;
			if (sku.equals("com.dorrevo.racingpenguin.free.3fishes")) {
				addFishes(3);
			} else if (sku.equals("com.dorrevo.racingpenguin.free.15fishes")) {
				addFishes(15);
			} else if (sku.equals("com.dorrevo.racingpenguin.free.50fishes")) {
				addFishes(50);
			}
				else if (sku.equals("com.dorrevo.racingpenguin.free.1star")) {
					addStars(1);
				} else if (sku.equals("com.dorrevo.racingpenguin.free.5stars")) {
					addStars(5);
				} else if (sku.equals("com.dorrevo.racingpenguin.free.30stars")) {
					addStars(30);
				} else {
					// Any other sku, penguins included, grants nothing and leaves the no-ads state
					// unchanged.
					changeAds = false;
				}
			if(changeAds){
				profile.unlockNoAds();
			}
		}
	}

	protected boolean isCurrencyProduct(String sku) {
	
		// Exactly the six fish and star packs count; the no-ads item and penguin ids return false.
		return sku.equals("com.dorrevo.racingpenguin.free.3fishes")
				|| sku.equals("com.dorrevo.racingpenguin.free.15fishes")
				|| sku.equals("com.dorrevo.racingpenguin.free.50fishes")
				|| sku.equals("com.dorrevo.racingpenguin.free.1star")
				|| sku.equals("com.dorrevo.racingpenguin.free.5stars")
				|| sku.equals("com.dorrevo.racingpenguin.free.30stars");
	}

	/**
	 * The reverse of the resource lookups in showOfferDialog; types not listed here fall to the
	 * default branch.
	 */
	protected String getProductId(Penguin.PenguinType type) {
		Resources r = getResources();
		switch (type) {
		case BEAR:
			return r.getString(R.string.Shop_Item_PenguinBearID);
		case ELVIS:
			return r.getString(R.string.Shop_Item_PenguinElvisID);
		case FIREFIGHTER:
			return r.getString(R.string.Shop_Item_PenguinFireFighterID);
		case GIRL:
			return r.getString(R.string.Shop_Item_PenguinGirlID);
		case KIDS:
			return r.getString(R.string.Shop_Item_PenguinKidsID);
		case MAGIC:
			return r.getString(R.string.Shop_Item_PenguinMagicID);
		case NINJA:
			return r.getString(R.string.Shop_Item_PenguinNinjaID);
		case PUNK:
			return r.getString(R.string.Shop_Item_PenguinPunkID);
		case SOLDIER:
			return r.getString(R.string.Shop_Item_PenguinSoldierID);
		case SPACE:
			return r.getString(R.string.Shop_Item_PenguinSpaceID);
		case SUPER:
			return r.getString(R.string.Shop_Item_PenguinSuperID);
		case VIKING:
			return r.getString(R.string.Shop_Item_PenguinVikingID);
		case ZOMBIE:
			return r.getString(R.string.Shop_Item_PenguinZombieID);
		default:
			return "";
		}
	}
	
	/**
	 * Written by the Timer thread in onItemPurchased and read from other threads, so both sides
	 * lock on the class.
	 */
	public static synchronized void setPurchasePending(boolean purchasePend) {
		purchasePending = purchasePend;
	}
	
	public static synchronized boolean isPurchasePending() {
		return purchasePending;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to billingHelper after the base class, since launchPurchase was
		// given this activity.
		billingHelper.onActivityResult(requestCode, resultCode, data);
	}
}
