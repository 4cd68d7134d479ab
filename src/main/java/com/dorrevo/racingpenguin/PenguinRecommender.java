package com.dorrevo.racingpenguin;

import com.dorrevo.racingpenguin.Penguin.PenguinType;

/**
 * Names the penguin to suggest to the player: the first one still locked, so still for sale, in the
 * order the level-failed offers suggest them (Super, Kids, Girl), then the others.
 */
public class PenguinRecommender {

	private static final PenguinType[] ORDER = { PenguinType.SUPER, PenguinType.KIDS, PenguinType.GIRL,
			PenguinType.MAGIC, PenguinType.SOLDIER, PenguinType.NINJA, PenguinType.ELVIS, PenguinType.ZOMBIE,
			PenguinType.PUNK, PenguinType.VIKING, PenguinType.FIREFIGHTER, PenguinType.BEAR, PenguinType.SPACE };

	private static PenguinRecommender instance;

	private final GameDataManager gameData;

	private PenguinRecommender(GameDataManager gameData) {
		this.gameData = gameData;
	}

	/** Called by the application once its save data exists. */
	public static void init(GameDataManager gameData) {
		instance = new PenguinRecommender(gameData);
	}

	public static PenguinRecommender getInstance() {
		return instance;
	}

	/** The penguin to suggest, or null when the player owns them all. */
	public PenguinType getRecommendedPenguin() {
		for (PenguinType type : ORDER) {
			if (gameData.isPenguinLocked(type)) {
				return type;
			}
		}
		return null;
	}
}
