package com.dorrevo.racingpenguin.activities;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.dorrevo.racingpenguin.RaceRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The race view Jogo puts under its overlays. Its GL thread builds a new RaceRenderer each time the
 * surface is created (a fresh race, also after a pause), passes the surface size on and draws it every frame.
 */
public class GameSurfaceView extends GLSurfaceView {

	private RaceRenderer raceRenderer;

	public GameSurfaceView(Context context, final Jogo game) {
		super(context);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				raceRenderer = new RaceRenderer(gl, getContext(), game);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				gl.glViewport(0, 0, width, height);
				raceRenderer.setAspectRatio(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				raceRenderer.draw(gl);
			}
		});
	}

	/**
	 * Takes the whole gesture, so that Jogo's touch listener also sees the release that ends a dive.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
