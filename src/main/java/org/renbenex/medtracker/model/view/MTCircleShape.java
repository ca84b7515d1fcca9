package org.renbenex.medtracker.model.view;

import android.graphics.Paint;
import android.graphics.Path;

/** A closed circle path with the paint to draw it (the same Paint object passed in). */
public class MTCircleShape {

	private final Path mPath = new Path();
	private final Paint mPaint;

	public MTCircleShape(float centerX, float centerY, float radius, Paint paint, Path.Direction direction) {
		mPaint = paint;
		mPath.addCircle(centerX, centerY, radius, direction);
	}

	public Path getPath() {
		return mPath;
	}

	public Paint getPaint() {
		return mPaint;
	}
}
