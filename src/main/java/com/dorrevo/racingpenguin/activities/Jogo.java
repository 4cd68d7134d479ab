/*
 * Runs one race screen for both single-player levels and multiplayer turns. onCreate reads the
 * launching intent to pick the game type, level and world, or loads the match by its id, then
 * builds the GL view and wires the pause and result buttons. The touch listener set in
 * setupStartPrompt starts the clock on the first press, and pauseGame and resumeGame add up
 * pausedDuration so showRaceResult can compute raceTime = finishTime - startTime - pausedDuration.
 * In single player that time is graded against levelTimes into stars, progress and achievements
 * are saved, and an unlock, rating or offer dialog may follow; in multiplayer the time is compared
 * with the opponent's and the turn is submitted and sent on a background thread. Much of the race
 * state is shared through static fields of RaceRenderer and LevelsActivity, which this class reads
 * and writes directly.
 */
package com.dorrevo.racingpenguin.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldatec.libs.ads.banner.BannerContainerView;
import com.dorrevo.game.audio.SoundManager;
import com.dorrevo.util.NameFormatter;
import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.OfferManager;
import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.RaceRenderer;
import com.dorrevo.racingpenguin.achievements.Achievement;
import com.dorrevo.racingpenguin.achievements.AchievementGroup;
import com.dorrevo.racingpenguin.achievements.AchievementGroupListener;
import com.dorrevo.racingpenguin.achievements.AchievementListener;
import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.achievements.AchievementDisplay;
import com.dorrevo.racingpenguin.config.RemoteConfigSettings;
import com.dorrevo.racingpenguin.b.BaseDialog;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.b.PenguinUnlockDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerData;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerSession;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerStats;
import com.dorrevo.racingpenguin.views.AchievementNotificationView;
import com.dorrevo.racingpenguin.views.MultiplayerResultView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the achievement group listener and display so that AchievementManager, once onResume
 * registers this activity, can call showAchievement and onGroupCompleted; both set dialogShown,
 * which then keeps the rating and multiplayer-unlock prompts from stacking on top.
 */
public class Jogo extends BaseActivity implements AchievementGroupListener, AchievementDisplay {

    public static int instanceCount = 0;


    /**
     * Race time in seconds. retryListener sets it just before relaunching, and onCreate zeroes it
     * whenever the launch carries try number 0.
     */
    public float elapsedSeconds;
    /**
     * The default is replaced in onCreate, where the multiplayer intent extra (false when absent)
     * picks SINGLE_PLAYER or MULTI_PLAYER.
     */
    public GameType gameType = GameType.MULTI_PLAYER;
    /**
     * onCreate sets NOT_MULTIPLAYER for single player; for a match it maps the turn state, and any
     * turn state other than SHOW_RESULT or READY keeps this PLAYING_FIRST default.
     */
    public MultiPlayerState multiPlayerState = MultiPlayerState.PLAYING_FIRST;
    public GLSurfaceView gameView;
    public MultiplayerSession multiplayerSession;
    public MultiplayerData multiplayerData;
    public MultiplayerStats multiplayerStats;
    /**
     * Millisecond wall-clock values from System.currentTimeMillis. A startTime of 0 means the
     * clock has not started, and both pauseGame and resumeGame check for that before timing a
     * pause.
     */
    public long startTime;
    public long endTime;
    public long raceTime;
    /**
     * pauseStartTime marks the latest pause; resumeGame adds the gap to pausedDuration, which
     * showRaceResult subtracts from the raw race span.
     */
    public long pauseStartTime;
    public long pausedDuration;
    protected AchievementGroup unlockedGroup;
    /**
     * Set by showRaceResult and cleared again in onStart and, after a store rating visit, in
     * onResume; in multiplayer it stops showRaceControls and setupStartPrompt from redrawing the
     * race controls over the result.
     */
    public boolean raceOver;
    public boolean soundEffectsAllowed;
    /**
     * Filled by showRaceResult with 1, 2 or 3 from the levelTimes thresholds and compared with the
     * stored star count before saving.
     */
    int starsEarned;
    Context context;

    /**
     * Three ad slots (cleared screen, pause overlay, multiplayer result); showBanner moves the
     * single session banner into whichever one is passed.
     */
    private BannerContainerView clearedAdContainer = null;
    private BannerContainerView pausedAdContainer = null;
    private BannerContainerView resultAdContainer = null;
    private MultiplayerResultView multiplayerResultView = null;

    private GameDataManager profile;
    private TextView pressToStartText;
    /**
     * True between a timed pause and the next resume; the touch listener reads it so a press on
     * the paused view does not restart the clock.
     */
    private boolean racePaused;

    public SoundManager audioPlayer;
    private String multiplayerGameId;
    private MultiplayerManager multiplayerManager;

    private boolean musicAllowed;

    /**
     * Counts onResume calls during a multiplayer race and survives recreation through the instance
     * state; the second resume ends the race with showRaceResult.
     */
    private int multiplayerTries = 0;

    /**
     * Shared by the single-player and multiplayer resume buttons; hides the pause banner before
     * resuming.
     */
    private final View.OnClickListener resumeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideBanner();
            resumeGame();
        }
    };

    private final View.OnClickListener shopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openShop();
        }
    };

    /**
     * Opens the shop with a flag asking it to scroll to the no-ads item, and finishes this race.
     */
    private final View.OnClickListener noAdsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Jogo.this, Shop.class);
            intent.putExtra("com.dorrevo.racingpenguin.shop.scroll_to_no_ads", true);
            startActivityAndFinish(intent);
        }
    };

    private final View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openLevels();
        }
    };

    /**
     * Restarts the same level, either through an interstitial (which carries the try number on) or
     * by relaunching this activity directly with TryNumber increased by one.
     */
    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                if (gameSession.shouldShowInterstitial()) {
                    startInterstitial(true);
                } else {
                    // attempts is created lazily with one slot per level, so level must stay
                    // within 1..8 for level-1 to index it.
                    if(LevelsActivity.attempts == null) {
                        LevelsActivity.attempts = new int[8];
                    }
                    LevelsActivity.attempts[level-1]++;
                    finish();
                    // Measured from the start of the current run minus pauses; for example start
                    // 1000, now 31000, paused 2000 gives 28.0 seconds.
                    elapsedSeconds = (System.currentTimeMillis() - startTime - pausedDuration) / 1000.0F;
                    Intent intent = new Intent(Jogo.this, Jogo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.dorrevo.bikerace.PhaseSelected", level);
                    intent.putExtra("com.dorrevo.bikerace.WorldSelected", world);
                    intent.putExtra("com.dorrevo.bikerace.TryNumber", tryNumber + 1);
                    startActivityAndFinish(intent);
                }
            } catch (Exception e) {
                if (MainConfig.isDebugBuild()) {
                    e.printStackTrace();
                }
                ((RacingPenguinApplication) getApplication()).getAnalytics().trackError(getClass().getName(), "PlayMultiplayerListener", e);
            } catch (Error e) {
                if (MainConfig.isDebugBuild()) {
                    e.printStackTrace();
                }
                ((RacingPenguinApplication) getApplication()).getAnalytics().trackError(getClass().getName(), "PlayMultiplayerListener", e);
                throw e;
            }
        }
    };

    /**
     * Multiplayer stays blocked until enough stars are earned; the dialog reads the needed count
     * from an integer resource.
     */
    private final View.OnClickListener multiplayerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (profile.isMultiplayerLocked()) {
                new GenericDialog(Jogo.this, "Earn " + getResources().getInteger(R.integer.StarsToUnlock_Multiplayer) + " stars to unlock the multiplayer", "Ok", null).show();
            } else {
                openMultiplayer();
            }
        }
    };

    /**
     * Records a "not now" answer; the remote setting chooses which analytics event, so the
     * two-step flow is counted apart from the direct prompt.
     */
    private final GenericDialog.ButtonCallback ratingLaterCallback = new GenericDialog.ButtonCallback() {
        @Override
        public void onButtonClicked() {
            RacingPenguinApplication application = (RacingPenguinApplication) getApplicationContext();
            if(application.getRemoteSettings(false).isRateTwoStepEnabled()) {
                application.getAnalytics().trackRatingAnswerAfterExtraStep(false);
            } else {
                application.getAnalytics().trackRatingAnswer(false);
            }
        }
    };

    /**
     * Records a "yes" answer and, when store rating is enabled, opens the store page for this
     * package.
     */
    private final GenericDialog.ButtonCallback ratingYesCallback = new GenericDialog.ButtonCallback() {
        @Override
        public void onButtonClicked() {
            RacingPenguinApplication application = (RacingPenguinApplication) getApplicationContext();
            if(application.getRemoteSettings(false).isRateTwoStepEnabled()) {
                application.getAnalytics().trackRatingAnswerAfterExtraStep(true);
            } else {
                application.getAnalytics().trackRatingAnswer(true);
            }
            GameDataManager dataManager = application.getGameDataManager();

            // Tracking has already run by this point, so a build with store rating off still
            // counts the answer but opens nothing.
            if (!MainConfig.isStoreRatingEnabled()) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(intent);
                // ratingGone set true makes the next onResume clear raceOver and reset this flag
                // back to false.
                dataManager.setRatingGone(true);
            } catch (Exception e) {
                dataManager.setRatingGone(false);
                // The failure dialog is posted to the UI thread because showDialogAsync builds
                // views through onCreateDialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogAsync(DialogsAvailable.RATING_FAILED_GOOGLE_PLAY.ordinal());
                    }
                });
            }
        }
    };

    /**
     * The first step of the two-step rating flow: a yes leads on to the real RATING dialog, a no
     * ends the flow after tracking.
     */
    private final GenericDialog.ButtonCallback extraStepYesCallback = new GenericDialog.ButtonCallback() {
        @Override
        public void onButtonClicked() {
            ((RacingPenguinApplication) getApplication()).getAnalytics().trackExtraStepAnswer(true);
            showDialogAsync(DialogsAvailable.RATING.ordinal());
        }
    };

    private final GenericDialog.ButtonCallback extraStepNoCallback = new GenericDialog.ButtonCallback() {
        @Override
        public void onButtonClicked() {
            ((RacingPenguinApplication) getApplication()).getAnalytics().trackExtraStepAnswer(false);
        }
    };

    /**
     * Time limits in milliseconds, indexed [world-1][level-1][i] for 5 worlds of 8 levels each.
     * Index 0 is the slowest time that still clears the level and earns 1 star, index 1 is the
     * limit for 2 stars and index 2 for 3 stars. For Antarctic level 1 a 17.5 s run earns 3 stars,
     * 20 s earns 2, 30 s earns 1, and 40 s is over 37.5 s, so the cleared screen stays hidden and
     * in multiplayer the time counts as not finished.
     */
    public float[][][] levelTimes = {
            //x, y, z
            //x is bronze y is silver and z is gold
            //Antarctic levels
            {
                    {37500.0F, 25000.0F, 17500.0F}, //level 1
                    {33750.0F, 25000.0F, 17500.0F}, //level 2
                    {25000.0F, 17500.0F, 11250.0F}, //level 3
                    {31250.0F, 21250.0F, 13750.0F}, //level 4
                    {67500.0F, 45000.0F, 33750.0F}, //level 5
                    {25000.0F, 18750.0F, 13750.0F}, //level 6
                    {36250.0F, 28750.0F, 21250.0F}, //level 7
                    {87500.0F, 62500.0F, 50000.0F} //level 8
            },
            //Sahara levels
            {
                    {50000.0F, 38000.0F, 31000.0F},
                    {54000.0F, 40000.0F, 30000.0F},
                    {50000.0F, 40000.0F, 28000.0F},
                    {52000.0F, 36000.0F, 30000.0F},
                    {19000.0F, 16000.0F, 11000.0F},
                    {40000.0F, 32000.0F, 25000.0F},
                    {40000.0F, 31000.0F, 25000.0F},
                    {33000.0F, 26000.0F, 20000.0F}
            },
            //Rio levels
            {
                    {27000.0F, 22000.0F, 17400.0F},
                    {33000.0F, 27000.0F, 23300.0F},
                    {33000.0F, 27000.0F, 23000.0F},
                    {25000.0F, 18000.0F, 14200.0F},
                    {25000.0F, 19000.0F, 15000.0F},
                    {30000.0F, 27000.0F, 24300.0F},
                    {28000.0F, 24000.0F, 21000.0F},
                    {30000.0F, 24000.0F, 19500.0F}
            },
            //Rainbow levels
            {
                    {24000.0F, 18000.0F, 12000.0F},
                    {36000.0F, 27000.0F, 18000.0F},
                    {44000.0F, 34000.0F, 22000.0F},
                    {55000.0F, 45000.0F, 37000.0F},
                    {36000.0F, 27000.0F, 19000.0F},
                    {30000.0F, 24000.0F, 18000.0F},
                    {28000.0F, 24000.0F, 21000.0F},
                    {30000.0F, 25000.0F, 20000.0F}
            },
            //Hawaii levels
            {
                    {20000.0F, 14000.0F, 11000.0F},
                    {21000.0F, 15000.0F, 12000.0F},
                    {24000.0F, 17000.0F, 13000.0F},
                    {44000.0F, 34000.0F, 29000.0F},
                    {31000.0F, 25000.0F, 21000.0F},
                    {27000.0F, 23000.0F, 20000.0F},
                    {25000.0F, 22500.0F, 20000.0F},
                    {27000.0F, 23000.0F, 20000.0F}
            }
    };

    /**
     * The ordinals are used as dialog ids in showDialogAsync and onCreateDialog, so both sides must
     * use the same enum.
     */
    private static enum DialogsAvailable {
        RATING, RATING_EXTRA_STEP, RATING_FAILED_GOOGLE_PLAY, BIKE_UNLOCK
    }

    /**
     * ratePromptCount is restored from rate.txt in onCreate and written back as 1 once the prompt
     * is shown; only a value of 0 lets the rating prompt appear again.
     */
    boolean showRatingPrompt = false;
    int ratePromptCount = 0;
    /**
     * totalAttempts is rebuilt by summing LevelsActivity.attempts each time showRaceResult checks
     * rating eligibility, and the prompt also needs bonusTries to be 0.
     */
    int totalAttempts = 0;
    int bonusTries = 0;

    /**
     * Replaced in onCreate by 4/5 of the screen width and 1/3 of its height; on a 1080x1920 screen
     * they become 864 and 640.
     */
    float xLimit = 550, yLimit = 120;

    public float scale = 1.0F;

    public float screenWidth = 1.0F;
    public float screenHeight = 1.0F;

    /**
     * Both are 1-based; they are used minus one as indexes into levelTimes and as the key for
     * stored stars.
     */
    public int level = 1;
    public int world = 1;
    public float difficulty;

    /**
     * Set when an achievement, an unlock dialog or the rating prompt has been shown; once true,
     * offerMultiplayerUnlock and the rating prompt do not open another dialog for this race.
     */
    public boolean dialogShown = false;

    /**
     * Static and read from the TryNumber extra (0 when absent); 0 marks a fresh start, so onCreate
     * clears multiplayerSession and elapsedSeconds.
     */
    public static int tryNumber;

    /**
     * Sets up the whole screen in a fixed order: profile and sound, the saved rating count, the GL
     * view and layout, button wiring, then the level and world or the multiplayer match taken from
     * the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keeps the display awake for the whole race; the same flag is set again after
        // super.onCreate.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        profile = ((RacingPenguinApplication)getApplicationContext()).getGameDataManager();
        audioPlayer = ((RacingPenguinApplication)getApplicationContext()).getSoundManager();

        this.context = this;
        this.raceOver = false;

        musicAllowed = profile.isMusicAllowed();
        soundEffectsAllowed = profile.isSoundEffectsAllowed();

        // Reset here, but onRestoreInstanceState runs after onCreate, so on recreation the saved
        // count replaces this 0 before onResume increments it.
        multiplayerTries = 0;
        try {
            // rate.txt holds one serialized Integer written by showRaceResult. On a first run the
            // file is missing; the exception is only printed and ratePromptCount stays 0, so the
            // prompt is still allowed.
            FileInputStream fis = openFileInput("rate.txt");
            ObjectInputStream oin = new ObjectInputStream(fis);
            ratePromptCount = (Integer) oin.readObject();
            oin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        gameSession.setGameActive(true);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // All clocks start at 0, which pauseGame and resumeGame read as "clock not started"; the
        // first touch sets startTime.
        startTime = 0;
        pausedDuration = 0;
        pauseStartTime = 0;

        racePaused = false;
        // The view is added at index 0 below, so the RelativeLayout draws it first and the overlay
        // buttons from the layout draw on top of it.
        this.gameView = new GameSurfaceView(this, this);

        // define some useful areas on the screen
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // yLimit and xLimit come from the pixel size of the default display.
        yLimit = screenHeight / 3;
        xLimit = 4 * screenWidth / 5;

        setContentView(R.layout.game);
        RelativeLayout lay = (RelativeLayout) findViewById(R.id.lay);

        lay.addView(this.gameView, 0);

        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseGame();
            }
        });

        findViewById(R.id.paused_btn_play).setOnClickListener(resumeListener);

        findViewById(R.id.paused_btn_menu).setOnClickListener(menuListener);

        findViewById(R.id.paused_btn_multiplayer).setOnClickListener(multiplayerListener);

        // With isNoAdsLocked true the button links to the shop's no-ads item; otherwise it is
        // removed from the layout.
        View noAdsBtn = findViewById(R.id.paused_btn_no_ads);
        if(profile.isNoAdsLocked()) {
            noAdsBtn.setOnClickListener(noAdsListener);
        } else {
            noAdsBtn.setVisibility(View.GONE);
        }

        findViewById(R.id.paused_btn_retry).setOnClickListener(retryListener);

        findViewById(R.id.paused_btn_shop).setOnClickListener(shopListener);

        findViewById(R.id.paused_multi_btn_suicide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Long.MIN_VALUE as the start makes the subtraction in showRaceResult wrap
                // around, so for any non-negative RaceRenderer.finishTime the race time comes out
                // negative and computeResult reads it as a race that was not finished.
                startTime = Long.MIN_VALUE;
                // Hiding the pause overlay first leaves the result screen as the only overlay.
                findViewById(R.id.paused_layout).setVisibility(View.GONE);
                showRaceResult();
            }
        });

        clearedAdContainer = (BannerContainerView) findViewById(R.id.cleared_ad_container);
        pausedAdContainer = (BannerContainerView) findViewById(R.id.paused_ad_container);
        multiplayerResultView = (MultiplayerResultView) findViewById(R.id.multiplayer_result);
        // The multiplayer result view owns its own ad slot, which showBanner uses once the result
        // is shown.
        resultAdContainer = multiplayerResultView.getAdContainer();

        findViewById(R.id.paused_multi_btn_play).setOnClickListener(resumeListener);

        // Uses one fish: if the balance is positive it sets the static plum request, stops
        // acceleration and counts the fish as used. The second check runs after that update and
        // hides the button once the balance is zero or less.
        findViewById(R.id.btn_super_peixe).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (profile.getFishBalance() > 0) {
                    RaceRenderer.plumRequested = true;
                    RaceRenderer.mainPenguin.accelerating = false;
                    profile.setFishesUsed(profile.getFishesUsed() + 1);

                }


                if (profile.getFishBalance() <= 0) {
                    v.setVisibility(View.GONE);
                }
            }
        });

        // In multiplayer watching mode pauseGame jumps straight to the result, so this button
        // works as a skip there and as a pause elsewhere.
        Button skipButton = (Button) findViewById(R.id.play_button_skip);
        skipButton.setTypeface(Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf"));
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseGame();
            }
        });

        Intent intent = getIntent();


        // The extra key is used exactly as it stands; a launch without it defaults to single
        // player.
        boolean isMultiplayer = intent.getBooleanExtra("com.topfreegame.bikerace.IsMultiplayer", false);
        gameType = isMultiplayer ? GameType.MULTI_PLAYER : GameType.SINGLE_PLAYER;

        tryNumber = intent.getIntExtra("com.dorrevo.bikerace.TryNumber", 0);

        if (isMultiplayer) {
            findViewById(R.id.paused_single_btns_container).setVisibility(View.GONE);
            findViewById(R.id.paused_multi_btns_container).setVisibility(View.VISIBLE);

            // The match is looked up by id; if it is gone the player goes back to the multiplayer
            // menu and the rest of onCreate, including creating multiplayerStats, is skipped.
            multiplayerGameId = intent.getStringExtra("com.dorrevo.bikerace.MultiplayerGameId");
            multiplayerManager = ((RacingPenguinApplication)getApplication()).getMultiplayerManager();
            multiplayerData = multiplayerManager.getGame(multiplayerGameId);

            if(multiplayerData == null) {
                openMultiplayer();
                return;
            }

            this.level = multiplayerData.getLevel();
            this.world = multiplayerData.getWorld();

            // SHOW_RESULT means watching a finished round; READY with no opponent replay means
            // recording the first run, and with one means racing against it.
            MultiplayerData.TurnState state = multiplayerData.getTurnState();
            switch (state) {
                case SHOW_RESULT:
                    this.multiPlayerState = MultiPlayerState.WATCHING;
                    break;
                case READY:
                    if (multiplayerData.getOpponentReplay() == null) {
                        this.multiPlayerState = MultiPlayerState.PLAYING_FIRST;
                    } else {
                        this.multiPlayerState = MultiPlayerState.PLAYING_AGAINST;
                    }
                    break;
            }

            // Watchers get only the skip button, while players get the forfeit option on the pause
            // overlay.
            if (multiPlayerState != MultiPlayerState.WATCHING) {
                findViewById(R.id.paused_multi_btn_suicide).setVisibility(View.VISIBLE);
                findViewById(R.id.play_button_skip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.play_button_skip).setVisibility(View.GONE);
                findViewById(R.id.pause).setVisibility(View.GONE);
                findViewById(R.id.btn_super_peixe).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.paused_single_btns_container).setVisibility(View.VISIBLE);
            findViewById(R.id.paused_multi_btns_container).setVisibility(View.GONE);

            multiPlayerState = MultiPlayerState.NOT_MULTIPLAYER;

            // When the extras are missing, the level and world fall back to the static selections
            // last made in the level and world pickers.
            level = intent.getIntExtra("com.dorrevo.bikerace.PhaseSelected", LevelsActivity.selectedLevel);
            world = intent.getIntExtra("com.dorrevo.bikerace.WorldSelected", WorldsActivity.selectedWorld);
        }

        if(tryNumber == 0) {
            multiplayerSession = null;
            elapsedSeconds = 0.0F;
        }

        // Created fresh on each launch; showRaceResult locks on it while building the replay from
        // the main penguin.
        multiplayerStats = new MultiplayerStats();

    }

    /**
     * Ends the race and shows its outcome. It is reached at the finish, from the forfeit button,
     * on a second resume during a multiplayer race and when pausing while watching. endTime comes
     * from the static RaceRenderer.finishTime.
     */
    public void showRaceResult() {
        raceOver = true;
        endTime = RaceRenderer.finishTime;
        // For example start 1000, finish 31000 and 2000 ms paused gives raceTime 28000.
        raceTime = (endTime - startTime - pausedDuration);
        if (gameType == GameType.MULTI_PLAYER) {
            // going over the slowest time limit counts as not finishing
            if (multiPlayerState != MultiPlayerState.WATCHING && raceTime > this.levelTimes[world - 1][level - 1][0]) {
                // -1000 becomes -1.0 seconds below, which computeResult reads as not finished; for
                // Antarctic level 1, a 40000 ms run is over 37500 and ends up here.
                raceTime = -1000;
            }

            final float myTime;

            // A watcher did not race now, so the time stored in the match is shown instead of the
            // one just measured.
            if (multiPlayerState == MultiPlayerState.WATCHING) {
                myTime = multiplayerData.getPlayerTime();
            } else {
                myTime = raceTime / 1000.0F;
            }

            // computeResult also updates the match's win or loss count when playing against, so it
            // must run before the counts are passed to showResult.
            final MultiPlayerResult result = this.computeResult(myTime, multiplayerData.getOpponentTime());

            multiplayerResultView.showResult(multiplayerData.getPlayerPenguin(), multiplayerData.getPlayerName(), myTime, multiplayerData.getWinCount(), multiplayerData.getOpponentPenguin(), multiplayerData.getOpponentName(), multiplayerData.getOpponentTime(), multiplayerData.getLossCount(), multiPlayerState == MultiPlayerState.WATCHING, result);

            showBanner(resultAdContainer);

            // Race controls are hidden one by one, and each view is null-checked because the
            // layout may not contain it.
            View skipBtn = findViewById(R.id.play_button_skip);
            if(skipBtn != null) {
                skipBtn.setVisibility(View.GONE);
            }

            View pressToStartText = findViewById(R.id.game_press_to_start);
            if (pressToStartText != null) {
                pressToStartText.setVisibility(View.GONE);
            }

            View pause = findViewById(R.id.pause);
            if (pause != null) {
                pause.setVisibility(View.GONE);
            }

            View fish = findViewById(R.id.btn_super_peixe);
            if (fish != null) {
                fish.setVisibility(View.GONE);
            }

            // Both buttons relaunch this activity for the same match; play first marks the result
            // as seen, while replay leaves it unseen.
            if (multiPlayerState == MultiPlayerState.WATCHING) {
                multiplayerResultView.setPlayOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        multiplayerData.setResultSeen(true);
                        Intent intent = new Intent(Jogo.this, Jogo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.topfreegame.bikerace.IsMultiplayer", true);
                        intent.putExtra("com.dorrevo.bikerace.MultiplayerGameId", multiplayerGameId);
                        hideBanner();
                        startActivity(intent);
                    }
                });

                multiplayerResultView.setReplayOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        Intent intent = new Intent(Jogo.this, Jogo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.topfreegame.bikerace.IsMultiplayer", true);
                        intent.putExtra("com.dorrevo.bikerace.MultiplayerGameId", multiplayerGameId);
                        hideBanner();
                        startActivity(intent);
                    }
                });
            } else {
                // The replay is built and submitted while holding the lock on multiplayerStats.
                synchronized (multiplayerStats) {
                    // A match still on the raced world and level is submitted plainly; otherwise
                    // the raced world and level are passed with the turn.
                    if (multiplayerData.getWorld() == world && multiplayerData.getLevel() == level) {
                        multiplayerData.submitTurn(profile.getSelectedPenguin(), myTime, multiplayerStats.buildReplay(RaceRenderer.mainPenguin, myTime), "",
                                NameFormatter.abbreviateName(multiplayerManager.getUserName()));
                    } else {
                        multiplayerData.submitTurnForLevel(profile.getSelectedPenguin(), myTime, multiplayerStats.buildReplay(RaceRenderer.mainPenguin, myTime), "",
                                NameFormatter.abbreviateName(multiplayerManager.getUserName()), world, level);
                    }

                }

                // After the first run of a match the player returns to the multiplayer menu; after
                // racing against a replay the same match is reopened.
                multiplayerResultView.setPlayOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBanner();
                        if (multiPlayerState == MultiPlayerState.PLAYING_FIRST) {
                            gameSession.onMultiplayerTurnSent();
                            openMultiplayer();
                        } else {
                            finish();
                            Intent intent = new Intent(Jogo.this, Jogo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("com.topfreegame.bikerace.IsMultiplayer", true);
                            intent.putExtra("com.dorrevo.bikerace.MultiplayerGameId", multiplayerGameId);

                            startActivity(intent);
                        }
                    }
                });

            }

            // The turn is sent on a new thread, off the UI thread, with the state and result
            // computed above.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    multiplayerManager.getTurnSender().sendTurn(multiplayerData, multiPlayerState, result,  multiplayerData.getMatchId(), false, 3);
                }
            }).start();

        } else {
            gameSession.onLevelCleared();

            // The lock state is captured before the new stars are saved, so offerMultiplayerUnlock
            // can tell if this race is the one that unlocked multiplayer.
            boolean multiplayerLocked = profile.isMultiplayerLocked();

            // stopWorld can throw IllegalStateException when its player is not prepared; it is
            // only logged so the result screen still appears.
            try {
                audioPlayer.stopWorld();
            } catch (IllegalStateException e) {
                Log.e("MediaPlayer", "Player not prepared");
            }
            // The cleared screen and win music need a time under the bronze limit, except with the
            // KIDS penguin, which always gets them.
            if (Penguin.PenguinType.KIDS.equals(profile.getSelectedPenguin()) ||
                    raceTime < this.levelTimes[world - 1][level - 1][0]) {
                findViewById(R.id.cleared_layout).setVisibility(View.VISIBLE);
                audioPlayer.playWinMusicOnce();
            }

            showBanner(clearedAdContainer);

            ImageView estrela1 = (ImageView) findViewById(R.id.estrela1);
            ImageView estrela2 = (ImageView) findViewById(R.id.estrela2);
            ImageView estrela3 = (ImageView) findViewById(R.id.estrela3);

            RemoteConfigSettings settings = ((RacingPenguinApplication)getApplication()).getRemoteSettings(false);
            // Rating eligibility: nothing shown before, and either a 3-star time or a remote
            // setting that allows any finish. The attempts over all 8 slots must then exceed the
            // remote minimum; with a minimum of 5, six recorded attempts qualify.
            if ((raceTime <= this.levelTimes[world - 1][level - 1][2] || !settings.isRatePopupOnlyThreeStars()) && ratePromptCount == 0) {
                totalAttempts = 0;

                if (LevelsActivity.attempts != null) {
                    for (int i = 0; i < 8; i++) {
                        totalAttempts += LevelsActivity.attempts[i];
                    }
                }
                if (totalAttempts > settings.getRatePopupMinRaces() && bonusTries == 0) {
                    showRatingPrompt = true;
                }
            }

            try {
                TextView tvTime = (TextView) findViewById(R.id.tvTime);
                // Milliseconds become seconds with two decimals in the default locale; 28000 shows
                // as 28.00s.
                tvTime.setText("Your Time: " + String.format("%.2fs", (raceTime / 1000.0F)));

                TextView bestTime = (TextView) findViewById(R.id.bestTime);

                Typeface typeface = Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf");
                bestTime.setTypeface(typeface);
                tvTime.setTypeface(typeface);

                ImageView levelCleared = (ImageView) findViewById(R.id.levelcleared);

                // The header image is looked up by name from the level number at runtime; an
                // unknown name yields id 0.
                levelCleared.setImageResource(getResources().getIdentifier("levelselect_" + level, "drawable", getPackageName()));

                // Stars by threshold, from fastest down; any time slower than the silver limit
                // gets 1 star, even above the bronze limit. Antarctic level 1 at 20000 ms is over
                // 17500 but within 25000, so 2 stars.
                if (raceTime <= this.levelTimes[world - 1][level - 1][2]) {
                    starsEarned = 3;
                    bestTime.setText("");
                } else if (raceTime <= this.levelTimes[world - 1][level - 1][1]) {
                    starsEarned = 2;
                    // The limit is divided as a float, so 17500 shows as 17.5s.
                    bestTime.setText("Time for 3 stars " + Float.toString(this.levelTimes[world - 1][level - 1][2] / 1000) + "s");
                    estrela3.setImageResource(R.drawable.img_star_level_clear_disabled);
                } else {
                    starsEarned = 1;
                    bestTime.setText("Time for 2 stars " + Float.toString(this.levelTimes[world - 1][level - 1][1] / 1000) + "s");
                    estrela2.setImageResource(R.drawable.img_star_level_clear_disabled);
                    estrela3.setImageResource(R.drawable.img_star_level_clear_disabled);
                }
            } catch (Exception e) {
                Log.d("Jogo", "acaba", e);
            }

            // Each star milestone is tracked once per level; with 1 star stored and 3 earned now,
            // the events for 2 and 3 are sent, while the 1-star event goes out only when nothing
            // was stored.
            int prevStars = profile.getLevelNumStars(world, level);

            if (prevStars <= 0) {

                ((RacingPenguinApplication)getApplication()).getAnalytics().trackLevelStars(world, level, 1);
            }

            if (starsEarned >= 2 && prevStars <= 1) {
                ((RacingPenguinApplication)getApplication()).getAnalytics().trackLevelStars(world, level, 2);
            }

            if (starsEarned >= 3 && prevStars <= 2) {
                ((RacingPenguinApplication)getApplication()).getAnalytics().trackLevelStars(world, level, 3);
            }

            // Stored stars only ever rise; after saving, the total and the current world's stars
            // are reported for the star achievements.
            if (profile.getLevelNumStars(world, level) < starsEarned) {
                profile.setLevelStars(world, level, starsEarned);
                AchievementManager achievementManager = AchievementManager.getInstance(this);
                achievementManager.reportProgress("AchievGetStars", profile.getTotalStars());

                switch (world) {
                    case 1:
                        achievementManager.reportProgress("AchievAllStarsAntarctic", profile.getWorldStars(1));
                        break;
                    case 2:
                        achievementManager.reportProgress("AchievAllStarsSahara", profile.getWorldStars(2));
                        break;
                    case 3:
                        achievementManager.reportProgress("AchievAllStarsRio", profile.getWorldStars(3));
                        break;
                    case 4:
                        achievementManager.reportProgress("AchievAllStarsRainbow", profile.getWorldStars(4));
                        break;
                    case 5:
                        achievementManager.reportProgress("AchievAllStarsHawaii", profile.getWorldStars(5));
                        break;
                }
            }

            // An unlock dialog shown here suppresses the rating prompt for this race.
            boolean hasUnlockedNewFeatures = offerMultiplayerUnlock(multiplayerLocked);

            if (!hasUnlockedNewFeatures && ratePromptCount == 0 && !dialogShown && showRatingPrompt) {
                // In builds where isNotReviewBuild is false no dialog appears, but the state below
                // is still set, so the prompt counts as used.
                if (MainConfig.isNotReviewBuild()) {
                    if(settings.isRateTwoStepEnabled()) {
                        showDialogAsync(DialogsAvailable.RATING_EXTRA_STEP.ordinal());
                    } else {
                        showDialogAsync(DialogsAvailable.RATING.ordinal());
                    }
                }

                dialogShown = true;
                showRatingPrompt = false;
                ratePromptCount = 1;

                try {
                    // make sure it does not show the rating dialog twice
                    FileOutputStream fos = openFileOutput("rate.txt", MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    // An Integer object is written so onCreate can read it back with readObject
                    // and a cast.
                    oos.writeObject(ratePromptCount);
                    oos.flush();
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Shows or hides both lock icons to match the profile, which may have just changed
            // with the new stars.
            updateMultiplayerLock();

            final OfferManager offerManager = OfferManager.getInstance();
            // A pending offer gets its own dialog on the cleared screen; accepting opens the shop
            // with that offer's id.
            if (offerManager.hasOffer()) {
                String description = offerManager.getOfferDescription();
                String title = offerManager.getOfferTitle();
                final String offerId = offerManager.getOfferId();

                new GenericDialog(this, title + "\n" + description,
                        "Get it!",
                        "No, thanks",
                        new GenericDialog.ButtonCallback() {
                            @Override
                            public void onButtonClicked() {
                                openShopWithOffer(offerId);
                            }
                        }, null).show();
            }

            // Wires the cleared-screen buttons, which reuse the same listeners as the pause
            // overlay.
            findViewById(R.id.stubShop).setOnClickListener(shopListener);

            View noAdsStub = findViewById(R.id.noAdsStub);
            if(profile.isNoAdsLocked()) {
                noAdsStub.setOnClickListener(noAdsListener);
            } else {
                noAdsStub.setVisibility(View.GONE);
            }

            findViewById(R.id.multiplayer).setOnClickListener(multiplayerListener);

            findViewById(R.id.stubMenu).setOnClickListener(menuListener);

            findViewById(R.id.stubRetry).setOnClickListener(retryListener);

            // Goes to the next level, through an interstitial when the session asks for one.
            findViewById(R.id.stubNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        boolean showInterstitial = false;
                        try {
                            // A failure while asking about the interstitial is logged and treated
                            // as "no interstitial".
                            showInterstitial = gameSession.shouldShowInterstitial();
                        } catch (Exception e) {
                            Log.d("Game", "next", e);
                        }

                        if (showInterstitial) {
                            startInterstitial(false);
                        } else {
                            if (level < 8) {

                                if(LevelsActivity.attempts == null) {
                                    LevelsActivity.attempts = new int[8];
                                }
                                // With 1-based levels, attempts[level] is the slot of the next
                                // level; from level 3 it bumps slot 3 (level 4) and launches level
                                // 4.
                                LevelsActivity.attempts[level]++;
                                level++;

                                LevelsActivity.selectedLevel = level;
                                Intent intent = new Intent(Jogo.this, Jogo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("com.dorrevo.bikerace.PhaseSelected", level);
                                intent.putExtra("com.dorrevo.bikerace.WorldSelected", world);
                                finish();

                                startActivity(intent);
                            } else if (level == 8) {
                                openLevels();
                                finish();
                            }
                        }
                    } catch (Exception e) {

                        if (MainConfig.isDebugBuild()) {
                            e.printStackTrace();
                        }
                        ((RacingPenguinApplication) getApplication()).getAnalytics().trackError(getClass().getName(), "PlayMultiplayerListener", e);
                        openLevels();
                    } catch (Error e) {

                        if (MainConfig.isDebugBuild()) {
                            e.printStackTrace();
                        }
                        ((RacingPenguinApplication) getApplication()).getAnalytics().trackError(getClass().getName(), "PlayMultiplayerListener", e);
                        throw e;
                    }
                }

            });

        }
    }

    /**
     * Returns true only when multiplayer was locked before this race, is unlocked now and no other
     * dialog has been shown; the true result keeps the rating prompt away.
     */
    private boolean offerMultiplayerUnlock(boolean multiplayerLocked) {
        if (multiplayerLocked && !profile.isMultiplayerLocked() && !dialogShown) {
            new GenericDialog(this,
                    getString(R.string.SinglePlayer_MultiplayerUnlocked_Message),
                    getString(R.string.SinglePlayer_MultiplayerUnlocked_Check),
                    getString(R.string.SinglePlayer_MultiplayerUnlocked_Ignore),
                    new GenericDialog.ButtonCallback() {
                        @Override
                        public void onButtonClicked() {
                            openMultiplayer();
                        }
                    }, null).show();

            return true;
        }

        return false;
    }

    /**
     * Pauses the GL view and all music, and flags the multiplayer manager, when present, to
     * refresh on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.gameView.onPause();
        audioPlayer.cancelWorld();
        audioPlayer.stopWinMusic();
        if (multiplayerManager != null) {
            multiplayerManager.setRefreshNeeded(true);
        }
        ((RacingPenguinApplication)getApplication()).getSoundManager().onHostPaused();
    }

    /**
     * Hides every overlay and clears RaceRenderer.raceActive and racePaused, so the next press on
     * the game view sets startTime again from that moment. It also registers for achievement
     * callbacks and starts the world music loop.
     */
    @Override
    public void onResume() {
        super.onResume();

        hideBanner();

        this.gameView.onResume();

        // Coming back from the store after a rating visit clears raceOver and the flag.
        if (profile.isRatingGone()) {
            raceOver = false;
            profile.setRatingGone(false);
        }

        findViewById(R.id.cleared_layout).setVisibility(View.GONE);
        findViewById(R.id.multiplayer_result).setVisibility(View.GONE);
        findViewById(R.id.paused_layout).setVisibility(View.GONE);

        racePaused = false;
        RaceRenderer.raceActive = false;

        AchievementManager achievementManager = AchievementManager.getInstance(this.getApplicationContext());
        achievementManager.addListener(this);
        achievementManager.setDelegate(this);

        audioPlayer.loadWinMusic();
        audioPlayer.loadWorldMusic();
        audioPlayer.loopWorldMusic();
        ((RacingPenguinApplication)getApplication()).getSoundManager().onHostResumed();

        // Each resume of a multiplayer race counts a try: the first resume is the normal start,
        // and a second one, for example after leaving the app mid-race, ends the race with the
        // times then held.
        if (gameType == GameType.MULTI_PLAYER && multiPlayerState != MultiPlayerState.WATCHING && multiPlayerState != MultiPlayerState.NOT_MULTIPLAYER) {
            multiplayerTries++;
            if (multiplayerTries > 1) {
                showRaceResult();
            }
        }
    }

    /**
     * Shows pause and the fish button (only with fish left) to players, and only the skip button
     * to watchers.
     */
    public void showRaceControls() {
        // Runs in single player, or in multiplayer only while the race is not over.
        if (!(gameType == GameType.SINGLE_PLAYER || (!raceOver && gameType == GameType.MULTI_PLAYER))) {
            return;
        }

        // All three views must exist, or nothing changes.
        if (findViewById(R.id.play_button_skip) != null && findViewById(R.id.pause) != null && findViewById(R.id.btn_super_peixe) != null) {

            if (multiPlayerState != MultiPlayerState.WATCHING) {
                findViewById(R.id.pause).setVisibility(View.VISIBLE);
                findViewById(R.id.play_button_skip).setVisibility(View.GONE);

                if (profile.getFishBalance() <= 0) {
                    findViewById(R.id.btn_super_peixe).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btn_super_peixe).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.play_button_skip).setVisibility(View.VISIBLE);
                findViewById(R.id.pause).setVisibility(View.GONE);
                findViewById(R.id.btn_super_peixe).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The lock icons on both the pause overlay and the cleared screen follow the profile's
     * multiplayer lock.
     */
    public void updateMultiplayerLock() {
        if (profile.isMultiplayerLocked()) {
            findViewById(R.id.paused_btn_multiplayer_lock).setVisibility(View.VISIBLE);
            findViewById(R.id.multiplayer_lock).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.paused_btn_multiplayer_lock).setVisibility(View.GONE);
            findViewById(R.id.multiplayer_lock).setVisibility(View.GONE);
        }
    }

    public void setupStartPrompt() {
        // Uses the same guard as showRaceControls: it runs for single player, or for multiplayer
        // while the race is not over.
        if (!(gameType == GameType.SINGLE_PLAYER || (!raceOver && gameType == GameType.MULTI_PLAYER))) {
            return;
        }

        // The prompt text names the opponent for the two playing states; single player keeps the
        // layout's own text.
        pressToStartText = ((TextView) findViewById(R.id.game_press_to_start));
        if (pressToStartText != null) {
            pressToStartText.setTypeface(Typeface.createFromAsset(getAssets(), "DSMarkerFelt.ttf"));
            pressToStartText.setVisibility(View.VISIBLE);

            if (multiPlayerState == MultiPlayerState.WATCHING) {
                pressToStartText.setText("Watching results");
            } else if (multiPlayerState == MultiPlayerState.PLAYING_AGAINST) {
                pressToStartText.setText("Playing against " + multiplayerData.getOpponentName());
            } else if (multiPlayerState == MultiPlayerState.PLAYING_FIRST) {
                pressToStartText.setText("Recording race to " + multiplayerData.getOpponentName());
            }
        }


        // The listener returns false each time, so touches still reach the GL view; once the
        // renderer reports the race finished it ignores them.
        gameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(RaceRenderer.finished) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Acceleration starts on every press, before the check, so presses during a
                    // running race still steer the penguin.
                    RaceRenderer.mainPenguin.accelerating = true;
                    if(RaceRenderer.raceActive || racePaused)
                        return false;

                    // the first touch starts the race clock
                    RaceRenderer.raceActive = true;
                    startTime = System.currentTimeMillis();
                    if (pressToStartText != null) {
                        pressToStartText.setVisibility(View.GONE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Releasing the touch stops acceleration.
                    RaceRenderer.mainPenguin.accelerating = false;
                }
                return false;
            }
        });
    }

    /**
     * raceOver is cleared at each start so the controls and start prompt may be shown again.
     */
    @Override
    public void onStart() {
        super.onStart();
        raceOver = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is turned into a pause instead of leaving the race.
     */
    @Override
    protected void goBack() {
        pauseGame();
    }

    private void pauseGame() {
        if(!RaceRenderer.finished) {
            // A pause is only timed when the clock has started and the race is running.
            // racePaused then stops the next touch from restarting the clock.
            if (startTime != 0 && RaceRenderer.raceActive) {
                RaceRenderer.raceActive = false;
                pauseStartTime = System.currentTimeMillis();
                racePaused = true;
            }

            // The pause overlay is for players only; pausing while watching jumps straight to the
            // result instead.
            if (gameType == GameType.SINGLE_PLAYER || multiPlayerState != MultiPlayerState.WATCHING) {
                findViewById(R.id.paused_layout).setVisibility(View.VISIBLE);
            }

            if (gameType == GameType.MULTI_PLAYER && multiPlayerState == MultiPlayerState.WATCHING) {
                showRaceResult();
            }

            showBanner(pausedAdContainer);
        }
        // Runs even after the finish, so the lock icons always match the profile.
        updateMultiplayerLock();
    }

    /**
     * Resumes only a timed pause: with a pause from 10000 to 13000, pausedDuration grows by 3000
     * and the race goes on.
     */
    private void resumeGame() {
        if(RaceRenderer.finished) {
            return;
        }
        if (startTime != 0 && !RaceRenderer.raceActive && pauseStartTime != 0) {
            RaceRenderer.raceActive = true;
            pausedDuration += System.currentTimeMillis() - pauseStartTime;
            racePaused = false;
        }

        findViewById(R.id.paused_layout).setVisibility(View.GONE);
    }

    /**
     * Turns two times in seconds into a result. A first run has nothing to compare with, so it is
     * SENT.
     */
    private MultiPlayerResult computeResult(float myTime, float opponentTime) {

        MultiPlayerResult result;
        if (multiPlayerState == MultiPlayerState.PLAYING_FIRST) {
            result = MultiPlayerResult.SENT;
        } else {
            // a negative time means the race was not finished
            if (myTime < 0 && opponentTime < 0) {
                result = MultiPlayerResult.TIE;
            } else if (myTime < 0 && opponentTime >= 0) {
                result = MultiPlayerResult.LOSE;
            } else if (myTime >= 0 && opponentTime < 0) {
                result = MultiPlayerResult.WIN;
            } else {
                // Times within 0.01 s tie, so 20.004 against 20.010 is a tie, while 19.5 against
                // 20.0 is a win.
                if (Math.abs(myTime - opponentTime) < 0.01) {
                    result = MultiPlayerResult.TIE;
                } else {
                    if (myTime <= opponentTime) {
                        result = MultiPlayerResult.WIN;
                    } else {
                        result = MultiPlayerResult.LOSE;
                    }
                }
            }

            // Only racing against counts wins and losses; watching the same result again never
            // changes the tally.
            if (multiPlayerState == MultiPlayerState.PLAYING_AGAINST) {
                if (result == MultiPlayerResult.WIN) {
                    multiplayerData.addWin();
                    String penguin = multiplayerData.getOpponentPenguin().name();
                    // The achievement id is built from the opponent penguin's enum name with only
                    // its first letter capital, so KIDS gives "AchievBeatKids".
                    AchievementManager.getInstance(getApplicationContext()).completeAchievements("AchievBeat" + penguin.charAt(0) + penguin.substring(1).toLowerCase(Locale.US));
                } else if (result == MultiPlayerResult.LOSE) {
                    multiplayerData.addLoss();
                }
            }
        }

        return result;
    }

    @Override
    public void showAchievement(final Achievement achievement, final AchievementListener callback) {
        // dialogShown is set at once on the calling thread, while the notification view is posted
        // to the UI thread.
        dialogShown = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AchievementNotificationView.show(getRootView(), achievement, callback);
            }
        });

    }

    @Override
    public void onGroupCompleted(final AchievementGroup group) {
        // The penguin tied to the group is unlocked right away on the calling thread; only the
        // dialog waits for the UI thread.
        Penguin.PenguinType type = AchievementManager.getPenguinType(group);

        ((RacingPenguinApplication) getApplicationContext()).getGameDataManager().unlockPenguin(type);

        dialogShown = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread right before showDialogAsync, so onCreateDialog finds it.
                unlockedGroup = group;
                showDialogAsync(DialogsAvailable.BIKE_UNLOCK.ordinal());
            }
        });
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.Jogo_RootView);
    }

    public void doNothingClickListener(View view) {

    }

    /**
     * The calling class is passed so the multiplayer screen knows where the player came from.
     */
    private void openMultiplayer() {
        Intent intent = new Intent(this, MultiplayerMainActivity.class);
        intent.putExtra("com.dorrevo.bikerace.CallingActivity", Jogo.class);

        startActivityAndFinish(intent);
    }

    private void openLevels() {
        startActivityAndFinish(new Intent(Jogo.this, LevelsActivity.class));
    }

    /**
     * An offer id is added only when given; openShop passes null for a plain visit.
     */
    private void openShopWithOffer(String id) {
        Intent intent = new Intent(Jogo.this, Shop.class);
        intent.putExtra("com.dorrevo.racingpenguin.previous", Jogo.class);
        if(id != null) {
            intent.putExtra("com.dorrevo.racingpenguin.offerid", id);
        }
        startActivityAndFinish(intent);
    }

    private void openShop() {
        openShopWithOffer(null);
    }

    /**
     * Builds dialogs for the DialogsAvailable ordinals. Every rating text falls back to a string
     * resource when the remote value is null or empty. When the setting swaps the button order the
     * callbacks swap with them, so yes still maps to ratingYesCallback.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        BaseDialog dialog = null;

        if(id == DialogsAvailable.RATING.ordinal()) {
            Resources resources = this.getResources();
            RemoteConfigSettings settings = ((RacingPenguinApplication)getApplication()).getRemoteSettings(false);

            String content = settings.getRatePopupMessage();
            if(content == null || content.equals("")) {
                content = resources.getString(R.string.SinglePlayer_RatingGame_Content);
            }

            String positiveButton = settings.getRatePopupYes();
            if(positiveButton == null || positiveButton.equals("")) {
                positiveButton = resources.getString(R.string.SinglePlayer_RatingGame_YesButton);
            }

            String negativeButton = settings.getRatePopupNo();
            if(negativeButton == null || negativeButton.equals("")) {
                negativeButton = resources.getString(R.string.SinglePlayer_RatingGame_NoButton);
            }

            {
                // The shown event is split by flow, like the answer events in the rating
                // callbacks.
                RacingPenguinApplication application = (RacingPenguinApplication)getApplication();
                if(application.getRemoteSettings(false).isRateTwoStepEnabled()) {
                    application.getAnalytics().trackRatingShownAfterExtraStep();
                } else {
                    application.getAnalytics().trackRatingShown();
                }
            }
            if(settings.isRatePopupYesPos()) {
                dialog = new GenericDialog(this, content, positiveButton, negativeButton, ratingYesCallback, ratingLaterCallback);
            } else {
                dialog = new GenericDialog(this, content, negativeButton, positiveButton, ratingLaterCallback, ratingYesCallback);
            }
        } else if(id == DialogsAvailable.RATING_EXTRA_STEP.ordinal()) {
            Resources resources = this.getResources();
            RemoteConfigSettings settings = ((RacingPenguinApplication)getApplication()).getRemoteSettings(false);

            String content = settings.getRatePopupExtraMessage();
            if(content == null || content.equals("")) {
                content = resources.getString(R.string.SinglePlayer_RatingGame_ExtraStepMsg);
            }

            String positiveButton = settings.getRatePopupExtraYes();
            if(positiveButton == null || positiveButton.equals("")) {
                positiveButton = resources.getString(R.string.SinglePlayer_RatingGame_ExtraStepYes);
            }

            String negativeButton = settings.getRatePopupExtraNo();
            if(negativeButton == null || negativeButton.equals("")) {
                negativeButton = resources.getString(R.string.SinglePlayer_RatingGame_ExtraStepNo);
            }

            ((RacingPenguinApplication)getApplication()).getAnalytics().trackExtraStepShown();

            if(settings.isRatePopupExtraYesPos()) {
                dialog = new GenericDialog(this, content, positiveButton, negativeButton, extraStepYesCallback, extraStepNoCallback);
            } else {
                dialog = new GenericDialog(this, content, negativeButton, positiveButton, extraStepNoCallback, extraStepYesCallback);
            }
        } else if(id == DialogsAvailable.RATING_FAILED_GOOGLE_PLAY.ordinal()) {
            dialog = new GenericDialog(this, getString(R.string.Rating_FailedGoogle), getString(R.string.General_OK), null);
        } else if(id == DialogsAvailable.BIKE_UNLOCK.ordinal() && unlockedGroup != null) {
            dialog = new PenguinUnlockDialog(this, unlockedGroup, new BikeUnlockListener());
            unlockedGroup = null;
        }

        return dialog;
    }

    /**
     * Runs after onCreate, so the saved try count replaces the 0 set there before onResume counts
     * the next try.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        multiplayerTries = savedInstanceState.getInt("multi_tries", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("multi_tries", multiplayerTries);
    }

    /**
     * SENT marks a first run that has no opponent time to compare with yet.
     */
    public static enum MultiPlayerResult {
        WIN, LOSE, TIE, SENT
    }

    public static enum GameType {
        SINGLE_PLAYER, MULTI_PLAYER
    }

    /**
     * WATCHING replays a finished round, PLAYING_AGAINST races an opponent's replay, and
     * PLAYING_FIRST records the first run of a match.
     */
    public static enum MultiPlayerState {
        NOT_MULTIPLAYER, WATCHING, PLAYING_AGAINST, PLAYING_FIRST
    }

    /**
     * With restartLevel the interstitial gets the same level and the next try number; otherwise it
     * gets level + 1 and no try number. The creation time is in milliseconds.
     */
    private void startInterstitial(boolean restartLevel) {
        Intent intent = new Intent();
        intent.setClass(Jogo.this, InterstitialActivity.class);
        intent.putExtra("com.dorrevo.bikerace.WorldSelected", world);
        intent.putExtra("com.dorrevo.bikerace.PhaseSelected", level + (restartLevel ? 0 : 1));
        intent.putExtra("com.topfreegame.bikerace.IsMultiplayer", false);
        intent.putExtra("com.dorrevo.bikerace.IntentCreationTime", new Date().getTime());

        if (restartLevel) {
            intent.putExtra("com.dorrevo.bikerace.TryNumber", tryNumber + 1);
        }

        startActivityWithTransition(intent,
                R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * The banner is hidden first so only one ad slot shows at a time, then moved into the given
     * slot and refreshed.
     */
    private void showBanner(BannerContainerView containerView) {
        gameSession.hideBanner();
        gameSession.showBanner(this, containerView);
        gameSession.refreshBanner();
    }

    private void hideBanner() {
        gameSession.hideBanner();
    }

    /**
     * Opens the shop centered on the new penguin's ordinal, with the select flag, under a slide
     * transition, while this activity stays open.
     */
    private class BikeUnlockListener implements PenguinUnlockDialog.PenguinSelectListener {
        @Override
        public void onPenguinSelected(Penguin.PenguinType penguinType) {
            Intent intent = new Intent(Jogo.this, Shop.class);
            intent.putExtra("com.dorrevo.racingpenguin.previous", Jogo.class);
            intent.putExtra("com.dorrevo.racingpenguin.centerat", penguinType.ordinal());
            intent.putExtra("com.dorrevo.raicngpenguin.select", true);
            startActivityWithTransition(intent, R.anim.slide_left, R.anim.hold);

            // The manager is flagged to resync only while multiplayer is on.
            if (!MainConfig.isMultiplayerDisabled()) {
                ((RacingPenguinApplication)getApplication()).getMultiplayerManager().setRefreshNeeded(true);
            }
        }
    }
}
