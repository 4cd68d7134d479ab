package com.dorrevo.racingpenguin.play;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's renderer part: a GLSurfaceView never runs a GL thread here, so the renderer it is
 * given is kept and {@link GameDriver} calls it on Robolectric's clock.
 */
@Implements(GLSurfaceView.class)
public class ShadowRaceSurfaceView extends ShadowGLSurfaceView {
    static final List<ShadowRaceSurfaceView> views = new ArrayList<ShadowRaceSurfaceView>();

    @RealObject
    GLSurfaceView view;
    GLSurfaceView.Renderer renderer;
    boolean surfaceCreated;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        views.add(this);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        event.run();
    }
}
