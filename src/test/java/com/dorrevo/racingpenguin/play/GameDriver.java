package com.dorrevo.racingpenguin.play;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the game the way a launcher, a player and the host's GL thread would: starts the launcher activity,
 * follows the activities it starts and finishes, taps, types, presses back, touches the race view, and moves
 * Robolectric's clock, drawing the race renderer every 16 ms. Used by {@link Play} and the screen tests.
 * Tests using it need {@code @Config(shadows = ShadowRaceSurfaceView.class)}.
 */
public class GameDriver {
    static final String PACKAGE = "com.dorrevo.racingpenguin.free";
    static final long FRAME_MS = 16;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == float.class) return 0f;
                    return null;
                }
            });
    private boolean pressed;
    /** The intents the game sent to other apps, such as a web page. */
    public final List<Intent> opened = new ArrayList<Intent>();
    /** The player has left the app: its top screen is stopped and time passes without frames. */
    private boolean away;

    /** Starts the manifest's launcher activity. */
    public GameDriver launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        return start(main);
    }

    /** Opens a link with an ACTION_VIEW intent, as another app would. */
    public GameDriver open(String uri) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** Starts an activity with the given intent, as another screen would. */
    public GameDriver start(Intent intent) {
        setClockToNow();
        // Alarms go off as the clock reaches them, as on a device.
        ShadowAlarmManager.setAutoSchedule(true);
        push(intent, -1);
        settle();
        return this;
    }

    /**
     * The game's classes read Robolectric's clock, which starts in 1970, while the JDK's Date (and this class, which
     * Robolectric leaves as it is) reads the machine's: the clock is first moved on to the machine's, as on a device.
     */
    private static void setClockToNow() {
        long behind = new Date().getTime() - ShadowSystem.currentTimeMillis();
        if (behind > 24L * 60 * 60 * 1000) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
        }
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (intent.getComponent() == null && found.isEmpty()) {
            throw new IllegalStateException("no activity for " + intent);
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : found.get(0).activityInfo.name;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // A screen of that kind already open goes, with all above it, and is made anew.
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(name)) {
                    for (int j = i; j < stack.size(); j++) {
                        stack.get(j).get().finish();
                    }
                    break;
                }
            }
        }
        // The screen under the new one pauses and stops first, also when it finishes as it starts it.
        if (!stack.isEmpty() && !away) {
            controller().pause().stop();
        }
        away = false;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows what the last action started and finished, until nothing changes. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowLooper.idleMainLooper();
            if (stack.isEmpty()) {
                return;
            }
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null && RuntimeEnvironment.getApplication()
                    .getPackageManager().queryIntentActivities(next.intent, 0).isEmpty()) {
                // For another app (a web page): kept in opened, the game's screen stays
                opened.add(next.intent);
                if (next.requestCode >= 0) {
                    // Asked for a result (a mail or SMS app): the player comes back from it without one.
                    shadowOf(top()).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
                }
                changed = true;
                continue;
            }
            if (next != null) {
                push(next.intent, next.requestCode);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    int requestCode = requestCodes.remove(i);
                    boolean wasTop = i == stack.size();
                    if (wasTop) {
                        gone.pause().stop();
                    }
                    gone.destroy();
                    // Its race view, if it had one, goes with it.
                    for (Iterator<ShadowRaceSurfaceView> views = ShadowRaceSurfaceView.views.iterator(); views.hasNext(); ) {
                        if (views.next().view.getContext() == activity) {
                            views.remove();
                        }
                    }
                    if (wasTop && !stack.isEmpty()) {
                        if (requestCode >= 0) {
                            ShadowActivity finished = shadowOf(activity);
                            shadowOf(top()).receiveResult(activity.getIntent(), finished.getResultCode(), finished.getResultIntent());
                        }
                        controller().restart().resume();
                    }
                    changed = true;
                }
            }
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private ActivityController<? extends Activity> controller() {
        return stack.get(stack.size() - 1);
    }

    /** The dialog showing over the top activity, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && ownerOf(dialog) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity ownerOf(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", PACKAGE);
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        View view = null;
        Dialog dialog = dialog();
        if (dialog != null) {
            view = dialog.findViewById(id);
        }
        if (view == null && top() != null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " in " + top());
        }
        if (!view.isShown() && top() != null) {
            // List rows repeat their ids: the first one the player can see.
            View shown = findShown(top().getWindow().getDecorView(), id);
            view = shown != null ? shown : view;
        }
        return view;
    }

    private static View findShown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public GameDriver tap(String idName) {
        boolean inDialog = dialog() != null;
        find(idName).performClick();
        // The game's dialog buttons, and the buttons of the multiplayer rows, answer on a thread of their own.
        try {
            if (inDialog) {
                com.dorrevo.racingpenguin.BackgroundSaves.await("com.dorrevo.racingpenguin.b.");
            }
            com.dorrevo.racingpenguin.BackgroundSaves.await("com.dorrevo.racingpenguin.views.Multiplayer");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return this;
    }

    /** The player leaves the app (the home key): the screen on top pauses and stops, nothing finishes. */
    public GameDriver home() {
        controller().pause().stop();
        away = true;
        settle();
        return this;
    }

    /** The player comes back to the app (its icon or the recent apps): the screen left on top shows again. */
    public GameDriver comeBack() {
        away = false;
        controller().restart().resume();
        settle();
        return this;
    }

    /** Taps the newest notification the game posted. */
    public GameDriver tapNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        if (posted.isEmpty()) {
            throw new IllegalStateException("no notification");
        }
        try {
            posted.get(posted.size() - 1).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return this;
    }

    public GameDriver text(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        settle();
        return this;
    }

    public GameDriver back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
        return this;
    }

    /** Touches the race view down and keeps holding it for the given time. */
    public GameDriver hold(double seconds) {
        touch(MotionEvent.ACTION_DOWN);
        pressed = true;
        return waitFor(seconds);
    }

    public GameDriver release() {
        if (pressed) {
            touch(MotionEvent.ACTION_UP);
            pressed = false;
        }
        settle();
        return this;
    }

    private void touch(int action) {
        ShadowRaceSurfaceView race = activeView();
        if (race == null) {
            throw new IllegalStateException("no race view in " + top());
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, race.view.getWidth() / 2f, race.view.getHeight() / 2f, 0);
        race.view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Moves the clock, running what is due and drawing a frame every 16 ms. */
    public GameDriver waitFor(double seconds) {
        if (away) {
            // Nothing is on screen: the time passes in one go, with what falls due in it.
            ShadowLooper.idleMainLooper(Math.round(seconds * 1000), java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
            return this;
        }
        long frames = Math.max(1, Math.round(seconds * 1000 / FRAME_MS));
        for (long i = 0; i < frames; i++) {
            ShadowLooper.idleMainLooper(FRAME_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
            ShadowRaceSurfaceView race = activeView();
            if (race != null) {
                if (!race.surfaceCreated) {
                    race.surfaceCreated = true;
                    race.renderer.onSurfaceCreated(gl, null);
                    race.renderer.onSurfaceChanged(gl, race.view.getWidth(), race.view.getHeight());
                }
                race.renderer.onDrawFrame(gl);
            }
            settle();
        }
        // The game server's and Facebook's answers come on threads of their own, in the machine's time.
        // A single frame (a player steering the race frame by frame) does not wait for them.
        if (frames > 1) {
            try {
                com.dorrevo.racingpenguin.BackgroundSaves.await("com.dorrevo.racingpenguin.multiplayer.");
                com.dorrevo.racingpenguin.BackgroundSaves.await("com.dorrevo.topfacebook.");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
        return this;
    }

    /** The renderer view of the resumed activity, if it has one that is attached. */
    ShadowRaceSurfaceView activeView() {
        Activity activity = top();
        for (ShadowRaceSurfaceView race : ShadowRaceSurfaceView.views) {
            if (race.view.getContext() == activity && race.view.isAttachedToWindow() && !activity.isFinishing()) {
                return race;
            }
        }
        return null;
    }

    /** The texts of the showing dialog and the visible TextViews of the resumed activity. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Writes a PNG of the window, with the showing dialog drawn over it in the middle. */
    public void screenshot(File file) throws IOException {
        View window = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        window.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
