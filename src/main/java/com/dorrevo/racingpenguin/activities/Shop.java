/*
 * The activity is a shop for penguins, fish packs, star packs and a no-ads offer. It starts
 * purchases through the inherited billing flow and writes the results back into the item views.
 * onCreate wires the buttons and reads intent extras that can queue a pending product, scroll to a
 * penguin or select one. onResume reloads a small int array from private storage, registers with
 * the achievement manager and rebuilds every penguin item. Billing callbacks (setPenguinOwned,
 * addFishes, addStars) and the achievement callback onGroupCompleted update the profile and then
 * refresh the views. The previous activity class travels in the intent and in saved state, so the
 * back buttons can return to it.
 */
package com.dorrevo.racingpenguin.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.achievements.Achievement;
import com.dorrevo.racingpenguin.achievements.AchievementGroup;
import com.dorrevo.racingpenguin.achievements.AchievementGroupListener;
import com.dorrevo.racingpenguin.achievements.AchievementListener;
import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.achievements.AchievementDisplay;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.b.PenguinUnlockDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.views.AchievementNotificationView;
import com.dorrevo.racingpenguin.views.ShopItemConsumableView;
import com.dorrevo.racingpenguin.views.ShopItemView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

public class Shop extends BaseBillingActivity
		implements AchievementGroupListener, AchievementDisplay {

	/**
	 * Dialog ids are the ordinals of these constants. Reordering them changes the ids that
	 * showDialog, removeDialog and onCreateDialog compare.
	 */
	private enum DialogsAvailable {
		BIKE_UNLOCK, BILLING_UNAVAILABLE
	};

	/**
	 * Five-slot array that is serialized to a private file on pause and read back on resume.
	 * Within this class only slots 3 and 4 are written.
	 */
	private int[] purchaseStates = new int[5];

	/**
	 * Set just before showDialog because onCreateDialog reads it and returns null while it is
	 * still null.
	 */
	private AchievementGroup pendingAchievementGroup = null;
	/**
	 * Class to return to on back. When it is null, returnToPrevious falls back to WorldsActivity.
	 */
	private Class<?> previousActivity = null;
	/**
	 * Kept as fields so billing callbacks can update the counters. addFishes and addStars
	 * null-check them before use.
	 */
	private ShopItemConsumableView fishView;
	private ShopItemConsumableView starsView;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
	 *            null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A recreated activity takes the previous class from saved state. A fresh start needs the
		// intent extras to exist, because getExtras() is dereferenced directly.
		if (savedInstanceState != null) {
			this.previousActivity = (Class<?>) savedInstanceState
					.get("com.dorrevo.racingpenguin.previous");
		} else {
			this.previousActivity = (Class<?>) this.getIntent().getExtras()
					.get("com.dorrevo.racingpenguin.previous");
		}

		// Both layouts must provide every view id looked up below, or the later casts and calls
		// fail.
		if (((RacingPenguinApplication) this.getApplication()).getAppConfig(false)
				.isInvertedShopEnabled()) {
			setContentView(R.layout.shop_inverted);
		} else {
			setContentView(R.layout.shop);
		}

		this.fishView = (ShopItemConsumableView) findViewById(R.id.Shop_Item_SuperFish);
		// The three listeners start the 3, 15 and 50 fish products, in the order the view takes
		// them.
		this.fishView.setBuyListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shop.this
						.startPurchase("com.dorrevo.racingpenguin.free.3fishes");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shop.this
						.startPurchase("com.dorrevo.racingpenguin.free.15fishes");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shop.this
						.startPurchase("com.dorrevo.racingpenguin.free.50fishes");
			}
		});

		// The extra button stays visible only when the session has an extra offer. Its listener
		// casts the clicked view's context to BaseActivity.
		if (this.gameSession.isExtraOfferAvailable()) {
			this.fishView.setExtraListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Shop.this.gameSession.openExtraOffer(
							(BaseActivity) v.getContext());
				}
			});
		} else {
			this.fishView.hideExtraButton();
		}

		this.starsView = (ShopItemConsumableView) findViewById(R.id.Shop_Item_Stars);
		this.starsView.setBuyListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shop.this.startPurchase("com.dorrevo.racingpenguin.free.1star");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shop.this.startPurchase("com.dorrevo.racingpenguin.free.5stars");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shop.this
						.startPurchase("com.dorrevo.racingpenguin.free.30stars");
			}
		});

		// The stars item has no extra offer, so its extra button is hidden without any condition.
		this.starsView.hideExtraButton();

		// Needs fishView and starsView assigned above; onResume runs it again.
		this.refreshPrices();

		String productIdParam = this.getIntent().getStringExtra(
				"com.dorrevo.racingpenguin.offerid");

		// A non-blank offer id becomes the pending product for the billing base class. If the id
		// also maps to a penguin type, the strip scrolls to that penguin first.
		if (productIdParam != null && productIdParam.trim().length() != 0) {
			final Penguin.PenguinType penguinType = Penguin.PenguinType
					.fromId(productIdParam);

			if (penguinType != null) {
				scrollToView(findItemView(penguinType));
			}

			this.pendingProductId = productIdParam;
		}

		// One listener is shared by both back buttons, so both take the same return path.
		View.OnClickListener onBackButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shop.this.returnToPrevious();
			}
		};

		this.findViewById(R.id.shop_btn_back).setOnClickListener(onBackButtonClick);
		this.findViewById(R.id.shop_btn_back2).setOnClickListener(onBackButtonClick);

		this.setupNoAdsSection();

		// This extra starts the no-ads purchase as soon as billing is ready. Slot 3 gets the same
		// value that the no-ads button sets.
		boolean scrollToNoAds = this.getIntent().getBooleanExtra("com.dorrevo.racingpenguin.shop.scroll_to_no_ads", false);
		if (scrollToNoAds) {
			this.pendingProductId = "com.dorrevo.racingpenguin.free.noads";
			this.purchaseStates[3] = -2;
		}

		// Center a penguin in particular
		Penguin.PenguinType centerAtPenguinType = Penguin.PenguinType.fromOrdinal(this.getIntent().getIntExtra("com.dorrevo.racingpenguin.centerat",
				Penguin.PenguinType.REGULAR.ordinal()));
		// REGULAR is the default when the extra is missing, so it means "no centering". Selection
		// is applied only to an unlocked penguin, and only when the select extra is true.
		if (centerAtPenguinType != Penguin.PenguinType.REGULAR) {
			scrollToView(findItemView(centerAtPenguinType));

			GameDataManager gameData = ((RacingPenguinApplication) getApplication()).getGameData();
			if (!gameData.isPenguinLocked(centerAtPenguinType)) {
				boolean select = this.getIntent().getBooleanExtra("com.dorrevo.raicngpenguin.select", false);
				if (select) {
					gameData.selectPenguin(centerAtPenguinType);
				}
			}
		}
	} // onCreate

	@Override
	protected void goBack() {
		// The system back path and the on-screen back buttons end in the same place.
		this.returnToPrevious();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Overwrites the file on every pause using Java serialization. A failed write is only
		// logged, so the last good file stays on disk.
		try {
			FileOutputStream fos = openFileOutput("offerproduct.txt", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(this.purchaseStates);
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Called after the activity has been stopped (onStop) and is later being
	 * restarted by the user.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Counters are re-read from the profile each time the activity returns to the foreground.
		this.refreshPrices();

		// On first run there is no file yet. The FileNotFoundException is caught and
		// purchaseStates keeps its current contents.
		try {
			FileInputStream fis = openFileInput("offerproduct.txt");
			ObjectInputStream is = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Only the descriptor for int[] is resolved. Any other class in the stream
					// raises InvalidClassException, which the IOException catch absorbs, leaving
					// the array unchanged.
					if (!int[].class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
			this.purchaseStates = (int[]) is.readObject();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Registering as listener and delegate routes group completions to onGroupCompleted and
		// achievement popups to showAchievement.
		AchievementManager achievementManager = AchievementManager.getInstance(this);
		achievementManager.addListener(this);
		achievementManager.setDelegate(this);

		this.syncStarAchievements();

		this.refreshShopItems();
	}

	/**
	 * Reports the star count of worlds 1 to 5 as progress of the matching all-stars achievement,
	 * with one call per world.
	 */
	private void syncStarAchievements() {
		GameDataManager gameData = ((RacingPenguinApplication) getApplication()).getGameData();
		AchievementManager achievementManager = AchievementManager.getInstance(this);

		achievementManager.reportProgress("AchievAllStarsAntarctic", gameData.getWorldStars(1));
		achievementManager.reportProgress("AchievAllStarsSahara", gameData.getWorldStars(2));
		achievementManager.reportProgress("AchievAllStarsRio", gameData.getWorldStars(3));
		achievementManager.reportProgress("AchievAllStarsRainbow", gameData.getWorldStars(4));
		achievementManager.reportProgress("AchievAllStarsHawaii", gameData.getWorldStars(5));
	}

	private void refreshShopItems() {
		// Both rebuilds are posted to the UI thread, so callers on any thread can use this method.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Shop.this.setupItemViews();
				Shop.this.setupNoAdsSection();
			}
		});
	}

	/**
	 * Each item gets its view id, penguin type and achievement group. The last four pass a null
	 * group, which skips the group and lock sync in updateItemView.
	 */
	private void setupItemViews() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AchievementManager achievementManager = AchievementManager.getInstance(Shop.this);

				Shop.this.setupItemView(R.id.Shop_Item_PenguinSoldier, Penguin.PenguinType.SOLDIER,
						achievementManager.getGroupById("AchievGroupPenguinSoldier"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinNinja, Penguin.PenguinType.NINJA,
						achievementManager.getGroupById("AchievGroupPenguinNinja"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinElvis, Penguin.PenguinType.ELVIS,
						achievementManager.getGroupById("AchievGroupPenguinElvis"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinZombie, Penguin.PenguinType.ZOMBIE,
						achievementManager.getGroupById("AchievGroupPenguinZombie"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinPunk, Penguin.PenguinType.PUNK,
						achievementManager.getGroupById("AchievGroupPenguinPunk"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinViking, Penguin.PenguinType.VIKING,
						achievementManager.getGroupById("AchievGroupPenguinViking"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinFireFighter, Penguin.PenguinType.FIREFIGHTER,
						achievementManager.getGroupById("AchievGroupPenguinFireFighter"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinBear, Penguin.PenguinType.BEAR,
						achievementManager.getGroupById("AchievGroupPenguinBear"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinSpace, Penguin.PenguinType.SPACE,
						achievementManager.getGroupById("AchievGroupPenguinSpace"));

				Shop.this.setupItemView(R.id.Shop_Item_PenguinKids, Penguin.PenguinType.KIDS, null);

				Shop.this.setupItemView(R.id.Shop_Item_PenguinSuper, Penguin.PenguinType.SUPER, null);

				Shop.this.setupItemView(R.id.Shop_Item_PenguinGirl, Penguin.PenguinType.GIRL, null);
				
				Shop.this.setupItemView(R.id.Shop_Item_PenguinMagic, Penguin.PenguinType.MAGIC, null);
			}
		});
	}

	private void setupItemView(int itemId, Penguin.PenguinType penguinType, AchievementGroup achievementGroup) {
		try {
			// If the view is missing or not a ShopItemView, the exception is reported below and
			// the remaining items still get configured.
			ShopItemView itemView = (ShopItemView) this.findViewById(itemId);

			if (MainConfig.isPurchaseEnabled()) {
				itemView.setPurchaseListener(new PurchaseListener(penguinType));
			}
			itemView.setSelectListener(new SelectListener(penguinType));

			this.updateItemView(itemId, penguinType, achievementGroup);

			// Runs after updateItemView so the unpurchasable flag is applied on top of the state
			// that update set.
			if (!MainConfig.isPurchaseEnabled()) {
				itemView.setPurchasable(false);
			}
		} catch (Exception ex) {
			// Exceptions are reported and swallowed. Errors are reported and then rethrown.
			if (MainConfig.isDebugBuild()) {
				ex.printStackTrace();
			}
			((RacingPenguinApplication) this.getApplication()).getErrorReporter().trackError(
					this.getClass().getName(), "setupItemView", ex);
		} catch (Error ae) {
			if (MainConfig.isDebugBuild()) {
				ae.printStackTrace();
			}
			((RacingPenguinApplication) this.getApplication()).getErrorReporter().trackError(
					this.getClass().getName(), "setupItemView", ae);

			throw ae;
		}
	}

	private void updateItemView(int itemId, Penguin.PenguinType penguinType, AchievementGroup achievementGroup) {
		try {
			final ShopItemView itemView = (ShopItemView) this.findViewById(itemId);
			ToggleButton selectItemButton = (ToggleButton) itemView.findViewById(R.id.ShopItem_SelectItem);

			AchievementManager achievementManager = AchievementManager.getInstance(this);
			GameDataManager gameData = ((RacingPenguinApplication) this.getApplication()).getGameData();

			// Keeps the group and the lock state in step. An unlocked penguin gets its group
			// enabled. A locked penguin whose group is already enabled stays locked (lockPenguin);
			// only a purchase or a completed group unlocks it.
			if (achievementGroup != null) {
				if (!gameData.isPenguinLocked(penguinType)) {
					// The penguin is unlocked, make sure its group is enabled
					if (!achievementGroup.isEnabled()) {
						achievementManager.setGroupEnabled(achievementGroup, true);
					}
				} else if (achievementGroup.isEnabled()) {
					gameData.lockPenguin(penguinType);
				}
			}
			// Lock state is read again after the sync, because lockPenguin may have just changed
			// it.
			boolean unlocked = !gameData.isPenguinLocked(penguinType);
			itemView.setItemPurchased(unlocked);
			// Only the currently selected penguin's toggle ends up checked.
			selectItemButton.setChecked(gameData.getSelectedPenguin() == penguinType);

			itemView.setAchievements(achievementGroup, unlocked);
			// Likes are cleared on every refresh, so the fan-page entry below is not added twice.
			itemView.clearLikes();

			// Link the Ninja Penguin to the fan page
			if (penguinType == Penguin.PenguinType.NINJA) {
				// The like is shown only while the page achievement still has pending entries.
				// openFanPage completes them, so the like disappears on the next refresh.
				int pendingPageAchievements = achievementManager.getPendingAchievements("AchievDorreVoPage").size();
				if (pendingPageAchievements > 0) {
					itemView.addLike("Sample Studio", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Shop.this.openFanPage();
						}
					});
				}
			}

			// With purchases disabled, a locked item cannot be clicked at all. Every other case
			// re-enables the item, undoing an earlier disable.
			if (!MainConfig.isPurchaseEnabled() && !unlocked) {
				itemView.containerView.setClickable(false);
				itemView.containerView.setEnabled(false);
			} else {
				itemView.containerView.setClickable(true);
				itemView.containerView.setEnabled(true);
			}
		} catch (Exception ex) {
			if (MainConfig.isDebugBuild()) {
				ex.printStackTrace();
			}
			((RacingPenguinApplication) this.getApplication()).getErrorReporter().trackError(
					this.getClass().getName(), "updateItemView", ex);
		} catch (Error ae) {
			if (MainConfig.isDebugBuild()) {
				ae.printStackTrace();
			}
			((RacingPenguinApplication) this.getApplication()).getErrorReporter().trackError(
					this.getClass().getName(), "updateItemView", ae);

			throw ae;
		}
	}

	/**
	 * The page achievement is completed right after the viewer activity starts, without waiting
	 * for the user to come back.
	 */
	private void openFanPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://www.facebook.com/pages/Sample-Studio/100000000000000"));
		this.startActivity(intent);

		AchievementManager.getInstance(this).completeAchievements("AchievDorreVoPage");
	}

	@Override
	public void onGroupCompleted(final AchievementGroup group) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlocks the penguin tied to the group and rebuilds the items. It then stores the
				// group and removes the cached dialog, so showDialog builds a fresh dialog for
				// this group instead of reusing the previous one.
				Shop.this.profile.unlockPenguin(AchievementManager.getPenguinType(group));
				Shop.this.refreshShopItems();
				Shop.this.pendingAchievementGroup = group;
				Shop.this.removeDialog(DialogsAvailable.BIKE_UNLOCK.ordinal());
				Shop.this.showDialog(DialogsAvailable.BIKE_UNLOCK
						.ordinal());
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id, or a missing pending group, yields null.
		if (id == DialogsAvailable.BIKE_UNLOCK.ordinal() && this.pendingAchievementGroup != null) {
			// "Use it" selects the won penguin and centres the shop on it.
			return new PenguinUnlockDialog(this, this.pendingAchievementGroup, new PenguinUnlockDialog.PenguinSelectListener() {
				@Override
				public void onPenguinSelected(Penguin.PenguinType penguinType) {
					Shop.this.profile.selectPenguin(penguinType);
					// Items are rebuilt so the select toggles reflect the new choice before
					// scrolling to it.
					Shop.this.setupItemViews();
					Shop.this.scrollToView(Shop.this.findItemView(penguinType));
				}
			});
		}
		return null;
	}

	@Override
	public void showAchievement(final Achievement achievement, final AchievementListener achievementListener) {
		// Posted to the UI thread because the notification is attached to the shop's root view.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AchievementNotificationView.show(Shop.this.findViewById(R.id.Shop_RootView), achievement, achievementListener);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// As in setupItemView, exceptions are only reported, while Errors are reported and
		// rethrown.
		try {
			super.onSaveInstanceState(outState);
			outState.putSerializable("com.dorrevo.racingpenguin.previous", this.previousActivity);
		} catch (Exception ex) {
			if (MainConfig.isDebugBuild()) {
				ex.printStackTrace();
			}

			((RacingPenguinApplication) this.getApplication()).getErrorReporter().trackError(getClass()
					.getName(), "onSaveInstanceState", ex);
		} catch (Error ae) {
			if (MainConfig.isDebugBuild()) {
				ae.printStackTrace();
			}

			((RacingPenguinApplication) this.getApplication()).getErrorReporter().trackError(getClass()
					.getName(), "onSaveInstanceState", ae);

			throw ae;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);

			// Overwrites the value onCreate already read from the same bundle key.
			this.previousActivity = (Class<?>) savedInstanceState.get("com.dorrevo.racingpenguin.previous");
		} catch (Exception ex) {
			if (MainConfig.isDebugBuild()) {
				ex.printStackTrace();
			}

			((RacingPenguinApplication) this.getApplication()).getErrorReporter().trackError(getClass()
					.getName(), "onRestoreInstanceState", ex);
		} catch (Error ae) {
			if (MainConfig.isDebugBuild()) {
				ae.printStackTrace();
			}

			((RacingPenguinApplication) this.getApplication()).getErrorReporter().trackError(getClass()
					.getName(), "onRestoreInstanceState", ae);

			throw ae;
		}
	}

	private void returnToPrevious() {
		// Starts the previous activity, or WorldsActivity when none is known, and finishes this
		// one. Resources are unloaded afterward only when returning to Jogo.
		startActivityAndFinish(new Intent(this, (this.previousActivity != null ? this.previousActivity : WorldsActivity.class)));

		if (this.previousActivity == Jogo.class) {
			this.unloadResources();
		}
	}

	/**
	 * Toggle behaviour: tapping the already selected penguin reverts to REGULAR, and tapping
	 * another penguin selects it. For example, with NINJA selected, tapping NINJA gives REGULAR
	 * and tapping SOLDIER gives SOLDIER. All items are then rebuilt so only one toggle stays
	 * checked.
	 */
	private class SelectListener implements View.OnClickListener {
		private Penguin.PenguinType penguinType = Penguin.PenguinType.REGULAR;

		public SelectListener(Penguin.PenguinType penguinType) {
			this.penguinType = penguinType;
		}

		@Override
		public void onClick(View v) {
			
			GameDataManager gameData = ((RacingPenguinApplication) Shop.this.getApplication()).getGameData();
			
			if (gameData.getSelectedPenguin() != penguinType) {
				gameData.selectPenguin(penguinType);
			} else {
				gameData.selectPenguin(Penguin.PenguinType.REGULAR);
			}

			((Shop) v.getContext()).setupItemViews();
		}
	}

	/**
	 * Starts a purchase only for a penguin that is still locked, using the product id from the
	 * billing base class. Clicks on an owned penguin do nothing.
	 */
	private class PurchaseListener implements View.OnClickListener {
		private Penguin.PenguinType penguinType = Penguin.PenguinType.REGULAR;

		public PurchaseListener(Penguin.PenguinType penguinType) {
			this.penguinType = penguinType;
		}

		@Override
		public void onClick(View v) {
			GameDataManager gameData = ((RacingPenguinApplication) Shop.this.getApplication()).getGameData();

			if (gameData.isPenguinLocked(this.penguinType)) {
				Shop.this.startPurchase(Shop.this.getProductId(this.penguinType));
			}
		}
	}

	/**
	 * REGULAR and any type not listed return null, which scrollToView ignores.
	 */
	private View findItemView(Penguin.PenguinType penguinType) {
		View itemView = null;

		switch (penguinType) {
			case KIDS:
				itemView = this.findViewById(R.id.Shop_Item_PenguinKids);
				break;
			case SUPER:
				itemView = this.findViewById(R.id.Shop_Item_PenguinSuper);
				break;
			case GIRL:
				itemView = this.findViewById(R.id.Shop_Item_PenguinGirl);
				break;
			case MAGIC:
				itemView = this.findViewById(R.id.Shop_Item_PenguinMagic);
				break;
			case SOLDIER:
				itemView = this.findViewById(R.id.Shop_Item_PenguinSoldier);
				break;
			case NINJA:
				itemView = this.findViewById(R.id.Shop_Item_PenguinNinja);
				break;
			case ELVIS:
				itemView = this.findViewById(R.id.Shop_Item_PenguinElvis);
				break;
			case ZOMBIE:
				itemView = this.findViewById(R.id.Shop_Item_PenguinZombie);
				break;
			case PUNK:
				itemView = this.findViewById(R.id.Shop_Item_PenguinPunk);
				break;
			case VIKING:
				itemView = this.findViewById(R.id.Shop_Item_PenguinViking);
				break;
			case FIREFIGHTER:
				itemView = this.findViewById(R.id.Shop_Item_PenguinFireFighter);
				break;
			case BEAR:
				itemView = this.findViewById(R.id.Shop_Item_PenguinBear);
				break;
			case SPACE:
				itemView = this.findViewById(R.id.Shop_Item_PenguinSpace);
				break;

			default:
				break;
		}

		return itemView;
	}

	@Override
	protected void setPenguinOwned(final Penguin.PenguinType penguinType, boolean messageRequested) {
		
		// Acts only while the penguin is still locked. A repeated ownership callback therefore
		// neither changes the selection nor shows the message again.
		if (this.profile.isPenguinLocked(penguinType)) {
			this.profile.unlockPenguin(penguinType);
			this.profile.selectPenguin(penguinType);

			this.refreshShopItems();

			this.scrollToView(this.findItemView(penguinType));

			if (messageRequested) {
				new GenericDialog(Shop.this, this.getString(R.string.Shop_PurchaseSuccessful), "Ok", null).show();
			}
		}

		// Slot 3 is set whether or not the penguin was already owned.
		this.purchaseStates[3] = -9;
	}

	@Override
	protected void addFishes(int numFishes) {
		// Adds to the super-fish count, but the counter and the check below read getFishBalance.
		this.profile.setSuperFishes(this.profile.getSuperFishes() + numFishes);

		if (this.fishView != null) {
			this.fishView.setCounter(this.profile.getFishBalance());
		}

		if (this.profile.getFishBalance() > 0) {
			// Slot 4 is reset only when the balance is positive; otherwise it keeps its value.
			this.purchaseStates[4] = 0;
		}
	}

	@Override
	protected void addStars(int numStars) {
		this.profile.setStars(this.profile.getStars() + numStars);

		if (this.starsView != null) {
			this.starsView.setCounter(this.profile.getStars());
		}
	}

	/**
	 * Dereferences both views without a null check, so it must run after onCreate has looked them
	 * up.
	 */
	private void refreshPrices() {
		this.starsView.setCounter(this.profile.getStars());
		this.fishView.setCounter(this.profile.getFishBalance());
	}

	/**
	 * A null view, such as the result of findItemView for REGULAR, is ignored.
	 */
	private void scrollToView(final View view) {
		if (view == null) {
			return;
		}

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					final HorizontalScrollView scrollView = (HorizontalScrollView) Shop.this.findViewById(R.id.horizontalScrollView1);

					if (scrollView != null) {
						// Posting to the scroll view delays the scroll until after layout, so
						// getLeft, getRight and getWidth hold real values.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								// Center the item horizontally in the scroll view
								int scrollX = (view.getLeft() + view.getRight() - scrollView.getWidth()) / 2;
								scrollView.scrollTo(scrollX, 0);
							}
						});
					}
				}
			}
		});
	}

	private void setupNoAdsSection() {
		// The font is loaded from assets on every call, and this method runs on create and on
		// every resume.
		Typeface f = Typeface.createFromAsset(this.getAssets(), "DSMarkerFelt.ttf");

		TextView title = (TextView) this.findViewById(R.id.noads_title);
		TextView description = (TextView) this.findViewById(R.id.noads_description);

		View purchaseNoAdsButton = this.findViewById(R.id.buynoads);
		// While no-ads is still locked, the section is styled and wired, and the buy button also
		// sets slot 3. Once it is unlocked, the title, description, button and divider are hidden.
		if (this.profile.isNoAdsLocked()) {
			title.setTypeface(f);
			description.setTypeface(f);

			purchaseNoAdsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Shop.this.startPurchase("com.dorrevo.racingpenguin.free.noads");
					Shop.this.purchaseStates[3] = -2;
				}
			});
		} else {
			description.setVisibility(View.GONE);
			title.setVisibility(View.GONE);

			purchaseNoAdsButton.setVisibility(View.GONE);
			this.findViewById(R.id.noads_line).setVisibility(View.GONE);
		}

		// The restore title and button are styled and wired in both branches.
		TextView restoreTitle = (TextView) this.findViewById(R.id.restore_title);
		restoreTitle.setTypeface(f);

		TextView restoreInAppButton = (TextView) this.findViewById(R.id.restore_in_app);
		restoreInAppButton.setTypeface(f);
		restoreInAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shop.this.awardDailyBonus();
			}
		});
	}
}
