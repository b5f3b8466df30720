package com.quarovex.freeppmobile.jni;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * Holds the two video views of a call: the local camera preview and the remote picture. They are
 * made once and handed to the engine (AddRemoteRenderer) and to the call screens.
 */
public class ViERenderer {
	private static SurfaceView g_localRenderer;
	private static SurfaceView g_remoteRenderer;

	public static SurfaceView CreateLocalRenderer(Context context) {
		g_localRenderer = new SurfaceView(context);
		return g_localRenderer;
	}

	/**
	 * useOpenGLES2 is kept for the callers; every remote view here is a plain SurfaceView.
	 */
	public static SurfaceView CreateRemoteRenderer(Context context, boolean useOpenGLES2) {
		g_remoteRenderer = new SurfaceView(context);
		return g_remoteRenderer;
	}

	/** null until CreateLocalRenderer has run. */
	public static SurfaceView GetLocalRenderer() {
		return free(g_localRenderer);
	}

	/** null until CreateRemoteRenderer has run. */
	public static SurfaceView GetRemoteView() {
		return free(g_remoteRenderer);
	}

	/**
	 * A view still held by a screen that has closed (no longer attached to a window) is taken out
	 * of it, so that the next call's screen can show it.
	 */
	private static SurfaceView free(SurfaceView view) {
		if (view != null && view.getParent() instanceof ViewGroup && !view.isAttachedToWindow()) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}
}
