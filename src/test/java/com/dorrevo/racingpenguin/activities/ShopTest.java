/*
 * Launches the game for each test and drives the shop: failed and verified purchases, a group
 * achievement completed by a like, penguin selection, a shop item's images, the extra video offer
 * and the level-failed retry. Verified purchases skip the store. paid reaches into the shop's
 * billing helper by reflection, adds a Purchase to its list and calls the shop's billing listener
 * with SUCCESS. It then settles the driver so dialogs and data changes are in place before the
 * checks. The fish balance starts at 3, which the pack and video tests add to.
 */
package com.dorrevo.racingpenguin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dorrevo.billing.BillingListener;
import com.dorrevo.billing.google.Purchase;
import com.dorrevo.racingpenguin.BackgroundSaves;
import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.Penguin.PenguinType;
import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.b.PenguinUnlockDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.play.GameDriver;
import com.dorrevo.racingpenguin.play.ShadowRaceSurfaceView;
import com.dorrevo.racingpenguin.views.ShopItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The shop, its purchases and the level-failed screen, as the player reaches them from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
public class ShopTest {

    /**
     * Product id of the kids penguin, given to paid.
     */
    private static final String KIDS = "com.dorrevo.racingpenguin.free.penguin_kids";

    private final GameDriver game = new GameDriver().launch();
    /**
     * Initialized after game, so the application is already launched when the manager is read.
     */
    private final GameDataManager data = app().getGameDataManager();

    @Test
    public void anUnpaidPurchaseEndsInTheFailureDialogAndGrantsNothing() {
        game.tap("start_shop");
        assertEquals(Shop.class, game.top().getClass());
        // With no paid result the store answers with failure, and the failure dialog must show.
        game.tap("ShopItem_PurchaseButton");
        assertTrue(game.texts().contains("The purchase did not go through."));
        game.tap("Dialog_Single_Button").tap("ShopItemConsumable_ButtonBuy3");
        assertTrue(game.texts().contains("The purchase did not go through."));
        assertTrue(data.isPenguinLocked(PenguinType.KIDS));
        // Neither failed purchase changes anything: the penguin stays locked and the balance stays
        // at its starting 3.
        assertEquals(3, data.getFishBalance());
    }

    @Test
    public void aVerifiedPenguinPurchaseUnlocksAndSelectsIt() throws Exception {
        game.tap("start_shop");
        // Must run with the shop on top, since paid casts the top activity to BaseBillingActivity.
        paid(KIDS);
        assertFalse(data.isPenguinLocked(PenguinType.KIDS));
        assertEquals(PenguinType.KIDS, data.getSelectedPenguin());
        assertTrue(game.texts().contains("Thank you! Your purchase is ready."));
    }

    @Test
    public void aVerifiedFishPackAddsToTheBalance() throws Exception {
        game.tap("start_shop");
        paid("com.dorrevo.racingpenguin.free.15fishes");
        // 3 + 15 = 18, stored and also shown on screen.
        assertEquals(18, data.getFishBalance());
        assertTrue(game.texts().contains("18"));
    }

    /** No-ads, once verified, takes the ads away and, on the next visit, its buttons. */
    @Test
    public void aVerifiedNoAdsPurchaseRemovesTheAdsAndItsButtons() throws Exception {
        game.tap("start_shop");
        paid("com.dorrevo.racingpenguin.free.noads");
        assertFalse(data.isNoAdsLocked());
        // Leaving and reopening the shop rebuilds it, and the no-ads button is then hidden.
        game.tap("shop_btn_back").tap("start_shop");
        assertFalse(game.find("buynoads").isShown());
    }

    /** Liking the page completes the Ninja group (its wins already made): the penguin is won and announced. */
    @Test
    public void aGroupCompletedInTheShopUnlocksItsPenguinAndShowsTheUnlockDialog() throws Exception {
        // Five multiplayer wins are reported first, so the like is all the group still lacks.
        AchievementManager.getInstance(RuntimeEnvironment.getApplication()).reportProgress("AchievMultiplayerWins", 5);
        game.tap("start_shop").tap("ShopItemLike_Image");
        assertEquals("https://www.facebook.com/pages/Sample-Studio/100000000000000", game.opened.get(0).getDataString());
        // Waits for the achievement saves made in the background, then gives the unlock dialog 3 s
        // of driver time.
        BackgroundSaves.await("com.dorrevo.racingpenguin.achievements.");
        game.waitFor(3);
        assertFalse(data.isPenguinLocked(PenguinType.NINJA));
        assertTrue(game.dialog() instanceof PenguinUnlockDialog);
        // The dialog's button selects the penguin just won.
        game.tap("BikeUnlock_Details_UsetIt");
        assertEquals(PenguinType.NINJA, data.getSelectedPenguin());
    }

    @Test
    public void selectingAnOwnedPenguinMakesItTheRacingOne() {
        // Unlocked before the shop opens, so its items are built with the penguin already owned.
        data.unlockPenguin(PenguinType.KIDS);
        game.tap("start_shop").tap("ShopItem_SelectItem");
        assertEquals(PenguinType.KIDS, data.getSelectedPenguin());
        assertTrue(((ToggleButton) game.find("ShopItem_SelectItem")).isChecked());
    }

    /** An item shows its locked image until it is bought, then its unlocked one. */
    @Test
    public void aShopItemShowsItsLockedImageUntilPurchased() {
        // The view is built directly with the top activity as context and only the two image
        // attributes set.
        ShopItemView item = new ShopItemView(game.top(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lockedImage, "@drawable/shop_kids").addAttribute(R.attr.unlockedImage, "@drawable/shop_super").build());
        ImageView image = (ImageView) item.findViewById(R.id.ShopItem_Image);
        assertEquals(R.drawable.shop_kids, shadowOf(image.getDrawable()).getCreatedFromResId());
        item.setItemPurchased(true);
        assertEquals(R.drawable.shop_super, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** After four cleared races the fish row offers a video; watched, it gives a fish. */
    @Test
    public void theExtraOfferPlaysAVideoThatGivesAFish() {
        // Four cleared races before the shop opens make the extra offer available.
        for (int i = 0; i < 4; i++) {
            app().getGameSession().onLevelCleared();
        }
        game.tap("start_shop").tap("ShopItemConsumable_ButtonBuyExtra");
        // The watched video adds one fish: 3 + 1 = 4.
        assertEquals(4, data.getFishBalance());
    }

    /** Two races cleared before: the retry goes through the interstitial then due. */
    @Test
    public void levelFailedRetryOpensTheLevelAgain() {
        // Two cleared races make an interstitial due, which the flag check confirms before the
        // retry.
        app().getGameSession().onLevelCleared();
        app().getGameSession().onLevelCleared();
        assertTrue(FeatureFlags.isInterstitialEnabled());
        // As the race starts it when the time is over
        game.start(new Intent(RuntimeEnvironment.getApplication(), LevelFailedActivity.class)
                .putExtra("cleared", 42.4f).putExtra("com.dorrevo.bikerace.PhaseSelected", 2)
                .putExtra("com.dorrevo.bikerace.WorldSelected", 1));
        // The cleared share 42.4 is shown as a whole 42%.
        assertTrue(game.texts().contains("You've cleared\n42% of level 2"));
        game.tap("failed_btn_retry");
        assertEquals(Jogo.class, game.top().getClass());
        // The race opens again with the same level, 2.
        assertEquals(2, game.top().getIntent().getIntExtra("com.dorrevo.bikerace.PhaseSelected", 0));
    }

    /**
     * Static so that field initializers and helpers can reach the application.
     */
    private static RacingPenguinApplication app() {
        return (RacingPenguinApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Behind the purchase check: the purchase is in the billing manager's inventory, as the manager keeps it
     * once its signature verifies, and the shop's listener hears it succeeded.
     */
    private void paid(String sku) throws Exception {
        BaseBillingActivity shop = (BaseBillingActivity) game.top();
        // The helper's private list, read by reflection and changed in place, so the shop sees the
        // purchase as owned.
        List<Purchase> owned = ReflectionHelpers.getField(shop.billingHelper, "purchases");
        // An in-app purchase whose JSON gives the product id and a token, with its signature
        // argument set.
        owned.add(new Purchase("inapp", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t1\"}", "verified"));
        BillingListener listener = ReflectionHelpers.getField(shop, "billingListener");
        // Calls the listener directly, as a finished store flow would.
        listener.onPurchaseResult(sku, BillingListener.PurchaseResult.SUCCESS);
        game.settle();
    }
}
