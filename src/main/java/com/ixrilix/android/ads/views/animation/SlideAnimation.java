/*
 * A custom Animation that moves a view along one axis through a list of offsets at an even speed
 * over the total path length, so each leg takes time in proportion to its length. Each frame finds
 * the current leg from the cumulative distances and sets the offset by linear interpolation along
 * it.
 */
package com.ixrilix.android.ads.views.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SlideAnimation extends Animation {
	private int[] points;
	private int[] nump;
	private SlideDirection direction;
	/**
	 * Index of the end point of the current leg; it is kept between frames and only increases.
	 */
	private int pointIndex = 0;
	private float progress = 0.0F;
	private int totalDistance = 0;
	private float currentOffset = 0.0F;
	private Camera camera;

	public SlideAnimation(SlideDirection direction, int[] points) throws Exception {
		this.direction = direction;
		this.points = points;
		if ((points == null) || (points.length == 0))
			throw new Exception("aPoints不能为空");
		this.totalDistance = 0;
		this.progress = 0.0F;
		// running distance from the first point up to each point
		this.nump = new int[points.length];
		for (int i = 0; i < points.length - 1; i++) {
			// For points {-162, 40, -30, 20, -10, 0} the legs are 202, 70, 50, 30 and 10, giving
			// nump {0, 202, 272, 322, 352, 362}.
			this.totalDistance += Math.abs(points[i] - points[i + 1]);
			this.nump[(i + 1)] = this.totalDistance;
		}
		this.currentOffset = points[0];
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		Camera camera = this.camera;
		this.progress = (this.totalDistance * interpolatedTime);
		if (pointIndex <= this.points.length - 1) {
			// Moves on past every boundary that progress has passed; since the index starts at 0,
			// the first frame moves it to at least 1.
			while (this.progress >= this.nump[pointIndex]) {
				pointIndex += 1;
				// Once the index passes the last point, the frame returns without setting a
				// matrix.
				if (pointIndex > this.points.length - 1)
					return;
			}
			int i;
			if (this.points[(this.pointIndex - 1)] > this.points[this.pointIndex])
				i = -1;
			else
				i = 1;
			Matrix matrix = transformation.getMatrix();
			camera.save();
			// With the path above at time 0.5, progress is 181, the leg ends at index 1, the
			// direction is +1, and the offset is -162 + 181 = 19.
			this.currentOffset = (i
					* (this.totalDistance * interpolatedTime - this.nump[(this.pointIndex - 1)]) + this.points[(this.pointIndex - 1)]);
			switch (this.direction) {
			case EHorizontal:
				camera.translate(this.currentOffset, 0.0F, 0.0F);
				break;
			case EVertical:
				camera.translate(0.0F, this.currentOffset * -1.0F, 0.0F);
			}
			camera.getMatrix(matrix);
			camera.restore();
		}
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera = new Camera();
	}
}
