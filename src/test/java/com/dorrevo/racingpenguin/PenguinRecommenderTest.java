/*
 * Checks PenguinRecommender and OfferManager together on the application's game data. With SUPER
 * unlocked the recommendation must be KIDS, a penguin still locked, and the current offer's id
 * must map back to it through PenguinType.fromId. Once every type is unlocked the recommender
 * returns null and no offer remains.
 */
package com.dorrevo.racingpenguin;

import com.dorrevo.racingpenguin.Penguin.PenguinType;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PenguinRecommenderTest {

  /** The recommended penguin is a locked one, and the offer sells it; neither once all are owned. */
  @Test
  public void recommendsAndOffersALockedPenguinUntilAllAreOwned() {
    GameDataManager gameData = ((RacingPenguinApplication) RuntimeEnvironment.getApplication()).getGameDataManager();
    gameData.unlockPenguin(PenguinType.SUPER);

    PenguinType recommended = PenguinRecommender.getInstance().getRecommendedPenguin();
    assertEquals(PenguinType.KIDS, recommended);
    assertTrue(gameData.isPenguinLocked(recommended));
    assertTrue(OfferManager.getInstance().hasOffer());
    assertEquals(recommended, PenguinType.fromId(OfferManager.getInstance().getOfferId()));

    // Unlocking every type, REGULAR included, leaves nothing to recommend or sell.
    for (PenguinType type : PenguinType.values()) {
      gameData.unlockPenguin(type);
    }
    assertNull(PenguinRecommender.getInstance().getRecommendedPenguin());
    assertFalse(OfferManager.getInstance().hasOffer());
  }
}
