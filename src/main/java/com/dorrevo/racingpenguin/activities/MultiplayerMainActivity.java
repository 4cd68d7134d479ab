/*
 * Shows the player's multiplayer games as a list and routes every action on them: play, poke,
 * delete, starting a game with a Facebook friend, a random opponent or a shared link, opening the
 * ranking and the shop. MultiplayerManager drives the screen through listener callbacks that often
 * arrive off the UI thread, so their UI work is posted with runOnUiThread. onGamesProgress merges
 * games into GameListAdapter through updateList, onGamesRemoved drops them, and onGamesUpdated
 * hides the progress message and toggles the empty-list view. onResume runs the guest login,
 * refresh and launch-extra handling in a fixed order. Dialogs are built on demand in
 * onCreateDialog from DialogsAvailable ordinals and removed on dismiss, so each showing is built
 * again.
 */
package com.dorrevo.racingpenguin.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevo.racingpenguin.ActivityGuard;
import com.dorrevo.racingpenguin.BitmapScaler;
import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.TimestampChecker;
import com.dorrevo.racingpenguin.achievements.Achievement;
import com.dorrevo.racingpenguin.achievements.AchievementGroup;
import com.dorrevo.racingpenguin.achievements.AchievementGroupListener;
import com.dorrevo.racingpenguin.achievements.AchievementListener;
import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.achievements.AchievementDisplay;
import com.dorrevo.racingpenguin.b.FindGameDialog;
import com.dorrevo.racingpenguin.b.GenericDialog;
import com.dorrevo.racingpenguin.b.InputDialog;
import com.dorrevo.racingpenguin.b.MultiplayerGameDialog;
import com.dorrevo.racingpenguin.b.PenguinUnlockDialog;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.GameLinkRequest;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerData;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerDataComparator;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerGamesListener;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerSessionListener;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerUsers;
import com.dorrevo.racingpenguin.push.PushNotifications;
import com.dorrevo.racingpenguin.views.AchievementNotificationView;
import com.dorrevo.racingpenguin.views.MultiplayerGameItemView;
import com.dorrevo.racingpenguin.views.ProgressMessageView;
import com.dorrevo.topfacebook.FacebookProfile;
import com.dorrevo.topfacebook.manager.FacebookProfileListener;
import com.dorrevo.topfacebook.manager.FacebookRequestListener;
import com.dorrevo.topfacebook.manager.FeedDialogListener;
import com.dorrevo.topfacebook.manager.TopFacebookManager;

import java.util.Comparator;
import java.util.List;

/**
 * The four interfaces let AchievementManager and MultiplayerManager call back into this screen.
 * onCreate registers the session and games listeners and onDestroy removes them. onResume adds the
 * achievement listener and delegate, and onPause removes the listener again.
 */
public class MultiplayerMainActivity extends BaseActivity implements AchievementGroupListener, AchievementDisplay, MultiplayerGamesListener, MultiplayerSessionListener {
    /**
     * Per-row state stored as the view's tag. It records the opponent and the list size the row
     * was last bound for, whether its avatar is shown, and the profile listener still pending for
     * it, so a recycled row can tell whether it must rebind and can cancel its old request.
     */
    private static class GameItemTag {
        public String gameId = "";
        /**
         * An empty id and a count of -1 never match a real bind, so the first getView on a new row
         * always binds it.
         */
        public int gameCount = -1;
        public boolean avatarLoaded = false;
        public Object avatarRequest = null;
    }

    /**
     * The ordinals serve as request codes for startActivityForResult, with SMS as 0 and EMAIL as
     * 1. onActivityResult only acts on the EMAIL code.
     */
    private enum SendLinkReturnCodes {
        SMS, EMAIL
    }

    /**
     * Each constant's ordinal is the dialog id passed to showDialog and matched in onCreateDialog.
     * Every use goes through ordinal(), so adding or reordering constants keeps them consistent
     * within a run.
     */
    private enum DialogsAvailable {
        MAX_GAMES_REACHED,
        NEW_MULTIPLAYER_GAME,
        FIND,
        LINK_UNAVAILABLE,SMS_UNAVAILABLE,SHARE_UNAVAILABLE,NO_EMAIL_CLIENT,NO_SMS_CLIENT,GUEST_NAME_INPUT, WORLD_NOT_AVAILABLE, RANDOM_UNAVAILABLE, BIKE_UNLOCK, TIMESTAMP_ERROR
    }

    /**
     * Holds MultiplayerData entries keyed by game id. Any add goes through putGame, so a game that
     * arrives again replaces its old entry instead of appearing twice.
     */
    private class GameListAdapter extends ArrayAdapter {
        private boolean avatarsPaused = false;
        /**
         * Starts as the opposite of avatarsPaused, so the first call to setAvatarsEnabled always
         * counts as a change. With the start value false, the stored value is true, and
         * setAvatarsEnabled(true) therefore triggers a redraw.
         */
        private boolean lastAvatarsPaused = !avatarsPaused;
        private Comparator<MultiplayerData> sortComparator = new MultiplayerDataComparator();

        public GameListAdapter(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public void add(Object obj) {
            // Routes the inherited add through putGame, so callers using the plain ArrayAdapter
            // API get the same replace-by-id rule.
            this.putGame((MultiplayerData) obj);
        }

        /**
         * Acts only on a change of state. Re-enabling calls notifyDataSetChanged, so rows bound
         * while paused (avatarLoaded still false) pass the rebind check in getView and request
         * their avatars then. Pausing redraws nothing.
         */
        public void setAvatarsEnabled(boolean enabled) {
            this.avatarsPaused = !enabled;
            if (this.avatarsPaused != this.lastAvatarsPaused) {
                this.lastAvatarsPaused = this.avatarsPaused;
                if (!this.avatarsPaused) {
                    this.notifyDataSetChanged();
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bitmap avatar;
            MultiplayerGameItemView result = (MultiplayerGameItemView) convertView;
            MultiplayerData game = (MultiplayerData) this.getItem(position);

            if (result == null) {
                result = new MultiplayerGameItemView(
                        this.getContext(),
                        MultiplayerMainActivity.this.playListener,
                        MultiplayerMainActivity.this.pokeListener,
                        MultiplayerMainActivity.this.deleteListener);

                result.setTag(new GameItemTag());
            }

            GameItemTag tag = (GameItemTag) result.getTag();
            // Rebinds when the opponent changed, the list size changed, or the avatar is not shown
            // yet. The size matters because the row's style depends on it: if the list grows from
            // 1 to 2 games, the row that was SINGLE must become TOP.
            if (tag.gameId != game.getOpponentId() || tag.gameCount != this.getCount() || !tag.avatarLoaded) {
                TopFacebookManager manager = TopFacebookManager.getInstance();
                // A recycled row can still have a listener waiting for the previous opponent's
                // profile. That listener writes into this same view, so it is cancelled before the
                // row is bound to a new game.
                if (tag.avatarRequest != null) {
                    manager.cancelRequest((FacebookRequestListener) ((GameItemTag) result.getTag()).avatarRequest);
                }

                // Picks the row shape from the index and the count. With 3 games, index 0 is TOP,
                // 1 is MIDDLE and 2 is BOTTOM. With 1 game, index 0 is SINGLE.
                MultiplayerGameItemView.Position rowPosition = MultiplayerGameItemView.Position.MIDDLE;
                int count = this.getCount();
                if (count == 1) {
                    rowPosition = MultiplayerGameItemView.Position.SINGLE;
                } else if (position == 0) {
                    rowPosition = MultiplayerGameItemView.Position.TOP;
                } else if (position + 1 == count) {
                    rowPosition = MultiplayerGameItemView.Position.BOTTOM;
                }

                result.bind(game, rowPosition, MultiplayerMainActivity.this.multiplayerManager);

                tag.gameId = game.getOpponentId();
                tag.gameCount = this.getCount();
                tag.avatarLoaded = false;
                result.setTag(tag);

                // Clears the picture before any loading starts, so a reused row does not keep
                // showing the previous opponent's avatar while the new one is fetched.
                avatar = null;
                result.setAvatarImage(avatar);

                // While the list flings no request is made. avatarLoaded stays false, so the row
                // passes the rebind check again once setAvatarsEnabled(true) redraws the list.
                if (!avatarsPaused) {
                    try {
                        // Guest opponents get no profile request, so their avatarLoaded stays
                        // false and their rows are bound again on every getView.
                        if (!MultiplayerUsers.isGuest(game.getOpponentId())) {
                            // A cached profile with a picture is shown at once. A missing profile
                            // or missing picture leads to an asynchronous request.
                            FacebookProfile friend = manager.getCachedProfile(game.getOpponentId(), true);
                            if (friend == null || friend.getPicture() == null) {
                                final MultiplayerGameItemView boundView = result;

                                // The callback may come off the UI thread, so it posts back to it.
                                // It writes into the captured boundView and marks that row's tag
                                // as loaded. A null profile leaves the row blank and still
                                // unloaded, so a later getView tries again.
                                tag.avatarRequest = new FacebookProfileListener() {
                                    @Override
                                    public void onProfileLoaded(final FacebookProfile avatarFriend, boolean success) {
                                        MultiplayerMainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (avatarFriend != null) {
                                                    boundView.setAvatarImage(avatarFriend.getPicture());
                                                    GameItemTag tag = (GameItemTag) boundView.getTag();
                                                    tag.avatarLoaded = true;
                                                    boundView.setTag(tag);
                                                }
                                            }
                                        });
                                    }
                                };
                                // The activity is passed along with the request. onPause and
                                // onStop later call cancelRequests with this same activity.
                                manager.requestProfile(game.getOpponentId(), true, (FacebookProfileListener) tag.avatarRequest, MultiplayerMainActivity.this);
                            } else {
                                result.setAvatarImage(friend.getPicture());
                                tag.avatarLoaded = true;
                            }
                        }
                    } catch (Exception e) {
                        if (MainConfig.isDebugBuild()) {
                            e.printStackTrace();
                        }
                        ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"getView",e);
                    } catch (Error e) {
                        if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                        ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"getView",e);
                        throw e;
                    }

                    // The tag is the same object already attached to the view, so this keeps the
                    // values changed above attached to the row.
                    result.setTag(tag);
                }
            }

            return result;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public MultiplayerData findGame(String id) {
            // Scans from the last entry to the first with a plain equals on the game id and
            // returns null when no entry matches.
            for (int i = this.getCount() - 1; i >= 0; i--) {
                MultiplayerData game = (MultiplayerData) this.getItem(i);
                if (game.getGameId().equals(id)) {
                    return game;
                }
            }

            return null;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Orders the entries with MultiplayerDataComparator. updateList sorts before trimming from
         * the end, so this comparator decides which games fall off when there are too many.
         */
        public void sortGames(){
            super.sort(this.sortComparator);
        }

        /**
         * A game already present is removed and the new object appended at the end, so its
         * position is lost until sortGames runs. super.add is called directly because the
         * overridden add would loop back into this method.
         */
        public void putGame(MultiplayerData game) {
            MultiplayerData foundGame = this.findGame(game.getGameId());

            if (foundGame == null) {
                super.add(game);
            } else {
                this.remove(foundGame);
                super.add(game);
            }
        }

        /**
         * Ignores a null id or an unknown game. It does not notify the list, so onGamesRemoved
         * calls notifyDataSetChanged once after removing the whole batch.
         */
        public void removeGame(String id) {
            if (id != null) {
                MultiplayerData foundGame = this.findGame(id);

                if (foundGame != null) {
                    super.remove(foundGame);
                }
            }
        }
    }

    /**
     * Turns avatar loading off during a fling and back on when the list settles or is dragged by
     * touch.
     */
    private class GameListScrollListener implements AbsListView.OnScrollListener {
        private int lastScrollState = -1;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //Do nothing
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a change of state is passed on. IDLE and TOUCH_SCROLL both count as enabled, so
            // moving from one to the other leaves avatars on.
            if (scrollState != this.lastScrollState) {
                this.lastScrollState = scrollState;
                // Avatars are not loaded while the list is flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    MultiplayerMainActivity.this.gameListAdapter.setAvatarsEnabled(false);
                } else {
                    MultiplayerMainActivity.this.gameListAdapter.setAvatarsEnabled(true);
                }
            }
        }
    }

    /**
     * The decoded loading image. showLoadingScreen sets it, and onStop recycles it and clears the
     * field.
     */
    private Bitmap loadingBitmap = null;

    /**
     * Set by onGroupCompleted and consumed by onCreateDialog, which shows the unlock dialog once
     * and then resets this field to null.
     */
    private AchievementGroup pendingUnlockGroup = null;

    /**
     * Receives the result of GameLinkRequest.create, possibly off the UI thread. A null or empty
     * link shows LINK_UNAVAILABLE. Otherwise the link is stored in the manager before FIND is
     * shown, because onCreateDialog reads it back through getGameLink.
     */
    private final GameLinkRequest.Listener findGameListener = new GameLinkRequest.Listener() {
        @Override
        public void onLinkCreated(final String data) {
            MultiplayerMainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if(data==null || data.equals("")) {
                        MultiplayerMainActivity.this.showDialog(DialogsAvailable.LINK_UNAVAILABLE.ordinal());
                    } else {
                        RacingPenguinApplication app = (RacingPenguinApplication)MultiplayerMainActivity.this.getApplication();
                        app.getMultiplayerManager().setGameLink(data);
                        MultiplayerMainActivity.this.showDialog(DialogsAvailable.FIND.ordinal());
                    }
                }
            });
        }
    };

    /**
     * Shared by the New Game button and the button inside the empty-list view. Both open the
     * dialog that offers the Facebook, random and link options.
     */
    private final View.OnClickListener newGameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MultiplayerMainActivity.this.showDialog(DialogsAvailable.NEW_MULTIPLAYER_GAME.ordinal());
        }
    };

    /**
     * Also run with a null view by checkCreateRandomGame. The view is never used, so null is
     * accepted.
     */
    private final View.OnClickListener randomGameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RacingPenguinApplication app = (RacingPenguinApplication) MultiplayerMainActivity.this.getApplication();
                // With the server reachable, the progress message is shown first and then
                // createRandomGame starts. Otherwise RANDOM_UNAVAILABLE is shown.
                if(app.isServerAvailable()) {
                    MultiplayerMainActivity.this.showNewRandomProgress();
                    MultiplayerMainActivity.this.multiplayerManager.createRandomGame();
                }
                else
                {
                    MultiplayerMainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(DialogsAvailable.RANDOM_UNAVAILABLE.ordinal());
                        }
                    });
                }
            } catch (Exception e) {
                if (MainConfig.isDebugBuild()) {
                    e.printStackTrace();
                }
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"RandomButtonListener",e);
            } catch (Error e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"RandomButtonListener",e);
                throw e;
            }
        }
    };

    private final View.OnClickListener facebookClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // A logged-in user goes straight to the friends list. Otherwise the login progress
                // is shown and performFacebookLogin runs on a worker thread.
                if (MultiplayerMainActivity.this.multiplayerManager.isFacebookLoggedIn()) {
                    MultiplayerMainActivity.this.openFacebookUsersList();
                } else {
                    MultiplayerMainActivity.this.showFacebookLoginProgress();
                    MultiplayerMainActivity.this.performFacebookLogin();
                }
            } catch (Exception e) {
                if (MainConfig.isDebugBuild()) {
                    e.printStackTrace();
                }
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"FacebookButtonListener",e);
            } catch (Error e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"FacebookButtonListener",e);
                throw e;
            }
        }
    };

    private final View.OnClickListener createFindGameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                RacingPenguinApplication app = (RacingPenguinApplication) MultiplayerMainActivity.this.getApplication();
                MultiplayerManager manager = app.getMultiplayerManager();

                // With the server reachable, the link is created asynchronously and the FIND
                // dialog opens from findGameListener. Otherwise FIND opens at once with whatever
                // link the manager already holds.
                if (app.isServerAvailable()) {
                    GameLinkRequest.create(MultiplayerMainActivity.this.getApplicationContext(), manager.getUserId(), manager.getUserName(), MultiplayerMainActivity.this.findGameListener);
                } else {
                    MultiplayerMainActivity.this.showDialog(DialogsAvailable.FIND.ordinal());
                }
            } catch (Exception e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"FacebookButtonListener",e);
            } catch (Error e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"FacebookButtonListener",e);
                throw e;
            }
        }
    };

    private final View.OnClickListener rankingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The ranking needs a Facebook login. Without one, the tap starts the login
                // instead of opening the ranking, and the user has to tap again afterwards.
                if (MultiplayerMainActivity.this.multiplayerManager.isFacebookLoggedIn()) {
                    MultiplayerMainActivity.this.openRanking();
                } else {
                    MultiplayerMainActivity.this.showFacebookLoginProgress();
                    MultiplayerMainActivity.this.performFacebookLogin();
                }
            } catch (Exception e) {
                if (MainConfig.isDebugBuild()) {
                    e.printStackTrace();
                }
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"RankingButtonListener",e);
            } catch (Error e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"RankingButtonListener",e);
                throw e;
            }
        }
    };

    /**
     * Also called with a null view by goBack. The view is ignored.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MultiplayerMainActivity.this.openInicio();
        }
    };

    private final View.OnClickListener shopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MultiplayerMainActivity.this.openShop();
        }
    };

    /**
     * Called when a row's play button is pressed. The game is read from the view's reference, and
     * a null result does nothing.
     */
    private final MultiplayerGameItemView.GameActionListener playListener = new MultiplayerGameItemView.GameActionListener() {
        @Override
        public void onGameAction(MultiplayerGameItemView sender) {
            try {
                MultiplayerData data = (MultiplayerData) sender.getMultiplayerDataReference().get();
                if (data != null) {
                    // A game in a world this install cannot show gets the WORLD_NOT_AVAILABLE
                    // dialog instead of starting.
                    if (data.isWorldUnavailable()) {
                        MultiplayerMainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                MultiplayerMainActivity.this.showDialog(DialogsAvailable.WORLD_NOT_AVAILABLE.ordinal());
                            }
                        });

                    }else
                    {
                        // The game is selected in the manager before the loading image is drawn,
                        // and openGame then posts the start of the race to the UI thread.
                        MultiplayerMainActivity.this.multiplayerManager.selectGame(MultiplayerMainActivity.this, data.getOpponentId());
                        MultiplayerMainActivity.this.showLoadingScreen();
                        MultiplayerMainActivity.this.openGame(data);
                    }
                }
            } catch (Exception e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"PlayEventListener",e);
            } catch (Error e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"PlayEventListener",e);
                throw e;
            }
        }
    };

    private final MultiplayerGameItemView.GameActionListener pokeListener = new MultiplayerGameItemView.GameActionListener() {

        @Override
        public void onGameAction(final MultiplayerGameItemView sender) {
            try {
                MultiplayerData data = (MultiplayerData) sender.getMultiplayerDataReference().get();

                if (data != null) {
                    // Sends the poke with the local user's name and the opponent's id and name,
                    // then switches the row to its waiting look on the UI thread and redraws the
                    // list.
                    MultiplayerMainActivity.this.multiplayerManager.sendPoke(
                            MultiplayerMainActivity.this,
                            MultiplayerMainActivity.this.multiplayerManager.getUserName(),
                            data.getOpponentId(),
                            data.getOpponentName());

                    MultiplayerMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sender.showWaiting();
                            MultiplayerMainActivity.this.gameListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } catch (Exception e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"PokeEventListener",e);
            } catch (Error e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"PokeEventListener",e);
                throw e;
            }
        }
    };

    /**
     * Asks for confirmation before deleting. On Yes, the row is removed locally on the UI thread
     * and deleteGame is called on the thread running the dialog callback, without waiting for the
     * list update.
     */
    private final MultiplayerGameItemView.GameActionListener deleteListener = new MultiplayerGameItemView.GameActionListener() {

        @Override
        public void onGameAction(MultiplayerGameItemView sender) {
            try {
                final MultiplayerData game = (MultiplayerData) sender.getMultiplayerDataReference().get();
                final MultiplayerGameItemView view = sender;

                if (game != null) {
                    MultiplayerMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GenericDialog.ButtonCallback okCallback = new GenericDialog.ButtonCallback() {
                                @Override
                                public void onButtonClicked() {
                                    MultiplayerMainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MultiplayerMainActivity.this.gameListAdapter.remove(game);
                                            MultiplayerMainActivity.this.gameListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    MultiplayerMainActivity.this.multiplayerManager.deleteGame(game.getGameId());
                                }
                            };

                            // The opponent name in the question is read again from the view's
                            // reference when the dialog is built, not taken from the game captured
                            // above.
                            new GenericDialog(
                                    view.getContext(),
                                    "Are you sure you want to delete your game against " + ((MultiplayerData) view.getMultiplayerDataReference().get()).getOpponentName() + "?",
                                    "Yes",
                                    "No",
                                    okCallback,
                                    null).show();
                        }
                    });
                }
            } catch (Exception e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"DeleteEventListener",e);
            } catch (Error e) {
                if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"DeleteEventListener",e);
                throw e;
            }
        }
    };

    /**
     * Builds an email intent whose body is the formatted string resource with the link filled in,
     * parsed as HTML. It uses the EMAIL request code so onActivityResult can credit the email
     * achievement. With no email app, NO_EMAIL_CLIENT is shown.
     */
    private final FindGameDialog.FindGameListener sendEmailListener = new FindGameDialog.FindGameListener() {

        @Override
        public void onLinkAction(String link) {
            Resources res = MultiplayerMainActivity.this.getResources();

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.Find_SendEmail_Subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(res.getString(R.string.Find_SendEmail_Content), link)));

            try {
                MultiplayerMainActivity.this.startActivityForResult(emailIntent, SendLinkReturnCodes.EMAIL.ordinal());
            } catch (ActivityNotFoundException e) {
                MultiplayerMainActivity.this.showDialog(DialogsAvailable.NO_EMAIL_CLIENT.ordinal());
            }
        }
    };

    private final FindGameDialog.FindGameListener sendSmsListener = new FindGameDialog.FindGameListener() {

        @Override
        public void onLinkAction(String link) {
            RacingPenguinApplication app = (RacingPenguinApplication) MultiplayerMainActivity.this.getApplication();

            // canSendSms decides whether SMS is offered at all. When it returns false,
            // SMS_UNAVAILABLE is shown and no intent is built.
            if(app.canSendSms()) {
                Resources res = MultiplayerMainActivity.this.getResources();

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", String.format(res.getString(R.string.Find_SendSms_Content), link));
                sendIntent.setType("vnd.android-dir/mms-sms");

                try {
                    // The pending SMS counter and achievement are updated before
                    // startActivityForResult, and onActivityResult has no SMS branch.
                    if (AchievementManager.getInstance(MultiplayerMainActivity.this.getApplicationContext()).getPendingAchievements("AchievCreateGameSMS").size() > 0) {
                        RacingPenguinApplication sessionApp = (RacingPenguinApplication) MultiplayerMainActivity.this.getApplication();
                        sessionApp.getUserData().incrementPendingSms();
                        AchievementManager.getInstance(MultiplayerMainActivity.this.getApplicationContext()).completeAchievements("AchievCreateGameSMS");
                    }
                    MultiplayerMainActivity.this.startActivityForResult(sendIntent, SendLinkReturnCodes.SMS.ordinal());
                } catch (android.content.ActivityNotFoundException ex) {
                    MultiplayerMainActivity.this.showDialog(DialogsAvailable.NO_SMS_CLIENT.ordinal());
                }
            }
            else
                MultiplayerMainActivity.this.showDialog(DialogsAvailable.SMS_UNAVAILABLE.ordinal());
        }
    };

    private final FindGameDialog.FindGameListener shareFacebookListener = new FindGameDialog.FindGameListener() {

        @Override
        public void onLinkAction(String link) {
            RacingPenguinApplication app = (RacingPenguinApplication) MultiplayerMainActivity.this.getApplication();
            MultiplayerManager manager = app.getMultiplayerManager();

            // Sharing needs a Facebook login. The feed post carries the title, text and icon URL
            // from resources and the link. Its completion and cancel callbacks are ignored.
            if (manager.isFacebookLoggedIn()) {
                TopFacebookManager topFacebookManager = TopFacebookManager.getInstance();
                Resources res = MultiplayerMainActivity.this.getResources();

                String titleString = res.getString(R.string.Find_SendFacebook_Title);
                String messageString = res.getString(R.string.Find_SendFacebook_Content);
                String iconString = res.getString(R.string.Find_SendFacebook_IconUrl);

                FeedDialogListener listener = new FeedDialogListener() {
                    @Override
                    public void onFeedCompleted(boolean success) {
                        //Do nothing
                    }

                    @Override
                    public void onFeedCanceled() {
                        //Do nothing
                    }
                };

                topFacebookManager.publishFeed(MultiplayerMainActivity.this, messageString, manager.getUserId(), iconString, link, null, titleString, listener);
            } else {
                MultiplayerMainActivity.this.showDialog(DialogsAvailable.SHARE_UNAVAILABLE.ordinal());
            }
        }
    };

    private final FindGameDialog.LinkValidator linkOpener = new FindGameDialog.LinkValidator(){

        @Override
        public boolean openLink(String link) {
            String urlString = link;
            boolean validUrl = false;

            if (urlString.length() > 16) {
                if (!urlString.substring(0, 4).equalsIgnoreCase("http") && !urlString.substring(0, 16).equalsIgnoreCase("racingpenguin://")) {
                    urlString = String.format("http://%1$s", urlString);
                }

                // The text is over 16 characters at this point and any prefix is non-blank, so
                // this check is true whenever this branch runs.
                validUrl = urlString.trim().length() > 0;
            }

            if (validUrl == true) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(urlString));
                MultiplayerMainActivity.this.startActivity(i);
            }

            return validUrl;
        }
    };

    private final FindGameDialog.FindGameListener copyLinkListener = new FindGameDialog.FindGameListener(){
        @Override
        public void onLinkAction(String link) {
            // Below API 11 only the older text ClipboardManager exists, so the copy path is chosen
            // by SDK level.
            if (Build.VERSION.SDK_INT < 11) {
                MultiplayerMainActivity.this.copyTextLegacy(link);
            } else {
                MultiplayerMainActivity.this.copyText(link);
            }
        }
    };

    private final InputDialog.InputCallback guestNameListener = new InputDialog.InputCallback() {

        @Override
        public void onInputConfirmed(String input) {
            // Passes the entered text to the manager as the guest name.
            RacingPenguinApplication app = (RacingPenguinApplication) MultiplayerMainActivity.this.getApplication();
            app.getMultiplayerManager().setGuestName(input);
        }
    };

    /**
     * Uses the pre-API-11 clipboard, which holds plain text set directly.
     */
    private void copyTextLegacy(String link) {
        ClipboardManager clipboard;
        clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(link);
    }

    /**
     * Wraps the link in a ClipData with a label and makes it the primary clip. This needs API 11,
     * and the caller checks the level first.
     */
    @TargetApi(11)
    private void copyText(String link) {
        android.content.ClipboardManager clipboard;
        ClipData clip;
        clipboard = (android.content.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clip = ClipData.newPlainText("Racing Penguin link", link);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Set only on the branch of onCreate that builds the screen. Every later method that reads it
     * assumes that branch ran.
     */
    private MultiplayerManager multiplayerManager;
    /**
     * Set true by the guest and Facebook login threads. Cleared in onCreate and in
     * onGamesRetrieved. onResume reads it so it does not start a second guest login while one is
     * running.
     */
    private boolean loginPending = false;
    /**
     * Read once from the manager in onCreate. It caps how many rows updateList keeps and is the
     * threshold for the MAX_GAMES_REACHED dialog.
     */
    private int maxGameCount;
    private GameListAdapter gameListAdapter = null;
    private TextView footerView = null;
    private View emptyListView = null;
    /**
     * The calling activity's class taken from the launch extras. Null or Inicio allows a full
     * reload and the timestamp dialog. onLeavingApp clears it.
     */
    private Object callingActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With multiplayer disabled, the activity finishes before any layout or listener is set up.
        if (MainConfig.isMultiplayerDisabled()) {
            this.finish();
        } else {
            // A locked multiplayer mode sends the user back to Inicio with CLEAR_TOP and a flag
            // extra, without building this screen.
            if (((RacingPenguinApplication)this.getApplication()).getUserData().isMultiplayerLocked()) {
                Intent i = new Intent();
                i.setClass(this, com.dorrevo.racingpenguin.activities.Inicio.class);
                i.putExtra("com.dorrevo.bikerace.MultiplayerLocked", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivityWithTransition(i, R.anim.slide_right, R.anim.hold);
            } else {
                Bundle extras = this.getIntent().getExtras();
                if(extras != null) {
                    // The extra is compared by identity with Class objects below, so only a Class
                    // value in the extra can match.
                    this.callingActivity = extras.get("com.dorrevo.bikerace.CallingActivity");
                }

                // Each flag includes the one before it. A caller of Jogo makes all three true,
                // MultiplayerRankingActivity makes the last two true, FacebookUsersListActivity
                // only the last, and any other caller none.
                boolean fromJogo = this.callingActivity == com.dorrevo.racingpenguin.activities.Jogo.class;
                boolean fromRanking = fromJogo | (this.callingActivity == com.dorrevo.racingpenguin.activities.MultiplayerRankingActivity.class);
                boolean fromFacebookList = fromRanking | (this.callingActivity == com.dorrevo.racingpenguin.activities.FacebookUsersListActivity.class);

                FeatureFlags.setReturning(fromFacebookList);

                this.setContentView(R.layout.multiplayer_main);

                RacingPenguinApplication app = ((RacingPenguinApplication) this.getApplication());
                this.multiplayerManager = app.getMultiplayerManager();

                this.multiplayerManager.addSessionListener(this);
                this.multiplayerManager.addGamesListener(this);

                // Fixed for the life of the activity. A change in the manager's limit is seen only
                // after the activity is created again.
                this.maxGameCount = this.multiplayerManager.getMaxGames();

                this.loginPending = false;

                this.findViewById(R.id.MultiplayerMain_NewGame_Button).setOnClickListener(this.newGameClickListener);
                this.findViewById(R.id.MultiplayerMain_Ranking_Button).setOnClickListener(this.rankingClickListener);
                this.findViewById(R.id.MultiplayerMain_Shop_Button).setOnClickListener(this.shopClickListener);
                this.findViewById(R.id.MultiplayerMain_Facebook_Button).setOnClickListener(this.facebookClickListener);

                // The resource id is unused because getView builds its own MultiplayerGameItemView
                // rows.
                this.gameListAdapter = new GameListAdapter(this, 0);

                this.footerView = (TextView) this.getLayoutInflater().inflate(R.layout.multiplayer_main_listviewfooter, null);

                this.emptyListView = this.findViewById(R.id.MultiplayerMain_EmptyList);
                this.emptyListView.findViewById(R.id.MultiplayerMain_EmtpyList_NewGameButton).setOnClickListener(this.newGameClickListener);

                TextView emptyText = (TextView) this.emptyListView.findViewById(R.id.MultiplayerMain_EmptyList_Text);

                emptyText.setTypeface(Typeface.createFromAsset(this.getAssets(), "DSMarkerFelt.ttf"));
                // The empty view stays hidden until the first update reports no games, so it does
                // not flash while games load.
                this.hideEmptyList();

                ListView listView = (ListView) this.findViewById(R.id.MultiplayerMain_ListView);
                // The footer shows the logged-in label set by updateLoggedAsLabel. It is added as
                // not selectable so only its own click listener reacts.
                listView.addFooterView(this.footerView, null, false);
                listView.setClickable(false);
                listView.setFocusable(false);
                listView.setDividerHeight(0);

                // The scroll listener is in place before the adapter, so the first fling already
                // pauses avatar loading.
                listView.setOnScrollListener(new GameListScrollListener());
                listView.setAdapter(this.gameListAdapter);

                PushNotifications.register(this);
                FeatureFlags.attach(this);
                FeatureFlags.setMultiplayerActive(true);
            }
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // When ActivityGuard redirects elsewhere, none of the resume work runs.
            if (!ActivityGuard.redirectIfNeeded(this, com.dorrevo.racingpenguin.activities.MultiplayerMainActivity.class)) {
                ((RacingPenguinApplication)this.getApplication()).getErrorReporter().startSession();
                AchievementManager achievementManager = AchievementManager.getInstance(this.getApplicationContext());
                // Achievements register again on each resume because onPause removes the listener.
                // The delegate makes achievement popups appear on this screen through
                // showAchievement.
                achievementManager.addListener(this);
                achievementManager.setDelegate(this);
                this.updateAchievements();
                this.updateFacebookButton();

                if (this.multiplayerManager.isFacebookLoggedIn()) {
                    this.updateLoggedAsLabel();
                }
                // Marks the game list as stale every time the screen comes back, before the
                // refresh or login below starts.
                this.multiplayerManager.setRefreshNeeded(true);

                // checkNewGameLink returns true when there is no game link to join. In that case a
                // user not logged into Facebook and with no login running gets a guest login on a
                // worker thread, a running login only gets its progress message, and otherwise the
                // list is refreshed. When a link was found, the join has already started and the
                // list is refreshed at once.
                if (this.checkNewGameLink()) {
                    if (!this.multiplayerManager.isFacebookLoggedIn() && !this.loginPending) {
                        this.showFacebookLoginProgress();

                        //Performs a guest login
                        new Thread() {
                            public void run() {
                                MultiplayerMainActivity.this.loginPending = true;
                                MultiplayerMainActivity.this.multiplayerManager.loginAsGuest(MultiplayerMainActivity.this);
                            }
                        }.start();

                    } else if (this.loginPending) {
                        //Guest login is being performed, just show the progress
                        this.showFacebookLoginProgress();
                    } else {
                        this.requestUpdateUI();
                    }
                } else {
                    this.requestUpdateUI();
                }

                // Launch extras can ask for a random game or a find-game link straight away. Each
                // is removed once handled, so a later resume does not repeat it.
                this.checkCreateRandomGame();
                this.checkCreateFindGame();
                // Checked last, after the refresh and launch-extra handling, and only shows for
                // callers that allow it.
                this.checkTimestampError();
            }
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onResume", e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onResume", e);
            throw e;
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            AchievementManager achievementManager = AchievementManager.getInstance(this.getApplicationContext());
            // Only the listener is removed here. The delegate set in onResume is left in place.
            achievementManager.removeListener(this);

            // Pending Facebook requests owned by this activity are cancelled on a separate thread,
            // so pausing does not wait for the cancellation.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    TopFacebookManager.getInstance().cancelRequests(MultiplayerMainActivity.this);
                }
            });
            t.start();

        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onPause",e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onPause",e);
            throw e;
        }
    }

    @Override
    public void onLeavingApp() {
        try {
            super.onLeavingApp();
            // Forgetting the caller makes a later return behave like a fresh open from the start
            // screen: reload is allowed and the timestamp dialog can show.
            this.callingActivity = null;

            if (this.getIntent().getExtras() != null) {
                this.getIntent().removeExtra("com.dorrevo.bikerace.CallingActivity");
            }

            FeatureFlags.setMultiplayerActive(false);
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onLeavingApp",e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onLeavingApp",e);
            throw e;
        }
    }

    @Override
    public void onGamesRefreshing(final boolean cleared) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!cleared) {
                    MultiplayerMainActivity.this.clearGameList();
                }

                MultiplayerMainActivity.this.showRefreshingProgress(cleared);
            }
        });
    }

    @Override
    public void onGamesUpdated(final boolean success) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiplayerMainActivity.this.hideProgress();

                int count = MultiplayerMainActivity.this.multiplayerManager.getGames().size();
                if (success && count > MultiplayerMainActivity.this.maxGameCount) {
                    MultiplayerMainActivity.this.showDialog(DialogsAvailable.MAX_GAMES_REACHED.ordinal());
                }

                if (MultiplayerMainActivity.this.gameListAdapter.getCount() > 0) {
                    MultiplayerMainActivity.this.hideEmptyList();
                } else {
                    MultiplayerMainActivity.this.showEmptyList();
                }
            }
        });
    }

    @Override
    public void onGamesProgress(final List<MultiplayerData> games, final int current, final int total, final boolean waiting) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiplayerMainActivity.this.updateList(games, false);
                MultiplayerMainActivity.this.showUpdateProgress(current, total, waiting);
            }
        });

    }

    @Override
    public void onGamesRemoved(final List<String> gameIds) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String id : gameIds) {
                    MultiplayerMainActivity.this.gameListAdapter.removeGame(id);
                }
                MultiplayerMainActivity.this.gameListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onGamesRetrieved(boolean success, final boolean cleared) {
        // Cleared on the calling thread before the UI work is posted, so a resume arriving
        // meanwhile may start a new guest login.
        this.loginPending = false;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A cleared result empties the list and shows the "retrieving" message for the
                // games that follow.
                if (cleared) {
                    MultiplayerMainActivity.this.clearGameList();
                    MultiplayerMainActivity.this.showRefreshingProgress(false);
                }

                // Once games arrive the login state is settled, so the Facebook button image, the
                // footer label and the timestamp check are refreshed together.
                MultiplayerMainActivity.this.updateFacebookButton();
                MultiplayerMainActivity.this.updateLoggedAsLabel();
                MultiplayerMainActivity.this.checkTimestampError();
            }
        });
    }

    @Override
    public void onStop() {
        try {
            super.onStop();

            // Frees the full-screen loading image when the screen is no longer visible. The field
            // is reset so it is not recycled a second time.
            if (this.loadingBitmap != null) {
                this.loadingBitmap.recycle();
                this.loadingBitmap = null;
                System.gc();
            }

            // Cancels this activity's Facebook requests again, off the UI thread, matching
            // onPause.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    TopFacebookManager.getInstance().cancelRequests(MultiplayerMainActivity.this);
                }
            });
            t.start();
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onStop",e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onStop",e);
            throw e;
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Unregisters from the manager, which is held by the application, so it stops calling
            // back into this activity.
            this.multiplayerManager.removeSessionListener(this);
            this.multiplayerManager.removeGamesListener(this);
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onDestroy",e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onDestroy",e);
            throw e;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // Any result for the email request code counts, whatever resultCode says. The pending
            // email counter and the achievement are updated only while that achievement is still
            // pending, so this happens at most while it remains open.
            if (requestCode == SendLinkReturnCodes.EMAIL.ordinal()) {
                AchievementManager achievementManager = AchievementManager.getInstance(this.getApplicationContext());

                if (achievementManager.getPendingAchievements("AchievCreateGameEmail").size() > 0) {
                    RacingPenguinApplication app = (RacingPenguinApplication) this.getApplication();
                    app.getUserData().incrementPendingEmail();
                    achievementManager.completeAchievements("AchievCreateGameEmail");
                }
            }
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onActivityResult",e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onActivityResult",e);
            throw e;
        }
    }

    @Override
    protected View getRootView() {
        // The view used as the parent for achievement popups and redrawn after the loading image
        // is shown.
        return this.findViewById(R.id.MultiplayerMain_RootView);
    }

    private void requestUpdateUI() {
        try {
            // Only a null caller or Inicio allows a full reload. Returning from Jogo, for example,
            // calls refreshGames(false).
            boolean canReload = this.callingActivity == null || this.callingActivity != null && this.callingActivity == Inicio.class;

            this.checkTimestampError();

            this.multiplayerManager.refreshGames(canReload);
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"requestUpdateUI",e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"requestUpdateUI",e);
            throw e;
        }
    }

    /**
     * Merges games into the adapter, sorts them, then drops entries from the end until at most
     * maxGameCount remain. With a cap of 10 and 12 games, the two that sort last are removed. With
     * clear set, the current rows are dropped first.
     */
    private void updateList(List<MultiplayerData> games, boolean clear) {
        try {
            if (clear) {
                this.gameListAdapter.clear();
            }

            // Holds the list's monitor while iterating, so code that also synchronizes on this
            // list cannot change it during the loop.
            synchronized (games) {
                for (MultiplayerData game : games) {
                    this.gameListAdapter.putGame(game);
                }

                this.gameListAdapter.sortGames();

                if (this.gameListAdapter.getCount() > this.maxGameCount) {
                    while (this.gameListAdapter.getCount() > this.maxGameCount) {
                        MultiplayerData game = (MultiplayerData) this.gameListAdapter.getItem(this.gameListAdapter.getCount() - 1);
                        this.gameListAdapter.remove(game);
                    }
                }
            }

            // The empty view follows the trimmed count, which is the number of rows actually
            // shown.
            if (this.gameListAdapter.getCount() > 0) {
                this.hideEmptyList();
            } else {
                this.showEmptyList();
            }

            this.gameListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"updateList",e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"updateList",e);
            throw e;
        }
    }

    @Override
    protected void goBack() {
        // The hardware back action does the same as the back button and opens the start screen.
        this.backClickListener.onClick(null);
    }

    @Override
    public void onGameReady(final MultiplayerData game) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (game != null) {
                    MultiplayerMainActivity.this.multiplayerManager.selectGame(MultiplayerMainActivity.this, game.getOpponentId());
                    MultiplayerMainActivity.this.openGame(game);
                }
                MultiplayerMainActivity.this.hideProgress();
            }
        });
    }

    /**
     * Returns false only when the intent carries a game link using the app's scheme with the
     * newgame host. In that case the join has been started on a worker thread. Any other data, no
     * data or an exception returns true.
     */
    private boolean checkNewGameLink() {
        boolean result = true;

        try {
            Uri data = this.getIntent().getData();

            if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();

                if ("racingpenguin".equals(scheme) && "newgame".equals(host)) {
                    this.showNewLinkProgress();
                    // Clearing the data makes a later resume of the same intent skip the link
                    // instead of joining again.
                    this.getIntent().setData(null);

                    // The id and name come from the query string and are null when missing. They
                    // are passed to joinGameFromLink unchanged.
                    final String gameId = data.getQueryParameter("id");
                    final String gameName = data.getQueryParameter("name");
                    result = false;

                    Thread t = new Thread() {
                        public void run() {
                            MultiplayerMainActivity.this.multiplayerManager.joinGameFromLink(MultiplayerMainActivity.this, gameId, gameName);
                        }
                    };

                    t.start();
                }
            }
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(), "checkIntentForNewGameFromLink", e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(), "checkIntentForNewGameFromLink", e);
            throw e;
        }

        return result;
    }

    /**
     * Runs the random-game action once when the launch intent asks for it, then removes the extra.
     * onResume ignores the return value.
     */
    private boolean checkCreateRandomGame() {
        boolean result = true;
        boolean createNewRandom = this.getIntent().getBooleanExtra("com.dorrevo.bikerace.CreateNewRandomGame", false);

        if (createNewRandom) {
            this.randomGameClickListener.onClick(null);
            this.getIntent().removeExtra("com.dorrevo.bikerace.CreateNewRandomGame");
            result = false;
        }

        return result;
    }

    /**
     * Runs the find-game action once when the launch intent asks for it, then removes the extra so
     * later resumes skip it.
     */
    private boolean checkCreateFindGame() {
        boolean result = true;
        boolean createNewFindGame = this.getIntent().getBooleanExtra("com.dorrevo.bikerace.CreateFindGame", false);

        if (createNewFindGame) {
            this.createFindGameClickListener.onClick(null);
            this.getIntent().removeExtra("com.dorrevo.bikerace.CreateFindGame");
            result = false;
        }

        return result;
    }

    private void updateFacebookButton() {
        try {
            ImageView buttonView = (ImageView) this.findViewById(R.id.MultiplayerMain_Facebook_Button);

            // The button is looked up again on each call and skipped if missing. Its image shows
            // the login state.
            if (buttonView != null) {
                if (this.multiplayerManager.isFacebookLoggedIn()) {
                    buttonView.setImageResource(R.drawable.button_face);
                } else {
                    buttonView.setImageResource(R.drawable.btn_face_login);
                }
            }
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {
                e.printStackTrace();
            }
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"updateFacebookButton",e);
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"updateFacebookButton",e);
            throw e;
        }
    }

    /**
     * Every progress message on this screen shares one ProgressMessageView, so the latest call's
     * text wins. Here true gives the "updating" text and false the "retrieving" text.
     */
    private void showRefreshingProgress(boolean updating) {
        ProgressMessageView progress = (ProgressMessageView) this.findViewById(R.id.MultiplayerMain_UpdatingMessageView);

        if (progress != null) {
            if(updating)
            {
                progress.setMessage(this.getResources().getString(R.string.Progress_UpdatingGames));
            }else
            {
                progress.setMessage(this.getResources().getString(R.string.Progress_RetrievingGames));
            }

            progress.setVisibility(View.VISIBLE);
        }
    }

    private void showUpdateProgress(int current, int total, boolean waiting) {
        ProgressMessageView progress = (ProgressMessageView) this.findViewById(R.id.MultiplayerMain_UpdatingMessageView);

        if (progress != null) {
            // Shows counts as given. With waiting true, current 3 and total 8, the text reads
            // "Updated 3 of 8".
            if (waiting) {
                progress.setMessage("Updated " + current + " of " + total);
            } else {
                progress.setMessage("Retrieved " + current + " of " + total);
            }

            progress.setVisibility(View.VISIBLE);
        }
    }

    private void showFacebookLoginProgress() {
        ProgressMessageView progress = (ProgressMessageView) this.findViewById(R.id.MultiplayerMain_UpdatingMessageView);
        if (progress != null) {
            progress.setMessage(this.getResources().getString(R.string.Progress_LogInFacebook));
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void showNewRandomProgress() {
        ProgressMessageView progress = (ProgressMessageView) this.findViewById(R.id.MultiplayerMain_UpdatingMessageView);
        if (progress != null) {
            progress.setMessage(this.getResources().getString(R.string.Progress_NewRandom));
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void showNewLinkProgress() {
        ProgressMessageView progress = (ProgressMessageView) this.findViewById(R.id.MultiplayerMain_UpdatingMessageView);
        if (progress != null) {
            progress.setMessage(this.getResources().getString(R.string.Progress_NewLink));
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        ProgressMessageView progress = (ProgressMessageView) this.findViewById(R.id.MultiplayerMain_UpdatingMessageView);

        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the footer text from the label resource and the user name. A guest also gets a click
     * that opens the name dialog. A Facebook user gets a null listener, which removes any click
     * left from a guest session.
     */
    private void updateLoggedAsLabel() {
        String facebookText = this.getResources().getString(R.string.MultiplayerMenu_LoggedAs_Label) + " " + multiplayerManager.getUserName();
        View.OnClickListener listener = null;

        if(this.multiplayerManager.isFacebookLoggedIn())
        {
            facebookText += " (Facebook)";

        }else
        {
            facebookText += " (Guest) - click here to change user name";

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showDialog(DialogsAvailable.GUEST_NAME_INPUT.ordinal());
                }
            };
        }

        if(this.footerView != null)
        {
            this.footerView.setText(facebookText);
            this.footerView.setOnClickListener(listener);
        }
    }

    private void clearGameList() {
        // Empties the adapter and redraws, leaving the empty-list view as it is.
        this.gameListAdapter.clear();
        this.gameListAdapter.notifyDataSetChanged();
    }

    private void performFacebookLogin() {
        Thread t = new Thread() {
            public void run() {
                try {
                    // The flag is set on the worker thread before the login call and is cleared
                    // later by onGamesRetrieved.
                    MultiplayerMainActivity.this.loginPending = true;
                    MultiplayerMainActivity.this.multiplayerManager.loginWithFacebook(MultiplayerMainActivity.this);
                } catch (Exception e) {
                    if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                    ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"peformFacebookLogin",e);
                } catch (Error e) {
                    if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                    ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"peformFacebookLogin",e);
                    throw e;
                }
            }
        };
        t.start();
    }

    private void showLoadingScreen() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decodes the loading image scaled to the display size and keeps it in
                    // loadingBitmap, so onStop can recycle it.
                    ImageView loading = (ImageView) findViewById(R.id.MultiplayerMain_Loading);

                    Display display = MultiplayerMainActivity.this.getWindowManager().getDefaultDisplay();

                    loadingBitmap = BitmapScaler.decodeScaled(
                            MultiplayerMainActivity.this.getResources(),
                            R.drawable.loading,
                            display.getWidth(),
                            display.getHeight());

                    loading.setBackgroundDrawable(new BitmapDrawable(MultiplayerMainActivity.this.loadingBitmap));
                    loading.setVisibility(View.VISIBLE);

                    // Forces a redraw of the root so the image shows before the race screen opens.
                    MultiplayerMainActivity.this.getRootView().invalidate();
                } catch (Exception e) {
                    if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                    ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"showLoadingScreen",e);
                } catch (Error e) {
                    if (MainConfig.isDebugBuild()) {e.printStackTrace();}
                    ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"showLoadingScreen",e);
                    throw e;
                }
            }
        });
    }

    private void showEmptyList() {
        // Shows the empty-list view, which has its own New Game button.
        this.emptyListView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyList() {
        // Hides the empty-list view when games are present.
        this.emptyListView.setVisibility(View.GONE);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog result = null;

        try {
            if (id == DialogsAvailable.NEW_MULTIPLAYER_GAME.ordinal()) {
                result = new MultiplayerGameDialog(
                        this,
                        this.facebookClickListener,
                        this.randomGameClickListener,
                        this.createFindGameClickListener);

            } else if (id == DialogsAvailable.MAX_GAMES_REACHED.ordinal()) {
                String message = this.getResources().getString(R.string.MultiplayerMain_MaxGames);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if (id == DialogsAvailable.FIND.ordinal()) {
                // The link is read when the dialog is built. The removal on dismiss below makes
                // each showing read the current link again.
                RacingPenguinApplication app = ((RacingPenguinApplication) this.getApplication());
                String link = app.getMultiplayerManager().getGameLink();

                result = new FindGameDialog(this, link, this.copyLinkListener, this.sendEmailListener, this.sendSmsListener, this.shareFacebookListener, this.linkOpener);
            } else if (id == DialogsAvailable.LINK_UNAVAILABLE.ordinal()) {
                String message = this.getResources().getString(R.string.MultiplayerMain_LinkUnavailable);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if (id == DialogsAvailable.SMS_UNAVAILABLE.ordinal()) {
                String message = this.getResources().getString(R.string.MultiplayerMain_SmsUnavailable);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if (id == DialogsAvailable.SHARE_UNAVAILABLE.ordinal()) {
                String message = this.getResources().getString(R.string.MultiplayerMain_ShareUnavailable);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if (id == DialogsAvailable.NO_EMAIL_CLIENT.ordinal()) {
                String message = this.getResources().getString(R.string.Find_SendEmail_NoClientApp);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if (id == DialogsAvailable.NO_SMS_CLIENT.ordinal()) {
                String message = this.getResources().getString(R.string.Find_SendSms_NoClientApp);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if (id == DialogsAvailable.WORLD_NOT_AVAILABLE.ordinal()) {
                String message = this.getResources().getString(R.string.MultiplayerMain_UpdateYourApp);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if (id == DialogsAvailable.RANDOM_UNAVAILABLE.ordinal()) {
                String message = this.getResources().getString(R.string.MultiplayerMain_RANDOM_UNAVAILABLE);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if (id == DialogsAvailable.TIMESTAMP_ERROR.ordinal()) {
                String message = this.getResources().getString(R.string.MultiplayerMain_TimeStampError);

                result = new GenericDialog(
                        this,
                        message,
                        "OK",
                        null);
            } else if(id == DialogsAvailable.GUEST_NAME_INPUT.ordinal())
            {
                String inputText = this.getResources().getString(R.string.MultiplayerMain_GuestNameInput);

                result = new InputDialog(
                        this,
                        inputText,
                        "OK",
                        "Cancel",
                        guestNameListener,
                        null);

            } else if (id == DialogsAvailable.BIKE_UNLOCK.ordinal() && this.pendingUnlockGroup != null) {
                result = new PenguinUnlockDialog(this, this.pendingUnlockGroup, new ShopRedirectListener());
                this.pendingUnlockGroup = null;
            }

            if(result != null)
            {
                // Removing the dialog on dismiss stops the activity from reusing a cached dialog,
                // so the next showDialog builds it again with current data.
                result.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MultiplayerMainActivity.this.removeDialog(id);
                    }
                });
            }
        } catch (Exception e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onCreateDialog",e);
            result = null;
        } catch (Error e) {
            if (MainConfig.isDebugBuild()) {e.printStackTrace();}
            ((RacingPenguinApplication)this.getApplication()).getErrorReporter().trackError(this.getClass().getName(),"onCreateDialog",e);
            throw e;
        }

        return result;
    }

    @Override
    public void showAchievement(final Achievement achievement, final AchievementListener listener) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AchievementNotificationView.show(MultiplayerMainActivity.this.getRootView(), achievement, listener);
            }
        });
    }

    @Override
    public void onGroupCompleted(final AchievementGroup group) {
        ((RacingPenguinApplication) getApplication()).getGameDataManager().unlockPenguin(AchievementManager.getPenguinType(group));
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiplayerMainActivity.this.pendingUnlockGroup = group;
                if (MultiplayerMainActivity.this.isInForeground()){
                    MultiplayerMainActivity.this.showDialog(DialogsAvailable.BIKE_UNLOCK.ordinal());
                }
            }
        });

    }

    /**
     * Opens the shop centred on the unlocked penguin's ordinal and with its selection requested.
     * It marks the game list for refresh so it reloads when the user comes back.
     */
    private class ShopRedirectListener implements PenguinUnlockDialog.PenguinSelectListener {
        @Override
        public void onPenguinSelected(Penguin.PenguinType type) {
            Intent i = new Intent();
            i.setClass(MultiplayerMainActivity.this, com.dorrevo.racingpenguin.activities.Shop.class);
            i.putExtra("com.dorrevo.racingpenguin.previous", com.dorrevo.racingpenguin.activities.MultiplayerMainActivity.class);
            i.putExtra("com.dorrevo.racingpenguin.centerat", type.ordinal());
            i.putExtra("com.dorrevo.raicngpenguin.select", true);
            MultiplayerMainActivity.this.startActivityWithTransition(i, R.anim.slide_left, R.anim.hold);
            if (!MainConfig.isMultiplayerDisabled()) {
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getMultiplayerManager().setRefreshNeeded(true);
            }

        }
    }

    /**
     * Shows the timestamp error once and then clears it, but only when the caller is null or
     * Inicio. onResume, requestUpdateUI and onGamesRetrieved all call it, and the clear keeps it
     * from repeating.
     */
    private void checkTimestampError() {
        if ((this.callingActivity == null || this.callingActivity != null && this.callingActivity == Inicio.class) && TimestampChecker.hasError()) {
            this.showDialog(DialogsAvailable.TIMESTAMP_ERROR.ordinal());
            TimestampChecker.clearError();
        }
    }

    /**
     * Reports the current consecutive wins, multiplayer wins and Facebook friend count on each
     * resume, so achievements tied to these counters can advance.
     */
    private void updateAchievements() {
        AchievementManager achievementManager = AchievementManager.getInstance(this.getApplicationContext());

        achievementManager.reportProgress("AchievConsecutiveWins", ((RacingPenguinApplication)this.getApplicationContext()).getUserData().getMultiplayerConsecutiveWins());
        achievementManager.reportProgress("AchievMultiplayerWins", this.multiplayerManager.getMultiplayerWins());
        achievementManager.reportProgress("AchievNumberFacebookFriends", this.multiplayerManager.getFacebookFriendCount());
    }

    private void openFacebookUsersList() {
        // Opens the friends list with a slide transition. This activity is not finished, so coming
        // back returns here.
        Intent i = new Intent(this, com.dorrevo.racingpenguin.activities.FacebookUsersListActivity.class);
        this.startActivityWithTransition(i, R.anim.slide_left, R.anim.hold);
    }

    private void openInicio() {
        // Opens the start screen with a slide-right transition.
        Intent i = new Intent(this, com.dorrevo.racingpenguin.activities.Inicio.class);
        this.startActivityWithTransition(i, R.anim.slide_right, R.anim.hold);
    }

    /**
     * Passes this class as the previous screen and goes through startActivityAndFinish, so the
     * shop knows where to return.
     */
    private void openShop() {
        Intent i = new Intent(this, com.dorrevo.racingpenguin.activities.Shop.class);
        i.putExtra("com.dorrevo.racingpenguin.previous", com.dorrevo.racingpenguin.activities.MultiplayerMainActivity.class);
        this.startActivityAndFinish(i);
    }

    /** Opens the race of this game; it may be called off the UI thread. */
    private void openGame(final MultiplayerData game) {
        // Starts the race with the game id through startActivityAndFinish. The sound manager is
        // released right after the start call.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(MultiplayerMainActivity.this, Jogo.class);
                i.putExtra("com.topfreegame.bikerace.IsMultiplayer", true);
                i.putExtra("com.dorrevo.bikerace.MultiplayerGameId", game.getGameId());
                MultiplayerMainActivity.this.startActivityAndFinish(i);
                ((RacingPenguinApplication)MultiplayerMainActivity.this.getApplication()).getSoundManager().release();
            }
        });
    }

    private void openRanking() {
        // Goes through startActivityAndFinish, like openShop and openGame.
        Intent i = new Intent(this, com.dorrevo.racingpenguin.activities.MultiplayerRankingActivity.class);
        this.startActivityAndFinish(i);
    }
}
