package com.norbetro.customComponents;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.norbetro.MasterActivity;
import com.norbetro.R;

/**
 * An image view that swaps between two drawables with a 3D flip. Clicks are gated by
 * MasterActivity.numOfTouched, so setActivity must be given a MasterActivity before the first
 * click.
 */
public class FlipImageView extends ImageView implements View.OnClickListener, Animation.AnimationListener {

	/**
	 * Bit flag used to determine if the view should rotate around the x-axis
	 */
	private static final int FLAG_ROTATION_X = 0x001;
	/**
	 * Bit flag used to determine if the view should rotate around the y-axis
	 */
	private static final int FLAG_ROTATION_Y = 0x002;
	/**
	 * Bit flag used to determine if the view should rotate around the z-axis
	 */
	private static final int FLAG_ROTATION_Z = 0x004;

	/**
	 * These defaults are static, so every instance overwrites them from resources in init. All
	 * views share them.
	 */
	private static int sDefaultDuration;
	private static int sDefaultRotations;
	private static boolean sDefaultAnimated;
	private static boolean sDefaultFlipped;
	private static boolean sDefaultIsRotationReversed;
	/**
	 * A single interpolator instance is shared by every view that does not name its own.
	 */
	private static final Interpolator fDefaultInterpolator = new DecelerateInterpolator();

	private FlipAnimator mAnimation;
	private OnFlipListener mListener;
	private Drawable mDrawable;
	private Drawable mFlippedDrawable;

	private boolean mIsRotationXEnabled, mIsRotationYEnabled, mIsRotationZEnabled;
	private boolean mIsDefaultAnimated, mIsFlipped, mIsFlipping, mIsRotationReversed;
	private boolean isFlippingEnabled;
	private boolean foreverDisableFlipping;
	Activity activity;
	
	public FlipImageView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public FlipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Loading default values from resource file
		sDefaultDuration = context.getResources().getInteger(R.integer.default_fiv_duration);
		sDefaultRotations = context.getResources().getInteger(R.integer.default_fiv_rotations);
		sDefaultAnimated = context.getResources().getBoolean(R.bool.default_fiv_isAnimated);
		sDefaultFlipped = context.getResources().getBoolean(R.bool.default_fiv_isFlipped);
		sDefaultIsRotationReversed = context.getResources().getBoolean(R.bool.default_fiv_isRotationReversed);

		// Load attributes from xml
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipImageView, defStyle, 0);

		// Animated field
		mIsDefaultAnimated = a.getBoolean(R.styleable.FlipImageView_isAnimated, sDefaultAnimated);
		// Flipped field
		mIsFlipped = a.getBoolean(R.styleable.FlipImageView_isFlipped, sDefaultFlipped);
		// Flipped image
		mFlippedDrawable = a.getDrawable(R.styleable.FlipImageView_flipDrawable);
		// Animation duration
		int duration = a.getInt(R.styleable.FlipImageView_flipDuration, sDefaultDuration);
		// Animation Interpolator
		Interpolator interpolator;
		// A resource id of 0 means none was given.
		int resId = a.getResourceId(R.styleable.FlipImageView_flipInterpolator, 0);
		if (resId > 0) {
			interpolator = AnimationUtils.loadInterpolator(context, resId);
		} else {
			interpolator = fDefaultInterpolator;
		}
		// Animation rotation
		int rotations = a.getInteger(R.styleable.FlipImageView_flipRotations, sDefaultRotations);
		// rotations is a bitmask, e.g. 3 enables X and Y, and 6 enables Y and Z.
		mIsRotationXEnabled = (rotations & FLAG_ROTATION_X) != 0;
		mIsRotationYEnabled = (rotations & FLAG_ROTATION_Y) != 0;
		mIsRotationZEnabled = (rotations & FLAG_ROTATION_Z) != 0;
		// The normal side is whatever drawable the view was inflated with.
		mDrawable = getDrawable();
		// Rotation
		mIsRotationReversed = a.getBoolean(R.styleable.FlipImageView_reverseRotation, sDefaultIsRotationReversed);

		// Initialize main animation
		mAnimation = new FlipAnimator();
		mAnimation.setAnimationListener(this);
		mAnimation.setInterpolator(interpolator);
		mAnimation.setDuration(duration);

		// Initialize view attributes
		setOnClickListener(this);
		// Returning false keeps the click delivered to onClick.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;

				default:
					break;
				}
				return false;
			}
		});
		setImageDrawable(mIsFlipped ? mFlippedDrawable : mDrawable);
		mIsFlipping = false;

		// Release resource
		a.recycle();
	}
	public void setActivity(Activity act){
		activity=act;
	}
	/**
	 * Set the drawable that will be showed when flipped.
	 * 
	 * @param flippedDrawable
	 *            Drawable to show when flipped
	 */
	public void setFlippedDrawable(Drawable flippedDrawable) {
		// The image only changes if the flipped side is the one currently showing.
		this.mFlippedDrawable = flippedDrawable;
		if (mIsFlipped) {
			setImageDrawable(mFlippedDrawable);
		}
	}
	public void setDrawable(Drawable normalDrawable) {
		this.mDrawable = normalDrawable;
		if (!mIsFlipped) {
			setImageDrawable(mDrawable);
		}
	}

	/**
	 * Returns if the view rotates around the x-axis
	 * 
	 * @return True if rotating around x-axis, else false
	 */
	public boolean isRotationXEnabled() {
		return mIsRotationXEnabled;
	}

	/**
	 * Set if the view should rotate around the x-axis
	 * 
	 * @param rotateX
	 *            True to rotate around x-axis
	 */
	public void setRotationXEnabled(boolean rotateX) {
		this.mIsRotationXEnabled = rotateX;
	}

	/**
	 * Returns if the view rotates around the y-axis
	 * 
	 * @return True if rotating around y-axis, else false
	 */
	public boolean isRotationYEnabled() {
		return mIsRotationYEnabled;
	}

	/**
	 * Set if the view should rotate around the y-axis
	 * 
	 * @param rotateY
	 *            True to rotate around y-axis
	 */
	public void setRotationYEnabled(boolean rotateY) {
		this.mIsRotationYEnabled = rotateY;
	}

	/**
	 * Returns if the view rotates around the z-axis
	 * 
	 * @return True if rotating around z-axis, else false
	 */
	public boolean isRotationZEnabled() {
		return mIsRotationZEnabled;
	}

	/**
	 * Set if the view should rotate around the z-axis
	 * 
	 * @param rotateZ
	 *            True to rotate around z-axis
	 */
	public void setRotationZEnabled(boolean rotateZ) {
		this.mIsRotationZEnabled = rotateZ;
	}

	/**
	 * Get the FlipAnimator object for this view
	 * 
	 * @return The corresponding FlipAnimator object
	 */
	public FlipAnimator getFlipAnimation() {
		return mAnimation;
	}

	/**
	 * Set the interpolator used for the flipping animation
	 * 
	 * @param interpolator
	 *            InterPolator used in the animation
	 * @see android.view.animation.Animation#setInterpolator(Interpolator)
	 */
	public void setInterpolator(Interpolator interpolator) {
		mAnimation.setInterpolator(interpolator);
	}

	/**
	 * Set the animation duration
	 * 
	 * @param duration
	 *            The duration of the flipping animation
	 * @see android.view.animation.Animation#setDuration(long)
	 */
	public void setDuration(int duration) {
		mAnimation.setDuration(duration);
	}

	/**
	 * Return if the view is still flipped i.e. the {@code flippedDrawable} is
	 * still showing
	 * 
	 * @return True if the view is flipped and the flippedDrawable is showing.
	 *         False is the normal drawable is showing.
	 */
	public boolean isFlipped() {
		return mIsFlipped;
	}

	/**
	 * Return if the view is currently flipping
	 * 
	 * @return True if the view is flipping
	 */
	public boolean isFlipping() {
		return mIsFlipping;
	}

	/**
	 * Return if the view will rotate in reverse direction
	 * 
	 * @return True if rotating in reverse direction
	 */
	public boolean isRotationReversed() {
		return mIsRotationReversed;
	}

	/**
	 * Set if the view should rotate in reverse direction
	 * 
	 * @param reversed
	 *            True if rotating in reverse direction
	 */
	public void setRotationReversed(boolean reversed) {
		this.mIsRotationReversed = reversed;
	}

	/**
	 * Return if the view is animated when flipping.
	 * 
	 * @return True if it is animated on flip
	 */
	public boolean isAnimated() {
		return mIsDefaultAnimated;
	}

	/**
	 * Set if the view is animated when flipping. If this is False, the
	 * drawables are swapped without animation.
	 * 
	 * @param animated
	 *            True if the view should be animated when flipping
	 */
	public void setAnimated(boolean animated) {
		this.mIsDefaultAnimated = animated;
	}

	/**
	 * Set if the view should be flipped, using the default animation state.
	 * 
	 * @param flipped
	 *            True to toggle to the flipped Drawable
	 */
	public void setFlipped(boolean flipped) {
		setFlipped(flipped, mIsDefaultAnimated);
	}

	/**
	 * Set the flip state of the view
	 * 
	 * @param flipped
	 *            Set the flip state of the view
	 * @param animated
	 *            True forces the animation regardless of {@code mDefaultAnimated}
	 *            field
	 * @see {@link #setFlipped(boolean)}
	 */
	public void setFlipped(boolean flipped, boolean animated) {
		// This is a no-op when the view is already in the requested state, so no animation runs.
		if (flipped != mIsFlipped) {
			toggleFlip(animated);
		}
	}

	/**
	 * Toggle the flip state of the view. This method uses the default animation
	 * state to carry out the flipping
	 */
	public void toggleFlip() {
		toggleFlip(mIsDefaultAnimated);
	}

	/**
	 * Toggle the flip state of the view
	 * 
	 * @param animated
	 *            True forces the animation regardless of {@code mDefaultAnimated}
	 *            field
	 * @see {@link #toggleFlip()}
	 */
	public void toggleFlip(boolean animated) {
		if (animated) {
			// The target is always the side not currently shown.
			mAnimation.setToDrawable(mIsFlipped ? mDrawable : mFlippedDrawable);
			startAnimation(mAnimation);
		} else {
			setImageDrawable(mIsFlipped ? mDrawable : mFlippedDrawable);
		}
		// The state toggles immediately, before any animation ends, so isFlipped reports the new
		// side while the view is still flipping.
		mIsFlipped ^= true;
	}

	/**
	 * Set the listener for a flip event
	 * 
	 * @param listener
	 *            OnFlipListener for the event
	 */
	public void setOnFlipListener(OnFlipListener listener) {
		this.mListener = listener;
	}

	/**
	 * Returns if this is enabled for flipping
	 * @return True if this is enabled for flipping
	 */
	public boolean isFlippingEnabled() {
		return isFlippingEnabled;
	}

	/**
	 * Set if this view is enabled for flipping
	 * @param enabled True if is enabled for flipping
	 */
	public void setIsFlippingEnabled(boolean enabled) {
		this.isFlippingEnabled = enabled;
	}

	public boolean isForeverDisableFlipping() {
		return foreverDisableFlipping;
	}

	public void setForeverDisableFlipping(boolean foreverDisable) {
		this.foreverDisableFlipping = foreverDisable;
	}

	@Override
	public void onClick(View v) {
// Nothing happens, not even the listener callback, once two views are turned or flipping is
// disabled for good. The counter grows only when a flip actually happens. The listener's onClick
// still fires when flipping is disabled but the click is enabled.
if(((MasterActivity)activity).numOfTouched<2 && (!foreverDisableFlipping)){
		boolean enable = true;
		if (mListener != null)
			enable = mListener.enableClickEvent(this);
		if (isFlippingEnabled && enable) { 
			toggleFlip();	
			((MasterActivity)activity).numOfTouched++;
		}
		if (mListener != null && enable)
			mListener.onClick(this);
}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (mListener != null)
			mListener.onFlipStart(this);
		// The listener runs before the flag changes, so isFlipping() is still false inside
		// onFlipStart and still true inside onFlipEnd.
		mIsFlipping = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mListener != null)
			mListener.onFlipEnd(this);
		mIsFlipping = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Custom animator for the flipping animation
	 */
	public class FlipAnimator extends Animation {
		/**
		 * The animator reads the outer view's axis and reverse fields on every frame, so changing
		 * them mid-flip takes effect at once.
		 */
		private Camera camera;

		private float centerX;
		private float centerY;

		private boolean visibilitySwapped;
		private Drawable toDrawable;

		/**
		 * This resets the swap flag, so each flip swaps the drawable exactly once. It must be
		 * called before every startAnimation.
		 */
		public void setToDrawable(Drawable drawable) {
			this.toDrawable = drawable;
			this.visibilitySwapped = false;
		}

		public FlipAnimator() {
			visibilitySwapped = false;
			// The final transform is kept after the animation ends instead of snapping back.
			setFillAfter(true);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// Integer division truncates, e.g. a width of 101 gives a center of 50.
			this.centerX = width / 2;
			this.centerY = height / 2;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// The angle runs from 0 to pi across the animation, so rotation goes from 0 to 180
			// degrees.
			final double angle = Math.PI * interpolatedTime;
			float rotation = (float) (180.0 * angle / Math.PI);
			if (mIsRotationReversed)
				rotation = -rotation;

			// if at half way, rotate view by 180 degree and
			// swap the 'from' and 'to' drawables
			if (interpolatedTime >= .5f) {
				// Past halfway, 180 degrees is taken off so the new drawable faces forward, e.g.
				// 135 becomes -45.
				if (mIsRotationReversed)
					rotation += 180.0f;
				else
					rotation -= 180.0f;

				if (!visibilitySwapped) {
					// we only want to set this once,
					// else it can flicker
					setImageDrawable(toDrawable);
					visibilitySwapped = true;
				}
			}

			// matrix is what we apply transformations upon
			final Matrix matrix = t.getMatrix();

			// Save and restore keep camera changes from accumulating across frames.
			camera.save();
			// The depth offset is 0 at both ends and peaks at 150 halfway through.
			camera.translate(0, 0, (float) (150.0 * Math.sin(angle)));
			/** Enabling 3D rotation of x, y and z, if specified */
			camera.rotateX(mIsRotationXEnabled ? rotation : 0);
			camera.rotateY(mIsRotationYEnabled ? rotation : 0);
			camera.rotateZ(mIsRotationZEnabled ? rotation : 0);
			camera.getMatrix(matrix);
			camera.restore();

			// rotate around the view's center
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	/**
	 * Listener used to get alerts about when the flip animation
	 * starts/finishes.
	 */
	public interface OnFlipListener {

		/**
		 * Called when the view has been clicked and the click event is enabled.
		 * This is invoked regardless of {@link #setIsFlippingEnabled(boolean)}
		 * to allow complex control over the clicking.
		 * 
		 * @param iv
		 *            FlipImageView that fired the click event
		 */
		public void onClick(FlipImageView iv);
		
		/**
		 * Return if the click event should be enabled. This is invoked when
		 * the view is clicked.
		 * 
		 * @param iv
		 *            FlipImageView that fired the click event
		 * @return True if click event should be enabled
		 */
		public boolean enableClickEvent(FlipImageView iv);

		/**
		 * Called when the flipping animation has started
		 * 
		 * @param iv
		 *            FlipImageView that fired the start event
		 * @see {@link #onAnimationStart(Animation)}
		 */
		public void onFlipStart(FlipImageView iv);

		/**
		 * Called when the flipping animation has ended i.e. the view has stopped
		 * flipping
		 * 
		 * @param iv
		 *            FlipImageView that fired the end event
		 * @see {@link #onAnimationEnd(Animation)}
		 */
		public void onFlipEnd(FlipImageView iv);
	}
}
