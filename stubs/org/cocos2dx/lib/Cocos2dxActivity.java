/*
 * Stand-in for the cocos2d-x engine's activity, which is not part of this project. It gives the
 * game's Java side what it uses of the engine: a frame layout holding a GL view, the activity as
 * the static context, and runOnGLThread, which runs at once since there is no GL thread here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    protected FrameLayout mFrameLayout = null;
    private GLSurfaceView mGLSurfaceView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        // A plain GLSurfaceView with no renderer, whereas the engine creates its own GL view and
        // renderer and loads the native library.
        mGLSurfaceView = new GLSurfaceView(this);
        mGLSurfaceView.setFocusable(true);
        mGLSurfaceView.setFocusableInTouchMode(true);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public static Context getContext() {
        return sContext;
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
