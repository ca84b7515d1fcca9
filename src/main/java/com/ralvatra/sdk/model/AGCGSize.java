package com.ralvatra.sdk.model;

/** A width x height size (as iOS CGSize), e.g. of a spot view. */
public class AGCGSize {

	private final int mWidth;
	private final int mHeight;

	public AGCGSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
