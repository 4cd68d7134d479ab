package com.dorrevo.racingpenguin.play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the game: {@code mvn -q test -Dtest=Play -Dsteps="tap:inicialplay wait:1"}. Launches the launcher
 * activity on a landscape phone screen, performs the steps one after another and, after each, prints the
 * resumed activity and the texts on screen and writes target/play/NN.png. Steps: tap:ID, text:ID=TEXT, back,
 * hold:SECONDS, release, wait:SECONDS, open:URI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        GameDriver game = new GameDriver().launch();
        String steps = System.getProperty("steps", "").trim();
        String[] list = steps.isEmpty() ? new String[0] : steps.split("\\s+");
        show(game, 0, "start");
        for (int i = 0; i < list.length; i++) {
            String step = list[i];
            int colon = step.indexOf(':');
            String word = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            if (word.equals("tap")) {
                game.tap(arg);
            } else if (word.equals("text")) {
                game.text(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (word.equals("back")) {
                game.back();
            } else if (word.equals("hold")) {
                game.hold(Double.parseDouble(arg));
            } else if (word.equals("release")) {
                game.release();
            } else if (word.equals("wait")) {
                game.waitFor(Double.parseDouble(arg));
            } else if (word.equals("open")) {
                game.open(arg);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(game, i + 1, step);
        }
    }

    private static void show(GameDriver game, int number, String step) throws Exception {
        System.out.println(String.format("%02d %s -> %s", number, step,
                game.top() == null ? "(no activity)" : game.top().getClass().getSimpleName()));
        if (game.dialog() != null) {
            System.out.println("   dialog showing");
        }
        for (String text : game.texts()) {
            System.out.println("   | " + text.replace('\n', ' '));
        }
        if (game.top() != null) {
            game.screenshot(new File(System.getProperty("play.dir", "target/play"), String.format("%02d.png", number)));
        }
    }
}
