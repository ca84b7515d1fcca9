/*
 * Draws one filled circle, white by default. Its center and radius are fixed once, inside
 * setupView during construction. setupView sets the center from the measured size, builds the
 * paint and the circle shape, then applies the color. onDraw only paints the stored shape's path,
 * so the geometry is not recomputed when the view changes size.
 */
package org.renbenex.heartwell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.model.view.MTCircleShape;

public class HWBloodPressureHomeEntryView extends View{
	
	private Context context;
	
	// Paint
	Paint innerCirclePaint;
	
	float innerCircleRadius;
	
	private float centerX;
	private float centerY;
	
	// Default is white
	private final String defaultInnerCircleColor = "#FFFFFF";
	private String mInnerCircleColor = defaultInnerCircleColor;
	
	// Shape objects
	private MTCircleShape innerCircle;
	
	/**
	 * Fraction of the view width used as the circle's diameter; a width of 200 gives a radius of
	 * 200 * 0.6 / 2 = 60.
	 */
	private float innerCircleRatio = 0.6F;
	
	public HWBloodPressureHomeEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupView();
	}
	
	public HWBloodPressureHomeEntryView(Context context) {
		super(context);
		this.context = context;
		setupView();
	}
	
	/**
	 * Reapplies the color to the existing paint, so the paint must already exist; invalidate then
	 * schedules a redraw. A string Color.parseColor cannot read throws IllegalArgumentException.
	 */
	private void updateInnerCircleColor(String hex) {
		mInnerCircleColor = hex;
		innerCirclePaint.setColor(Color.parseColor(mInnerCircleColor));
		invalidate();
	}
	
	// Start!
	public void setupView(){
		// The center must be set before setupInnerCircle builds the shape, and the paint must
		// exist before the color is applied.
		initialization();
		setupInnerCircle();
		updateInnerCircleColor();
	}
	
	private void initialization() {
		// Integer division happens before widening to float: a width of 201 gives 100, not 100.5.
		centerX = getMeasuredWidth()/2;
		centerY = getMeasuredHeight()/2;
	}
	
	// --------------------------------------------------------
	// Inner Circle
	private void setupInnerCircle() {
		innerCircleRadius = (getWidth() * innerCircleRatio)/2;
		
		innerCirclePaint = new Paint();
		innerCirclePaint.setColor(Color.parseColor("#FFFFFF"));
		innerCirclePaint.setStrokeWidth(3);
		innerCirclePaint.setStyle(Paint.Style.FILL);
		innerCirclePaint.setAntiAlias(true);
		
		innerCircle = new MTCircleShape(centerX,centerY, innerCircleRadius, innerCirclePaint, Path.Direction.CW);
	}
	
	private void updateInnerCircleColor() {
		updateInnerCircleColor("#FFFFFF");
	}
	
	private void drawInnerCircle(Canvas canvas) {
		canvas.drawPath(innerCircle.getPath(), innerCircle.getPaint());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawInnerCircle(canvas);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
