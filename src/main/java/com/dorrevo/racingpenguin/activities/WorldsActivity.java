/*
 * Shows five world tiles, each gated by a total star count read from integer resources and by a
 * multiplayer win count, which is zero for every world here. On create it restores an int array
 * from the private file unlock.txt into the static unlockedWorlds, then wires the tile, shop,
 * multiplayer and back buttons. Each resume refreshes the per-world star counts, permanently
 * unlocks any still-locked world whose thresholds are met, and copies the stored lock flags onto
 * the tiles. A tile click checks the current totals again. It either records the world in
 * selectedWorld and opens LevelsActivity, or shows a locked dialog; every navigation goes through
 * startActivityAndFinish.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.views.WorldItemView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Locale;

public class WorldsActivity extends BaseScreenActivity {

    /**
     * Static, so the choice outlives this finished activity; openLevels writes it just before
     * LevelsActivity starts, and it starts at 1.
     */
    public static int selectedWorld = 1;

    private WorldItemView world1View;
    private WorldItemView world2View;
    private WorldItemView world3View;
    private WorldItemView world4View;
    private WorldItemView world5View;

    /**
     * Filled from unlock.txt in onCreate; because it is static, its value carries over between
     * instances in the same process.
     */
    static int unlockedWorlds[];

	/**
	 * Two zero entries, assigned by reference to unlockedWorlds only when unlock.txt does not
	 * exist.
	 */
	int defaultUnlocks [] = new int[2];

    private GameDataManager playerData;

    private View multiplayerButton;
	/**
	 * Recomputed on every onCreate from isUsaLocale.
	 */
	static boolean inUsa = false;

	private Context context;
    /**
     * Walks Resources, Configuration and locale, returning false at the first null. Otherwise it
     * compares the locale's ISO 3166 alpha-3 country code, so en_US yields true and en_GB yields
     * false.
     */
    public boolean isUsaLocale(Context context)
    {
        if(context == null)return false;
        if(context.getResources() == null) return false;
        if(context.getResources().getConfiguration() == null) return false;
        if(context.getResources().getConfiguration().locale ==null) return false;

        return context.getResources().getConfiguration().locale.getISO3Country().equals("USA");
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        playerData = ((RacingPenguinApplication) getApplicationContext()).getGameDataManager();
		context = this;
		inUsa = isUsaLocale(context);

		FileInputStream fs ;
		// Deserializes a single int[] from the app-private file. A missing file falls back to
		// defaultUnlocks. Corrupt or unreadable content, or an unknown class, only prints the
		// trace and leaves unlockedWorlds as it was.
		try {
			fs = openFileInput("unlock.txt");
			ObjectInputStream sis = new ObjectInputStream(fs);
			unlockedWorlds =  (int[]) sis.readObject();
			sis.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			unlockedWorlds = defaultUnlocks;
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		setContentView(R.layout.worlds);


		this.world1View = (WorldItemView) findViewById(R.id.World_1);
		this.world1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // World 1 needs zero stars and zero wins, so it opens whenever both counts are
                // non-negative.
                selectWorld(1, 0, 0);
			}
		});

		this.world2View = (WorldItemView) findViewById(R.id.World_2);
		this.world2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Resources res = getResources();
				// The threshold is read at click time from the same integer resource that
				// updateWorldLocks uses, so both checks agree.
				selectWorld(2, res.getInteger(R.integer.StarsToUnlock_World2), 0);
			}
		});

		this.world3View = (WorldItemView) findViewById(R.id.World_3);
		this.world3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Resources res = getResources();
				selectWorld(3, res.getInteger(R.integer.StarsToUnlock_World3), 0);
			}
		});

		this.world4View = (WorldItemView) findViewById(R.id.World_4);
		this.world4View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Resources res = getResources();
				selectWorld(4, res.getInteger(R.integer.StarsToUnlock_World4), 0);
			}
		});

		this.world5View = (WorldItemView) findViewById(R.id.World_5);
		this.world5View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Resources res = getResources();
				selectWorld(5, res.getInteger(R.integer.StarsToUnlock_World5), 0);
			}
		});

		// Shared by the shop button and the shop tile, so both open the shop the same way.
		final View.OnClickListener shopOnClick = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                openShop();
			}
		};

		findViewById(R.id.world_btn_shop).setOnClickListener(shopOnClick);
		findViewById(R.id.World_Shop).setOnClickListener(shopOnClick);

		multiplayerButton = findViewById(R.id.world_btn_multiplayer);
		multiplayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                goToMultiplayer();
			}
		});

		findViewById(R.id.world_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                openMainMenu();
			}
		});
	}

    /**
     * Decides from the live totals, not from the stored lock flags that updateWorldLocks
     * maintains. For example, 12 stars against a threshold of 20 with 0 wins needed shows the
     * locked dialog, while 20 stars opens the world.
     */
    private void selectWorld(final int worldNumber, final int starsNeededForWorld, final int multiplayerWinsNeeded) {
        final int totalStars = this.playerData.getTotalStars();
        final int multiplayerWins = this.playerData.getMultiplayerTotalWins();

        if (totalStars >= starsNeededForWorld && multiplayerWins >= multiplayerWinsNeeded) {
            openLevels(worldNumber);
        } else {
            showLockedMessage(context, starsNeededForWorld, totalStars, multiplayerWinsNeeded, multiplayerWins);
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

	@Override
	public void onResume() {
		super.onResume();

		this.world1View.setCurrentStars(this.playerData.getWorldStars(1));
		this.world2View.setCurrentStars(this.playerData.getWorldStars(2));
		this.world3View.setCurrentStars(this.playerData.getWorldStars(3));
		this.world4View.setCurrentStars(this.playerData.getWorldStars(4));
		this.world5View.setCurrentStars(this.playerData.getWorldStars(5));

        // Runs after the star counts so unlocks use the updated totals.
        updateWorldLocks();

		// GONE also removes the button from the layout, not only from view.
		this.multiplayerButton.setVisibility(this.playerData.isMultiplayerLocked() ? View.GONE : View.VISIBLE);
		gameSession.onMenuShown();
		// Paired with onLeavingApp, which clears the in-menu state when the player leaves from
		// this screen.
		gameSession.setInMenu(true);
	}

    @Override
    protected void goBack() {
        openMainMenu();
    }

	private static void showLockedMessage(final Context context, final int starsNeeded, final int currentStars,
                                          final int multiplayerWinsNeeded, final int multiplayerWins) {
        String message;
        // Every caller here passes zero wins, so only the stars-only sentence is produced. The
        // plural s is dropped only at exactly one star: 1 gives "You have 1 star." and 0 gives "0
        // stars.". Locale.US keeps the digits ASCII whatever the device locale is.
        if (multiplayerWinsNeeded <= 0) {
			message = String.format(Locale.US,"You need %d stars to unlock this world. You have %d star%s.", starsNeeded,
					currentStars, (currentStars != 1 ? "s" : ""));
        } else {
            message = String.format(Locale.US,
                    "To unlock this world you need:\n" +
                    " - %d stars (current: %d)\n" +
                    " - Win %d multiplayer games (current: %d)",
                    starsNeeded, currentStars, multiplayerWinsNeeded, multiplayerWins);
        }

		GenericDialog tempDialog = new GenericDialog(context, message, "OK", null);

    	tempDialog.show();
	}

    /**
     * Unlocking is one-way: an unlocked world stays unlocked even if the totals later fall below
     * its threshold. For example, with 25 stars and World 3 needing 20, world 3 is unlocked here
     * and its tile is drawn unlocked in the second pass.
     */
    private void updateWorldLocks() {
        Resources res = getResources();
        final int stars = playerData.getTotalStars();
        final int multiplayerWins = this.playerData.getMultiplayerTotalWins();

        unlockIfEligible(1, stars, multiplayerWins, res.getInteger(R.integer.StarsToUnlock_World1), 0);
        unlockIfEligible(2, stars, multiplayerWins, res.getInteger(R.integer.StarsToUnlock_World2), 0);
        unlockIfEligible(3, stars, multiplayerWins, res.getInteger(R.integer.StarsToUnlock_World3), 0);
        unlockIfEligible(4, stars, multiplayerWins, res.getInteger(R.integer.StarsToUnlock_World4), 0);
        unlockIfEligible(5, stars, multiplayerWins, res.getInteger(R.integer.StarsToUnlock_World5), 0);

        // The tiles mirror the stored flags after the unlock pass, so a world unlocked just now is
        // drawn unlocked on this same resume.
        this.world1View.setLocked(playerData.isWorldLocked(1));
        this.world2View.setLocked(playerData.isWorldLocked(2));
        this.world3View.setLocked(playerData.isWorldLocked(3));
        this.world4View.setLocked(playerData.isWorldLocked(4));
        this.world5View.setLocked(playerData.isWorldLocked(5));
    }

    private void unlockIfEligible(final int world, final int stars, final int multiplayerWins,
                                  final int starsNeeded, final int multiplayerWinsNeeded) {
        // The isWorldLocked test skips unlockWorld for worlds already open, so repeated resumes do
        // not unlock them again.
        if (this.playerData.isWorldLocked(world)
                && stars >= starsNeeded && multiplayerWins >= multiplayerWinsNeeded) {
            this.playerData.unlockWorld(world);
        }
    }

    private void openMainMenu() {
        // Every screen change here finishes this activity and flushes stats through
        // BaseActivity.startActivityAndFinish.
        startActivityAndFinish(new Intent(WorldsActivity.this, Inicio.class));
    }

    private void goToMultiplayer() {
        startActivityAndFinish(new Intent(WorldsActivity.this, MultiplayerMainActivity.class));
    }

    private void openLevels(final int worldNumber) {
        WorldsActivity.selectedWorld = worldNumber;
        startActivityAndFinish(new Intent(WorldsActivity.this, LevelsActivity.class));
    }

    private void openShop() {
        final Intent intent = new Intent(WorldsActivity.this, Shop.class);
        // Records this class under the same previous key that BaseActivity.openShopWithOffer uses.
        intent.putExtra("com.dorrevo.racingpenguin.previous", WorldsActivity.class);
        startActivityAndFinish(intent);
    }

    @Override
    public void onLeavingApp() {
        // The base handling (reminders, session notice, async save) runs first; then the in-menu
        // state set in onResume is cleared.
        super.onLeavingApp();
        gameSession.setInMenu(false);
    }
}
