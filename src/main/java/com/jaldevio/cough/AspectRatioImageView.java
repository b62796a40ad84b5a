package com.jaldevio.cough;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An ImageView which keeps the aspect ratio of its drawable. It can match
 * the width, the height or both, and its bounds can be limited to a ratio
 * of the size of an ancestor view.
 */

public class AspectRatioImageView
extends ImageView
{
	private final boolean matchWidth;
	private final boolean matchHeight;

	private final int parentViewId;
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		// The array is recycled once the attributes are read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

		// Bit 1 matches width and bit 2 matches height, so 3 sets both. The default 0 sets
		// neither, and measuring then falls through to ImageView.
		int match = a.getInt(R.styleable.AspectRatioImageView_matchDimension, 0);
		this.matchWidth = ((match&1) == 1);
		this.matchHeight = ((match&2) == 2);

		// An id of -1 means no ancestor limit. Ratios default to 1, and when both are 1 the limit
		// is skipped as well.
		this.parentViewId = a.getResourceId(R.styleable.AspectRatioImageView_ancestorId, -1);
		this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1f);
		this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1f);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		final int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
		final int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();

	  //-- for padding and buttons to be set correctly
		double boundsWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
		double boundsHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

		// if boundsWidth and boundsHeight are more than parent's height/width,
		// set them to parent's dimensions which means bound dimensions max at
		// widthRatio/heightRatio of parent's dimensions
		if (this.parentViewId != -1)
		if (this.widthRatio != 1f || this.heightRatio != 1f)
		{
			// Walks up the ancestors until one has the id. If none matches, the walk ends at the
			// window's root, whose parent is no View, and the bounds stay as the specs gave them.
			View parent_view = this.getParent() instanceof View ? (View)this.getParent() : null;
			while (parent_view != null)
			{
				if (parent_view.getId() == this.parentViewId)
				{
					ViewGroup.LayoutParams layout_params = parent_view.getLayoutParams();
					if (layout_params != null)
					{
						double parent_width_limit, parent_height_limit;

						// A fixed layout size wins over the measured one. Before the ancestor's
						// first measure pass its measured size is 0, so the limit comes out
						// non-positive and is ignored. E.g. width 400, ratio 0.5, padding 20 gives
						// a limit of 180.
						if (layout_params.width > 0)
							parent_width_limit = layout_params.width * this.widthRatio - paddingWidth;
						else
							parent_width_limit = parent_view.getMeasuredWidth() * this.widthRatio - paddingWidth;

						if (layout_params.height > 0)
							parent_height_limit = layout_params.height * this.heightRatio - paddingHeight;
						else
							parent_height_limit = parent_view.getMeasuredHeight() * this.heightRatio - paddingHeight;

						// Limits only ever shrink the bounds.
						if (parent_height_limit > 0 && boundsHeight > parent_height_limit)
							boundsHeight = parent_height_limit;

						if (parent_width_limit > 0 && boundsWidth > parent_width_limit)
							boundsWidth = parent_width_limit;
					}

					// Only the nearest ancestor with a matching id is used.
					break;
				}
				else
					parent_view = parent_view.getParent() instanceof View ? (View) parent_view.getParent() : null;
			} //end while...
		}

		final Drawable d = getDrawable();

		if (d != null)
		{
			// Scales by the smaller ratio so the image fits inside both bounds. E.g. bounds
			// 300x300 and image 600x200 give ratios 0.5 and 1.5, so 0.5 is used, for 300x100 plus
			// padding.
			if ((matchWidth) && (matchHeight))
			{
				// Drawables without an intrinsic size report -1, which falls back to the default
				// measure.
				double intrinsic_width = d.getIntrinsicWidth();
				double intrinsic_height = d.getIntrinsicHeight();

		//-- determine needed zoom to fit image in bounds
				if (intrinsic_width > 0 && intrinsic_height > 0)
				{
					double ratio1 = Math.abs(boundsWidth / intrinsic_width);
					double ratio2 = Math.abs(boundsHeight / intrinsic_height);
					double final_ratio = Math.min(ratio1, ratio2);

					// Adding 0.5 rounds to the nearest pixel before truncation. Padding is added
					// back because the bounds exclude it.
					super.onMeasure(
					    MeasureSpec.makeMeasureSpec((int)(final_ratio * intrinsic_width + 0.5) + paddingWidth, MeasureSpec.EXACTLY),
					    MeasureSpec.makeMeasureSpec((int)(final_ratio * intrinsic_height + 0.5) + paddingHeight, MeasureSpec.EXACTLY)
					);
				}
				else
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			else if (matchWidth)
			{
				// Width keeps the incoming spec and height comes from the bounds width. E.g.
				// bounds 200 and an image of 100x50 give a height of 100 plus padding.
				double intrinsic_width = d.getIntrinsicWidth();

				if (intrinsic_width > 0)
				{
					super.onMeasure(
					    widthMeasureSpec,
					    MeasureSpec.makeMeasureSpec((int)(boundsWidth * d.getIntrinsicHeight() / intrinsic_width + 0.5) + paddingHeight, MeasureSpec.EXACTLY)
					);
				}
				else
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			else if (matchHeight)
			{
				// Mirror of the width case: height keeps the spec and width comes from the bounds
				// height.
				double intrinsic_height = d.getIntrinsicHeight();

				if (intrinsic_height > 0)
				{
					super.onMeasure(
					    MeasureSpec.makeMeasureSpec((int)(boundsHeight * d.getIntrinsicWidth() / intrinsic_height + 0.5) + paddingWidth, MeasureSpec.EXACTLY),
					    heightMeasureSpec
					);
				}
				else
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		} // end if (d != null)...
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	} //end onMeasure()...
} //end AspectRatioImageView...
