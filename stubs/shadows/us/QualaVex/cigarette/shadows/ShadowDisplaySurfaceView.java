/*
 * Stand-in for the device's display surface under Robolectric, which gives a SurfaceView no
 * valid Surface: this shadow's holder hands out a valid Surface and locks and posts canvases
 * through it, so that a render thread can draw as on a device.
 */
package us.QualaVex.cigarette.shadows;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		private final Surface surface = new Surface(new SurfaceTexture(0));

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			return surface.lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return surface.lockCanvas(dirty);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			surface.unlockCanvasAndPost(canvas);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
