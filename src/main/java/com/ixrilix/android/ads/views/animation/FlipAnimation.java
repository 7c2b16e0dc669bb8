/*
 * A custom Animation that turns a view about the vertical axis while moving it along the depth
 * axis. Each frame interpolates the angle, applies depth and rotation through a Camera, then
 * shifts the matrix so the turn pivots on the given center point.
 */
package com.ixrilix.android.ads.views.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	private Camera camera;

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = 310.0F;
		this.reverse = reverse;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		float fromDegrees = this.fromDegrees;
		// This is the angle for the current frame; for example, 0 to 90 degrees at time 0.5 gives
		// 45.
		fromDegrees += (this.toDegrees - fromDegrees) * interpolatedTime;
		float centerX = this.centerX;
		float centerY = this.centerY;
		Camera camera = this.camera;

		Matrix matrix = transformation.getMatrix();
		camera.save();
		// With reverse set, depth grows from 0 to 310 over the run; otherwise it shrinks from 310
		// to 0.
		if (this.reverse)
			camera.translate(0.0F, 0.0F, this.depth * interpolatedTime);
		else
			camera.translate(0.0F, 0.0F, this.depth * (1.0F - interpolatedTime));
		camera.rotateY(fromDegrees);
		camera.getMatrix(matrix);
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		camera.restore();
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is only created here, so applyTransformation relies on the framework calling
		// initialize before the first frame.
		this.camera = new Camera();
	}
}
