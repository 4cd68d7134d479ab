package com.dorrevo.racingpenguin;

import android.content.Context;
import android.content.res.Resources;

import com.dorrevo.racingpenguin.Penguin.PenguinType;
import com.dorrevo.racingpenguin.free.R;

/**
 * The shop offer shown after a cleared level or a purchase: the penguin the recommender names, under
 * its shop product id. There is no offer once the player owns every penguin.
 */
public class OfferManager {

	private static OfferManager instance;

	private final Resources resources;

	private OfferManager(Resources resources) {
		this.resources = resources;
	}

	/** Called by the application once the recommender is set up. */
	public static void init(Context context) {
		instance = new OfferManager(context.getResources());
	}

	public static OfferManager getInstance() {
		return instance;
	}

	public boolean hasOffer() {
		return offeredPenguin() != null;
	}

	/** The product id of the offered penguin; only when hasOffer. */
	public String getOfferId() {
		return resources.getString(productStrings(offeredPenguin())[0]);
	}

	public String getOfferTitle() {
		return "Unlock " + resources.getString(productStrings(offeredPenguin())[1]) + "!";
	}

	public String getOfferDescription() {
		return "Race as the " + resources.getString(productStrings(offeredPenguin())[1]) + ": get it in the shop!";
	}

	private PenguinType offeredPenguin() {
		return PenguinRecommender.getInstance().getRecommendedPenguin();
	}

	/** The product id and name strings of a penguin for sale. */
	private static int[] productStrings(PenguinType type) {
		switch (type) {
		case KIDS:
			return new int[] { R.string.Shop_Item_PenguinKidsID, R.string.Shop_Item_PenguinKidsName };
		case SUPER:
			return new int[] { R.string.Shop_Item_PenguinSuperID, R.string.Shop_Item_PenguinSuperName };
		case GIRL:
			return new int[] { R.string.Shop_Item_PenguinGirlID, R.string.Shop_Item_PenguinGirlName };
		case MAGIC:
			return new int[] { R.string.Shop_Item_PenguinMagicID, R.string.Shop_Item_PenguinMagicName };
		case SOLDIER:
			return new int[] { R.string.Shop_Item_PenguinSoldierID, R.string.Shop_Item_PenguinSoldierName };
		case NINJA:
			return new int[] { R.string.Shop_Item_PenguinNinjaID, R.string.Shop_Item_PenguinNinjaName };
		case ELVIS:
			return new int[] { R.string.Shop_Item_PenguinElvisID, R.string.Shop_Item_PenguinElvisName };
		case ZOMBIE:
			return new int[] { R.string.Shop_Item_PenguinZombieID, R.string.Shop_Item_PenguinZombieName };
		case PUNK:
			return new int[] { R.string.Shop_Item_PenguinPunkID, R.string.Shop_Item_PenguinPunkName };
		case VIKING:
			return new int[] { R.string.Shop_Item_PenguinVikingID, R.string.Shop_Item_PenguinVikingName };
		case FIREFIGHTER:
			return new int[] { R.string.Shop_Item_PenguinFireFighterID, R.string.Shop_Item_PenguinFireFighterName };
		case BEAR:
			return new int[] { R.string.Shop_Item_PenguinBearID, R.string.Shop_Item_PenguinBearName };
		case SPACE:
		default:
			return new int[] { R.string.Shop_Item_PenguinSpaceID, R.string.Shop_Item_PenguinSpaceName };
		}
	}
}
