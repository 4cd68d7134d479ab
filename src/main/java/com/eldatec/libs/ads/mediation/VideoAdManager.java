/*
 * Chooses which video ad provider serves each request and relays show and completion steps to the
 * caller on the UI thread. The constructor keeps the providers that Conditions accepts, gives each
 * the shared AdListener, and builds a priority or round-robin strategy; setActivity then hands the
 * activity to those providers. Each prepare stores autoPlay, preload, notify and the AdCallback in
 * fields that the strategy and showAd read later, so those values belong to the latest prepare.
 * The strategies are inner classes that share and move currentProvider, so under round robin both
 * isReady and prepare change where the next pass starts.
 */
package com.eldatec.libs.ads.mediation;

import android.app.Activity;
import android.util.Log;

import com.eldatec.libs.ads.AdsController;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a provider for each request by the chosen policy. Construct it, call setActivity, then
 * prepare or isReady; checkState enforces that order.
 */
public class VideoAdManager {

    /**
     * Replaced by each prepare and set to null by clearCallback; showAd and completeAd dereference
     * it inside UI-thread runnables, so the value used is the one held when the runnable runs, not
     * when the method was called.
     */
    protected AdCallback callback;

    /**
     * Used on the autoPlay-with-preload path: instead of showing at once, it hands the callback a
     * Runnable that shows the ad, so the callback chooses when, or whether, the provider's show
     * runs. It posts through activity, so setActivity must have run first.
     */
    public void showAd(final VideoAdProvider provider, final String placement) {
        final Runnable completion = new Runnable() {
            @Override
            public void run() {
                // autoPlay is read from the field when this Runnable runs, so a prepare made in
                // between changes the mode passed to show.
                provider.show(placement, autoPlay);
            }
        };

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onAdCompletedThen(provider, placement, completion);
            }
        });
    }

    /**
     * Does nothing unless both autoPlay and notify from the last prepare are true; otherwise it
     * posts onAdCompleted to the UI thread and then drops the callback, so a later notification
     * needs a new callback from prepare.
     */
    public void completeAd(final VideoAdProvider provider, final String placement) {
            if (autoPlay && notify) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdCompleted(provider, placement);
                        clearCallback();
                    }
                });
            }
    }

    public void clearCallback() {
        callback = null;
    }

    private Activity activity;
    protected int index = 0;
    protected boolean setupDone = false;
    protected boolean activityReady = false;
    /**
     * These three are copied from the last prepare; preload only matters when autoPlay is also
     * true, and notify only gates completeAd.
     */
    protected boolean autoPlay = false;
    protected boolean preload = false;
    protected boolean notify = false;

    /** the strategy that is currently running */
    protected SwitchingStrategy strategy;

    protected List<VideoAdProvider> providers;
    /**
     * The constructor points this at the first accepted provider, and each strategy's show and
     * isReady move it; the priority strategy can leave it null when no provider is ready.
     */
    protected VideoAdProvider currentProvider;
    protected Conditions conditions;

    /** the listener that is given to every accepted provider */
    protected AdListener listener;

    /**
     * A null list, conditions or listener is rejected before anything is stored. The given list is
     * filtered into a new one, so later changes to the caller's list have no effect, and provider
     * order is kept, which decides priority.
     */
    public VideoAdManager(final List<VideoAdProvider> providers, AdsController.SwitchingPolicy policy, final AdListener listener, final Conditions conditions) {
        if (providers == null) {
            throw new IllegalArgumentException("List cannot be null!");
        }
        if (conditions == null) {
            throw new IllegalArgumentException("Conditions cannot be null!");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null!");
        }

        this.conditions = conditions;
        this.providers = new ArrayList<VideoAdProvider>();
        this.listener = listener;

        // create the strategy for the policy
        switch (policy) {
            case PRIORITY:
                strategy = new VideoAdManager.PriorityStrategy();
                break;
            case ROUND_ROBIN:
                strategy = new VideoAdManager.RoundRobinStrategy();
                break;
        }

        for (int i = 0; i < providers.size(); i++) {
            VideoAdProvider provider = providers.get(i);
            // acceptsProvider is asked once per provider here; a rejected provider never gets the
            // listener and never enters the list.
            if (conditions.acceptsProvider(provider)) {
                provider.setListener(listener);
                this.providers.add(provider);
            }
        }

        // With no accepted provider currentProvider stays null, and prepare later skips the
        // strategy because of its size check.
        if (this.providers.size() > 0) {
            currentProvider = this.providers.get(0); // first of them
        } else {
            Log.d("VideoAdManager", "ProvidersList size is 0");
        }

        setupDone = true;
    }

    /**
     * acceptsProvider is asked a second time, so a provider the conditions now reject gets no
     * activity from this call; calling this again passes the new activity to the accepted
     * providers.
     */
    public void setActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null!");
        }
        this.activity = activity;
        int i = 0;
        int size = providers.size();

        for (i = 0; i < size; i++) {
            VideoAdProvider provider = providers.get(i);
            if (conditions.acceptsProvider(provider)) {
                provider.setActivity(activity);
            }
        }

        // Until this is set, checkState throws, so prepare and releaseProviders fail and isReady
        // returns false.
        activityReady = true;
    }

    /**
     * Releases every provider in the filtered list without asking conditions again, and throws
     * through checkState if setActivity has not run.
     */
    public void releaseProviders() {
        checkState();
        int i = 0;
        int size = providers.size();

        for (i = 0; i < size; i++) {
            VideoAdProvider provider = providers.get(i);
            provider.release();
        }
    }

    protected void checkState() {
        if (!setupDone) {
            throw new IllegalStateException("Call setup() first!");
        }
        if (!activityReady) {
            throw new IllegalStateException("Call setActivity() first!");
        }
    }

    /**
     * The flags and callback are stored even when conditions are disabled or the list is empty; in
     * that case nothing is shown. Exceptions from the strategy or the providers propagate to the
     * caller.
     */
    public void prepare(final String placement, boolean autoPlay, boolean preload, boolean notify, AdCallback callback) throws Exception {
        checkState();
        this.autoPlay = autoPlay;
        this.preload = preload;
        this.notify = notify;
        this.callback = callback;

        if (conditions.isEnabled() && providers.size() > 0) {
            strategy.show(placement);
        }
    }

    /**
     * Any exception, including the IllegalStateException from checkState before setActivity,
     * becomes false. The autoPlay argument goes only to the strategy and does not replace the
     * field set by prepare.
     */
    public boolean isReady(final String placement, boolean autoPlay) {
        boolean r = false;
        try {
            checkState();
            if (conditions.isEnabled()) {
                r = strategy.isReady(placement, autoPlay);
            }
        } catch (Exception ignored) { }
        return r;
    }

    ////////////////////////////////////////////
    //////// STRATEGY IMPLEMENTATIONS ////////// USING STRATEGY PATTERN
    //////////////////////////////////////////

    protected interface SwitchingStrategy {

        public void show(final String placement) throws Exception;
        public boolean isReady(final String placement, boolean autoPlay) throws Exception;

    }

    /**
     * Each search starts again from the head of the list, so the earliest accepted provider that
     * is ready is the one chosen on every request.
     */
    protected class PriorityStrategy implements SwitchingStrategy {

        /**
         * Position of the provider last returned by findFrom, or providers.size() after a search
         * that found none; getNext resumes one past it.
         */
        private int index = 0;

        private VideoAdProvider getFirst(String placement) {
            return findFrom(placement, 0);
        }

        private VideoAdProvider getNext(String placement) {
            return findFrom(placement, index + 1);
        }

        /**
         * Asks acceptsProvider again for each candidate, so a provider the conditions reject now
         * is skipped even though it passed the constructor. Example with four providers where only
         * position 2 is accepted: findFrom(p, 0) sets index 2 and returns that provider; getNext
         * then scans from 3, finds nothing, sets index 4 and returns null.
         */
        private VideoAdProvider findFrom(String placement, int from) {
            int i = 0;
            int size = providers.size();

            for (i = from; i < size; i++) {
                VideoAdProvider provider = providers.get(i);
                if (conditions.acceptsProvider(provider)) {
                    this.index = i;
                    return provider; // this one!
                }
            }

            this.index = i;
            return null;
        }

        @Override
        public void show(final String placement) throws Exception {
            // If no provider turns out ready, the loop ends with currentProvider null.
            currentProvider = getFirst(placement);

            while (currentProvider != null) {
                if (currentProvider.isReady(placement, autoPlay)) {
                    // A ready provider ends the search even when shouldReport is false; then
                    // nothing is shown and no onUnavailable fires for it.
                    if (conditions.shouldReport(placement)) {
                        // autoPlay with preload goes through showAd, leaving the callback to
                        // trigger the show; any other combination shows at once.
                        if (autoPlay && preload) {
                            showAd(currentProvider, placement);
                        } else {
                            currentProvider.show(placement, autoPlay);
                        }
                    }
                    return;
                } else {
                    if (conditions.shouldReport(placement)) {
                        // For example, with providers A, B and C where A is not ready and B is
                        // ready: onUnavailable(A) fires, then B is shown.
                        listener.onUnavailable(currentProvider, placement);
                    }
                    currentProvider = getNext(placement);
                }
            }
        }


        /**
         * Returns true only if the first ready provider found also passes shouldReport; a ready
         * provider that fails shouldReport stops the search and gives false without trying later
         * ones. On true currentProvider stays on the ready provider; on false it is reset to the
         * first accepted one.
         */
        @Override
        public boolean isReady(String placement, boolean autoPlay) throws Exception {
            currentProvider = getFirst(placement);
            while (currentProvider != null) {
                if (currentProvider.isReady(placement, autoPlay)) {
                    if (conditions.shouldReport(placement)){
                        return true;
                    }
                    break;
                } else {
                    currentProvider = getNext(placement);
                }
            }
            currentProvider = getFirst(placement);
            return false;
        }
    }

    /**
     * Rotates through the filtered list without asking acceptsProvider again, starting each
     * request at currentProvider so consecutive requests move on to later providers.
     */
    protected class RoundRobinStrategy implements SwitchingStrategy {
        /**
         * Kept in step with currentProvider: both start at the first provider and advance moves
         * them together.
         */
        private int index = 0;

        /**
         * Wraps with modulo, so with three providers index goes 0, 1, 2, 0. An empty list makes
         * the modulo throw ArithmeticException; prepare avoids that through its size check and
         * isReady turns it into false.
         */
        private VideoAdProvider advance(final String placement) throws Exception {
            index = (index + 1) % providers.size();
            return providers.get(index);
        }

        @Override
        public void show(final String placement) throws Exception {
            if (currentProvider == null) {
                currentProvider = advance(placement);
            }

            // At most one try per provider; if none is ready, currentProvider wraps back to where
            // the pass began. Example with three providers and current at position 1: if 1 is not
            // ready and 2 is, onUnavailable may fire for 1, then 2 is shown and current moves to
            // (2 + 1) % 3 = 0 for the next request.
            for (int i = 0; i < providers.size(); i++) {
                if (currentProvider.isReady(placement, autoPlay)) {
                    if (conditions.shouldReport(placement)) {
                        if (autoPlay && preload) {
                            showAd(currentProvider, placement);
                        } else {
                            currentProvider.show(placement, autoPlay);
                        }
                        // Advancing only after a shown ad spreads requests across providers; when
                        // shouldReport is false the ready provider stays current and is tried
                        // first next time.
                        currentProvider = advance(placement);
                    }
                    return;
                } else {
                    if (conditions.shouldReport(placement)) {
                        listener.onUnavailable(currentProvider, placement);
                    }
                    currentProvider = advance(placement);
                }
            }
        }

        /**
         * Leaves currentProvider on the first ready provider it meets, so the next show tries that
         * one first; a false from shouldReport still stops the pass there.
         */
        @Override
        public boolean isReady(String placement, boolean autoPlay) throws Exception {
            boolean r = false;

            if (currentProvider == null) {
                currentProvider = advance(placement);
            }

            // This makes the same single pass as show, but never shows anything or fires onUnavailable.
            for (int i = 0; i < providers.size(); i++) {
                if (currentProvider.isReady(placement, autoPlay)) {
                    if (conditions.shouldReport(placement)){
                        r =true;
                    }
                    break;
                } else {
                    currentProvider = advance(placement);
                }
            }

            return r;
        }

    }

}
