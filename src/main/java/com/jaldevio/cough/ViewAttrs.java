package com.jaldevio.cough;

/**
 * Attribute sets of the app's own views, in the order their constructors read them.
 */
final class ViewAttrs
{
	private ViewAttrs() {}

	static final class styleable
	{
		/** 0 match (width 1, height 2), 1 ancestor id, 2 width ratio, 3 height ratio. */
		static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
	}
}
