/*
 * Builds and runs the animations that zoom the comic page container onto one frame of the page,
 * back out to the full page, or from one frame to another. Each entry point that has a frame to
 * work from fills a shared, reused AnimationSet with a translate and a scale pivoting on a frame
 * centre, and creates an AlphaAnimation that fades the reader's dark overlay. It passes both to
 * ComicReader and posts the caller's callback on the handler after the same duration. Frame
 * coordinates are in page units; they are divided by getScaleFactor() to get image pixels, then
 * offset by the image's margin inside the pager. The zoomPercent field carries the end scale of
 * one animation into the next, and onPageSelected resets it to 1.
 */
package com.mivenix.android.activity.comicreader;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.mivenix.android.model.Frame;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class ZoomAnimationHelper
{
	private static final String	TAG	= ZoomAnimationHelper.class.getSimpleName();

	/**
	 * Compared against the difference of two frames' tops in page units, not pixels; see
	 * framesOnDifferentRows.
	 */
	private static final int FRAME_TOP_DIFFERENCE_THRESHOLD = 20;
	private static final float	FULL_PAGE_ZOOM_PERCENT			= 1.0f;

	/**
	 * A zoomed frame may fill at most 80% of the pager's width or height; see
	 * calculateZoomPercent.
	 */
	private static final float	MAX_ZOOM_IN_FRAME_PERCENT		= 0.8f;
	/**
	 * Lower bound for a computed frame zoom, so a frame larger than 80% of the pager is shown at
	 * 1.0 rather than shrunk.
	 */
	private static final float	MAX_ZOOM_OUT_FRAME_PERCENT		= 1.0f;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this helper; the end-of-animation callbacks run there.
	 */
	final Handler handler = new Handler();

	private ComicReader	comicReader;

	/**
	 * Reused across animations and given to ComicReader.animateContainer; null until the first
	 * animation and again after onPageSelected.
	 */
	private AnimationSet		animationSet;
	/**
	 * Fade of the dark overlay; replaced by a new instance for every animation and also returned
	 * by getCurrentAnimation.
	 */
	private AlphaAnimation		alphaAnimation;
	/**
	 * Scale the container reaches at the end of the most recently built animation; set when the
	 * animation is built, not when it finishes, and used as the starting scale of a tap zoom-out.
	 */
	private float				zoomPercent	= FULL_PAGE_ZOOM_PERCENT;

	/** Set while an animation is running */
	boolean					animating;

	/** Reusable objects for calculations */
	private RectF				rectangleSrc;
	private RectF				rectangleDest;

	public ZoomAnimationHelper(ComicReader comicReader)
	{
		this.comicReader = comicReader;
	}

	/**
	 * Dropping both animations makes the next call build a new set, and the stored zoom falls back
	 * to the full page.
	 */
	public void onPageSelected()
	{
		animationSet = null;
		alphaAnimation = null;
		zoomPercent = FULL_PAGE_ZOOM_PERCENT;
	}

	/**
	 * This is zoom-in with a tap AND zoom-out
	 */
	void animateZoom(Frame targetFrame, long duration, boolean isZoomIn, Handler.Callback callback)
	{
		// Stays true until the posted callback runs; isAnimating exposes it.
		animating = true;
		initAnimationSet();

		if (!isZoomIn)
		{
			createAnimationsZoomOutTap(targetFrame);
		}
		else
		{
			createAnimationsZoomInTap(targetFrame);
		}

		// Durations are set after the create methods because those replace alphaAnimation with a
		// new instance.
		animationSet.setDuration(duration);
		alphaAnimation.setDuration(duration);

		comicReader.animateDarkOverlay(alphaAnimation, isZoomIn);
		comicReader.animateContainer(animationSet);
		// Completion is timed with a delayed post of the same duration rather than with an
		// animation listener.
		handleCallbackOnAnimationEnd(callback, duration);
	}

	/**
	 * The first call creates the set with fill-after so the container keeps its final transform;
	 * later calls clear its child list so the previous translate and scale are not kept alongside
	 * the new ones. AnimationSet(true) makes the children share the set's interpolator.
	 */
	private void initAnimationSet()
	{
		if (animationSet == null)
		{
			animationSet = new AnimationSet(true);
			animationSet.setFillAfter(true);
		}
		else
		{
			animationSet.getAnimations().clear();
		}
	}

	/**
	 * Tap zoom-in from the full page (scale 1, no offset) to the frame's zoom and the offset that
	 * centres it; the overlay fades in.
	 */
	private void createAnimationsZoomInTap(Frame targetFrame)
	{
		float targetZoomPercent = calculateZoomPercent(targetFrame);

		TranslateAnimation translateAnimation = createTranslateAnimation(targetFrame, true);
		ScaleAnimation scaleAnimation = createScaleAnimation(targetFrame, FULL_PAGE_ZOOM_PERCENT,
				targetZoomPercent);

		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		alphaAnimation = createAlphaAnimation(0f, 1f);
	}

	/**
	 * Mirrors the zoom-in: starts from the stored zoomPercent and the frame's offset and returns
	 * to scale 1 and no offset, fading the overlay out. The start offset is recomputed from
	 * targetFrame, so it matches the earlier end only for the same frame.
	 */
	private void createAnimationsZoomOutTap(Frame targetFrame)
	{
		TranslateAnimation translateAnimation = createTranslateAnimation(targetFrame, false);
		ScaleAnimation scaleAnimation = createScaleAnimation(targetFrame, zoomPercent, FULL_PAGE_ZOOM_PERCENT);

		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		alphaAnimation = createAlphaAnimation(1.0f, 0.0f);
	}

	private AlphaAnimation createAlphaAnimation(float from, float to)
	{
		// A still-running fade is cancelled before its reference is replaced.
		if (alphaAnimation != null && !alphaAnimation.hasEnded())
		{
			alphaAnimation.cancel();
		}
		alphaAnimation = new AlphaAnimation(from, to);
		alphaAnimation.setFillAfter(true);

		// Only a fade starting from fully transparent turns overlay drawing on; any other start
		// value, such as the 1.0 used for zoom-out, turns it off.
		if (from == 0.0f)
		{
			comicReader.getDarkOverlay().setDrawingDarkOverlay(true);
		}
		else
		{
			comicReader.getDarkOverlay().setDrawingDarkOverlay(false);
		}
		return alphaAnimation;
	}

	/**
	 * Scales uniformly about the frame centre in pager pixels and records toZoom in zoomPercent as
	 * the new current zoom.
	 */
	private ScaleAnimation createScaleAnimation(Frame targetFrame, float fromZoom, float toZoom)
	{
		float pivotPointX = getPivotPointX(targetFrame);
		float pivotPointY = getPivotPointY(targetFrame);
		zoomPercent = toZoom;
		return new ScaleAnimation(fromZoom, toZoom, fromZoom, toZoom, ScaleAnimation.ABSOLUTE, pivotPointX,
				ScaleAnimation.ABSOLUTE, pivotPointY);
	}

	/**
	 * Offsets are the clamped centring distances from extraTranslateX/Y for the frame at its own
	 * zoom, divided by that zoom. Zoom-in runs from 0 to the offset, zoom-out from the offset back
	 * to 0. Example: an extra X of 200 at zoom 2 gives 100.
	 */
	private TranslateAnimation createTranslateAnimation(Frame targetFrame, boolean isZoomIn)
	{
		float targetZoomPercent = calculateZoomPercent(targetFrame);

		float extraTranslateX = extraTranslateX(targetFrame, targetZoomPercent);
		float extraTranslateY = extraTranslateY(targetFrame, targetZoomPercent);

		// The extra translation amounts are divided by the zoom percent
		float translateX = extraTranslateX / targetZoomPercent;
		float translateY = extraTranslateY / targetZoomPercent;

		if (isZoomIn)
		{
			// Return translate animation for non-fullpage zoom-in
			return new TranslateAnimation(
					ScaleAnimation.ABSOLUTE, 0f, ScaleAnimation.ABSOLUTE, translateX,
					ScaleAnimation.ABSOLUTE, 0f, ScaleAnimation.ABSOLUTE, translateY);
		}
		else
		{
			// Return translate animation for non-fullpage zoom-out
			return new TranslateAnimation(
					ScaleAnimation.ABSOLUTE, translateX, ScaleAnimation.ABSOLUTE, 0f,
					ScaleAnimation.ABSOLUTE, translateY, ScaleAnimation.ABSOLUTE, 0f);
		}
	}

	/**
	 * Distance in image pixels that lines the frame's centre up with the page's vertical centre:
	 * (pageHeight - frameHeight) / 2 - frameTop, positive meaning downward, then limited by the
	 * room the zoom creates. Example: page 1000, frame top 100, height 200, zoom 2, no margin: raw
	 * 300, limit topDiff 100 plus half-growth 100 = 200, so 200 is returned.
	 */
	private float extraTranslateY(Frame targetFrame, float targetZoomPercent)
	{
		float displayScale = getScaleFactor();

		float comicPageHeight = comicReader.getComicPageHeight();
		float comicPageHeightRealPx = convertJsonToRealPx(comicPageHeight, displayScale);
		float targetFrameHeightRealPx = convertJsonToRealPx(targetFrame.getHeight(), displayScale);
		float targetFrameTopRealPx = convertJsonToRealPx(targetFrame.getTop(), displayScale);

		float frameSpaceTop = targetFrameTopRealPx;
		float frameSpaceBottom = comicPageHeightRealPx - targetFrameTopRealPx - targetFrameHeightRealPx;

		float translateY = (frameSpaceTop + frameSpaceBottom) / 2 - targetFrameTopRealPx;
		float zoomedTargetHeightDiff = (targetZoomPercent - 1) * targetFrameHeightRealPx / 2;

		// Negative means the frame lies below the centre; the limit is the space below it plus the
		// pager margin, scaled by the zoom growth, plus half the frame's growth.
		if (translateY < 0)
		{
			float bottomDiff = (frameSpaceBottom + getImageToPagerY()) * (targetZoomPercent - 1);
			if (-translateY > bottomDiff + zoomedTargetHeightDiff)
			{
				translateY = -(bottomDiff + zoomedTargetHeightDiff);
			}
		}
		else
		{
			float topDiff = (targetFrameTopRealPx + getImageToPagerY()) * (targetZoomPercent - 1);
			if (translateY > topDiff + zoomedTargetHeightDiff)
			{
				translateY = topDiff + zoomedTargetHeightDiff;
			}
		}
		return translateY;
	}

	/**
	 * Horizontal counterpart of extraTranslateY, using the left edge, width and pager X margin; a
	 * raw value of exactly 0 is returned unchanged.
	 */
	private float extraTranslateX(Frame targetFrame, float targetZoomPercent)
	{
		float displayScale = getScaleFactor();

		float comicPageWidth = comicReader.getComicPageWidth();
		float comicPageWidthRealPx = convertJsonToRealPx(comicPageWidth, displayScale);
		float targetFrameWidthRealPx = convertJsonToRealPx(targetFrame.getWidth(), displayScale);
		float targetFrameLeftRealPx = convertJsonToRealPx(targetFrame.getLeft(), displayScale);

		float frameSpaceLeft = targetFrameLeftRealPx;
		float frameSpaceRight = comicPageWidthRealPx - targetFrameLeftRealPx - targetFrameWidthRealPx;

		float translateX = (frameSpaceLeft + frameSpaceRight) / 2 - targetFrameLeftRealPx;
		float zoomedTargetWidthDiff = (targetZoomPercent - 1) * targetFrameWidthRealPx / 2;

		if (translateX < 0)
		{
			float rightDiff = (frameSpaceRight + getImageToPagerX()) * (targetZoomPercent - 1);
			if (-translateX > rightDiff + zoomedTargetWidthDiff)
			{
				translateX = -(rightDiff + zoomedTargetWidthDiff);
			}
		}
		else
		{
			float leftDiff = (targetFrameLeftRealPx + getImageToPagerX()) * (targetZoomPercent - 1);
			if (translateX > 0 && translateX > leftDiff + zoomedTargetWidthDiff)
			{
				translateX = leftDiff + zoomedTargetWidthDiff;
			}
		}
		return translateX;
	}

	/**
	 * Uses the reader's last frame as the start; without one the callback runs at once,
	 * synchronously, and neither an animation nor the animating flag is set. Duration is fixed at
	 * 600 ms for both container and overlay.
	 */
	public void animateOnSwipe(Frame targetFrame, boolean isZoomIn, Handler.Callback callback)
	{
		Frame lastFrame = comicReader.getLastFrame();
		if (lastFrame == null)
		{
			callback.handleMessage(new Message());
			return;
		}
		animating = true;
		initAnimationSet();

		if (!isZoomIn)
		{
			createAnimationsZoomOutSwipe(lastFrame, targetFrame);
		}
		else
		{
			createAnimationsZoomInSwipe(lastFrame, targetFrame);
		}

		animationSet.setDuration(600);
		alphaAnimation.setDuration(600);

		comicReader.animateDarkOverlay(alphaAnimation, isZoomIn);
		comicReader.animateContainer(animationSet);
		handleCallbackOnAnimationEnd(callback, 600);
	}

	/**
	 * Second leg of a swipe: from the intermediate position and zoom to the target frame, fading
	 * the overlay in.
	 */
	private void createAnimationsZoomInSwipe(Frame lastFrame, Frame targetFrame)
	{
		TranslateAnimation translateAnimation = createTranslateAnimation(lastFrame, targetFrame, true);
		ScaleAnimation scaleAnimation = createScaleAnimation(lastFrame, targetFrame, true);

		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		alphaAnimation = createAlphaAnimation(0f, 1f);
	}

	/**
	 * First leg of a swipe: from the last frame's resting position and zoom to the intermediate
	 * position and zoom, fading the overlay out.
	 */
	private void createAnimationsZoomOutSwipe(Frame lastFrame, Frame targetFrame)
	{
		TranslateAnimation translateAnimation = createTranslateAnimation(lastFrame, targetFrame, false);
		ScaleAnimation scaleAnimation = createScaleAnimation(lastFrame, targetFrame, false);

		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		alphaAnimation = createAlphaAnimation(1.0f, 0.0f);
	}

	/**
	 * cornerTranslate is where the target frame ends, relative to the last frame's pivot: the
	 * pivot difference plus the change in centring offsets and the target's clamped offset,
	 * divided by the target zoom. The middle point is half the pivot difference plus the last
	 * frame's offset at the average zoom, never past the corner in its own direction. Zoom-in runs
	 * middle to corner; zoom-out runs from the tap zoom-in end offset of the last frame to the
	 * middle.
	 */
	private TranslateAnimation createTranslateAnimation(Frame lastFrame, Frame targetFrame, boolean isZoomIn)
	{
		float targetZoomPercent = calculateZoomPercent(targetFrame);
		float lastFrameZoomPercent = calculateZoomPercent(lastFrame);

		// Average of the two zooms, used as the intermediate scale; zooms of 2.0 and 1.6 give 1.8.
		float totalZoomFactor = (targetZoomPercent + lastFrameZoomPercent) / 2;

		float lastFrameExtraTranslateX = extraTranslateX(lastFrame, lastFrameZoomPercent);
		float lastFrameExtraTranslateY = extraTranslateY(lastFrame, lastFrameZoomPercent);

		float targetFrameExtraTranslateX = extraTranslateX(targetFrame, targetZoomPercent);
		float targetFrameExtraTranslateY = extraTranslateY(targetFrame, targetZoomPercent);

		float targetTranslateHorizontal = calculateHorizontalTranslate(targetFrame);
		float targetTranslateVertical = calculateVerticalTranslate(targetFrame);

		float currentTranslateHorizontal = calculateHorizontalTranslate(lastFrame);
		float currentTranslateVertical = calculateVerticalTranslate(lastFrame);

		float pivotPointX = getPivotPointX(lastFrame);
		float pivotPointY = getPivotPointY(lastFrame);
		float targetPivotPointX = getPivotPointX(targetFrame);
		float targetPivotPointY = getPivotPointY(targetFrame);

		float pivotXDiff = pivotPointX - targetPivotPointX;
		float pivotYDiff = pivotPointY - targetPivotPointY;

		float cornerTranslateX = pivotXDiff + (currentTranslateHorizontal - targetTranslateHorizontal + targetFrameExtraTranslateX) / targetZoomPercent;
		float cornerTranslateY = pivotYDiff + (currentTranslateVertical - targetTranslateVertical + targetFrameExtraTranslateY) / targetZoomPercent;

		float relativeLastFrameTranslateX = lastFrameExtraTranslateX / totalZoomFactor;
		float relativeLastFrameTranslateY = lastFrameExtraTranslateY / totalZoomFactor;
		float middleXTranslate = pivotXDiff / 2 + relativeLastFrameTranslateX;
		float middleYTranslate = pivotYDiff / 2 + relativeLastFrameTranslateY;

		middleXTranslate = normalizeMiddleTranslate(middleXTranslate, cornerTranslateX);
		middleYTranslate = normalizeMiddleTranslate(middleYTranslate, cornerTranslateY);

		// On different rows the middle is pinned to 1 pixel, which with the middle scale of 1 from
		// createScaleAnimation passes through the nearly unshifted full page.
		if (framesOnDifferentRows(lastFrame, targetFrame))
		{
			middleXTranslate = 1;
			middleYTranslate = 1;
		}

		if (isZoomIn)
		{
			return new TranslateAnimation(
					ScaleAnimation.ABSOLUTE, middleXTranslate, ScaleAnimation.ABSOLUTE, cornerTranslateX,
					ScaleAnimation.ABSOLUTE, middleYTranslate, ScaleAnimation.ABSOLUTE, cornerTranslateY);
		}
		else
		{
			return new TranslateAnimation(
					ScaleAnimation.ABSOLUTE, lastFrameExtraTranslateX / lastFrameZoomPercent,
					ScaleAnimation.ABSOLUTE, middleXTranslate,
					ScaleAnimation.ABSOLUTE, lastFrameExtraTranslateY / lastFrameZoomPercent,
					ScaleAnimation.ABSOLUTE, middleYTranslate);
		}
	}

	/**
	 * Whether the tops of the two frames differ by more than the threshold.
	 */
	private boolean framesOnDifferentRows(Frame lastFrame, Frame targetFrame)
	{
		// The threshold is exclusive and in page units: tops 100 and 125 differ by 25 and count as
		// different rows, while 100 and 120 do not.
		int targetFrameTopDiff = targetFrame.getTop() - lastFrame.getTop();
		if (targetFrameTopDiff + FRAME_TOP_DIFFERENCE_THRESHOLD < 0
				|| targetFrameTopDiff - FRAME_TOP_DIFFERENCE_THRESHOLD > 0)
		{
			return true;
		}
		return false;
	}

	/** Clamp middle translate so it does not go past the corner translate */
	private float normalizeMiddleTranslate(float middleTranslate, final float cornerTranslate)
	{
		// Zero is kept, a positive value is lowered to the corner and a negative one raised to it.
		// If the corner has the opposite sign the middle takes the corner's value: middle 50 with
		// corner -10 gives -10.
		if (middleTranslate == 0)
		{
			middleTranslate = 0;
		}
		else if (middleTranslate > 0)
		{
			if (middleTranslate > cornerTranslate)
			{
				middleTranslate = cornerTranslate;
			}
		}
		else
		{
			if (middleTranslate < cornerTranslate)
			{
				middleTranslate = cornerTranslate;
			}
		}
		return middleTranslate;
	}

	/**
	 * Both legs pivot on the last frame's centre. Zoom-in runs from middle to target and zoom-out
	 * from last to middle, with the middle being the average zoom or 1 on different rows;
	 * zoomPercent records the end scale of the leg.
	 */
	private ScaleAnimation createScaleAnimation(Frame lastFrame, Frame targetFrame, boolean isZoomIn)
	{
		float lastFrameZoomPercent = calculateZoomPercent(lastFrame);
		float targetFrameZoomPercent = calculateZoomPercent(targetFrame);

		float middleZoomPercent = (targetFrameZoomPercent + lastFrameZoomPercent) / 2;
		if (framesOnDifferentRows(lastFrame, targetFrame))
		{
			middleZoomPercent = 1;
		}

		if (isZoomIn)
		{
			zoomPercent = targetFrameZoomPercent;
			float pivotPointX = getPivotPointX(lastFrame);
			float pivotPointY = getPivotPointY(lastFrame);
			return new ScaleAnimation(
					middleZoomPercent, targetFrameZoomPercent,
					middleZoomPercent, targetFrameZoomPercent,
					ScaleAnimation.ABSOLUTE, pivotPointX,
					ScaleAnimation.ABSOLUTE, pivotPointY);
		}
		else
		{
			zoomPercent = middleZoomPercent;
			float pivotPointX = getPivotPointX(lastFrame);
			float pivotPointY = getPivotPointY(lastFrame);
			return new ScaleAnimation(
					lastFrameZoomPercent, middleZoomPercent,
					lastFrameZoomPercent, middleZoomPercent,
					ScaleAnimation.ABSOLUTE, pivotPointX,
					ScaleAnimation.ABSOLUTE, pivotPointY);
		}
	}

	/**
	 * Frame centre in pager pixels: the image's X margin plus the frame's left edge and half its
	 * width in image pixels. Example: margin 0, scale 2, left 200, width 400 gives 0 + 100 + 100 =
	 * 200.
	 */
	private float getPivotPointX(Frame frame)
	{
		float displayScale = getScaleFactor();
		float imageToPagerX = getImageToPagerX();
		float frameWidthRealPx = convertJsonToRealPx(frame.getWidth(), displayScale);
		float frameLeftRealPx = convertJsonToRealPx(frame.getLeft(), displayScale);
		return imageToPagerX + frameLeftRealPx + frameWidthRealPx / 2;
	}

	private float getPivotPointY(Frame frame)
	{
		float displayScale = getScaleFactor();
		float imageToPagerY = getImageToPagerY();
		float frameHeightRealPx = convertJsonToRealPx(frame.getHeight(), displayScale);
		float frameTopRealPx = convertJsonToRealPx(frame.getTop(), displayScale);
		return imageToPagerY + frameTopRealPx + frameHeightRealPx / 2;
	}

	/**
	 * Ratio of page units to image pixels along the axis the image fills: zero vertical margin
	 * means heights are compared, otherwise widths. Example: page width 2160, image 1080 wide with
	 * a vertical margin gives 2.0, so a frame at x 400 maps to 200 pixels.
	 */
	float getScaleFactor()
	{
		ComicViewPager viewPager = comicReader.getViewPager();

		float comicPageWidth = comicReader.getComicPageWidth();
		float comicPageHeight = comicReader.getComicPageHeight();

		float displayScale;
		if (getImageToPagerY() == 0)
		{
			displayScale = comicPageHeight / viewPager.getImageHeight();
		}
		else
		{
			displayScale = comicPageWidth / viewPager.getImageWidth();
		}
		return displayScale;
	}

	private float convertJsonToRealPx(float jsonPx, float scale)
	{
		return jsonPx / scale;
	}

	/**
	 * Half the horizontal space beside the image, its left offset when centred; a 1080-wide pager
	 * and 900-wide image give 90.
	 */
	private float getImageToPagerX()
	{
		ComicViewPager viewPager = comicReader.getViewPager();
		mapRectangles(viewPager);
		return (viewPager.getWidth() - viewPager.getImageWidth()) / 2f;
	}

	private float getImageToPagerY()
	{
		ComicViewPager viewPager = comicReader.getViewPager();
		mapRectangles(viewPager);
		return (viewPager.getHeight() - viewPager.getImageHeight()) / 2f;
	}

	/**
	 * Maps the pager's bounds through the image view's matrix into rectangleDest, creating the
	 * rectangles on first use and refilling rectangleSrc on every call; does nothing while the
	 * pager has no image view.
	 */
	private void mapRectangles(ComicViewPager viewPager)
	{
		LoadableImageView imageView = viewPager.getImageView();
		if (imageView != null)
		{
			Matrix matrix = imageView.getImageMatrix();
			if (rectangleDest == null)
			{
				rectangleDest = new RectF();
			}

			if (rectangleSrc == null)
			{
				rectangleSrc = new RectF(viewPager.getLeft(), viewPager.getTop(), viewPager.getRight(), viewPager.getBottom());
			}
			else
			{
				rectangleSrc.set(viewPager.getLeft(), viewPager.getTop(), viewPager.getRight(), viewPager.getBottom());
			}

			matrix.mapRect(rectangleDest, rectangleSrc);
		}
	}

	/**
	 * Unclamped vertical centring distance minus the pager Y margin; called only on the swipe and
	 * zoomToFrame paths.
	 */
	private float calculateVerticalTranslate(Frame targetFrame)
	{
		float displayScale = getScaleFactor();
		float targetFrameHeightRealPx = convertJsonToRealPx(targetFrame.getHeight(), displayScale);
		float targetFrameTopRealPx = convertJsonToRealPx(targetFrame.getTop(), displayScale);

		float comicPageHeight = comicReader.getComicPageHeight();
		float comicPageHeightRealPx = convertJsonToRealPx(comicPageHeight, displayScale);

		float frameSpaceTop = targetFrameTopRealPx;
		float frameSpaceBottom = comicPageHeightRealPx - targetFrameTopRealPx - targetFrameHeightRealPx;

		float translateY = (frameSpaceTop + frameSpaceBottom) / 2 - targetFrameTopRealPx;
		return translateY - getImageToPagerY();
	}

	/**
	 * Same as calculateVerticalTranslate on the X axis, but without subtracting the pager margin.
	 */
	private float calculateHorizontalTranslate(Frame targetFrame)
	{
		float displayScale = getScaleFactor();
		float targetFrameWidthRealPx = convertJsonToRealPx(targetFrame.getWidth(), displayScale);
		float targetFrameLeftRealPx = convertJsonToRealPx(targetFrame.getLeft(), displayScale);

		float comicPageWidth = comicReader.getComicPageWidth();
		float comicPageWidthRealPx = convertJsonToRealPx(comicPageWidth, displayScale);

		float frameSpaceLeft = targetFrameLeftRealPx;
		float frameSpaceRight = comicPageWidthRealPx - targetFrameLeftRealPx - targetFrameWidthRealPx;

		float translateX = (frameSpaceLeft + frameSpaceRight) / 2 - targetFrameLeftRealPx;
		return translateX;
	}

	/**
	 * Zoom at which the frame fills 80% of the pager on its tighter axis, never below 1. Example:
	 * pager 1080x1920, frame 540x480 image pixels: width 1.6, height 3.2, result 1.6. A frame 1000
	 * pixels wide gives 0.864 and is raised to 1.0.
	 */
	private float calculateZoomPercent(Frame targetFrame)
	{
		float displayScale = getScaleFactor();

		float targetFrameWidthRealPx = convertJsonToRealPx(targetFrame.getWidth(), displayScale);
		float targetFrameHeightRealPx = convertJsonToRealPx(targetFrame.getHeight(), displayScale);

		ComicViewPager viewPager = comicReader.getViewPager();
		float widthZoom = (viewPager.getWidth() / targetFrameWidthRealPx) * MAX_ZOOM_IN_FRAME_PERCENT;
		float heightZoom = (viewPager.getHeight() / targetFrameHeightRealPx) * MAX_ZOOM_IN_FRAME_PERCENT;

		float minZoom = heightZoom < widthZoom ? heightZoom : widthZoom;
		minZoom = minZoom < MAX_ZOOM_OUT_FRAME_PERCENT ? MAX_ZOOM_OUT_FRAME_PERCENT : minZoom;
		return minZoom;
	}

	/**
	 * After duration ms the runnable removes any further pending posts of itself, runs the
	 * caller's callback and only then clears animating, so the callback still sees isAnimating()
	 * as true.
	 */
	private void handleCallbackOnAnimationEnd(final Handler.Callback callback, long duration)
	{
		/** handle callback after animation is completed */
		Runnable callbackRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				handler.removeCallbacks(this);
				callback.handleMessage(new Message());
				animating = false;
			}
		};
		handler.postDelayed(callbackRunnable, duration);
	}

	AnimationSet getAnimationSet()
	{
		return animationSet;
	}

	/**
	 * End scale of the last built animation, not the scale drawn part-way through it.
	 */
	float getZoomFactor()
	{
		return zoomPercent;
	}

	boolean isAnimating()
	{
		return animating;
	}

	/**
	 * Zooms back onto the reader's last frame, starting from a point between it and
	 * mostVisibleFrame: the middle translate and average zoom computed as in a swipe, or 1 and 1
	 * on different rows. It ends at the last frame's resting offset and zoom, so mostVisibleFrame
	 * only shapes the start. A missing last frame runs the callback at once, as in animateOnSwipe.
	 */
	void zoomToFrame(Frame mostVisibleFrame, long duration, final Handler.Callback callback)
	{
		Frame lastFrame = comicReader.getLastFrame();
		if (lastFrame == null)
		{
			callback.handleMessage(new Message());
			return;
		}
		animating = true;
		initAnimationSet();

		float targetFrameZoomPercent = calculateZoomPercent(mostVisibleFrame);
		float lastFrameZoomPercent = calculateZoomPercent(lastFrame);

		float totalZoomFactor = (lastFrameZoomPercent + targetFrameZoomPercent) / 2;

		float lastFrameExtraTranslateX = extraTranslateX(lastFrame, lastFrameZoomPercent);
		float lastFrameExtraTranslateY = extraTranslateY(lastFrame, lastFrameZoomPercent);

		float targetFrameExtraTranslateX = extraTranslateX(mostVisibleFrame, targetFrameZoomPercent);
		float targetFrameExtraTranslateY = extraTranslateY(mostVisibleFrame, targetFrameZoomPercent);

		float targetTranslateHorizontal = calculateHorizontalTranslate(mostVisibleFrame);
		float targetTranslateVertical = calculateVerticalTranslate(mostVisibleFrame);

		float currentTranslateHorizontal = calculateHorizontalTranslate(lastFrame);
		float currentTranslateVertical = calculateVerticalTranslate(lastFrame);

		float pivotPointX = getPivotPointX(lastFrame);
		float pivotPointY = getPivotPointY(lastFrame);
		float targetPivotPointX = getPivotPointX(mostVisibleFrame);
		float targetPivotPointY = getPivotPointY(mostVisibleFrame);

		float pivotXDiff = pivotPointX - targetPivotPointX;
		float pivotYDiff = pivotPointY - targetPivotPointY;

		// Same corner formula as the swipe; here it only bounds the middle point through
		// normalizeMiddleTranslate.
		float cornerTranslateX = (currentTranslateHorizontal - targetTranslateHorizontal + targetFrameExtraTranslateX) / targetFrameZoomPercent + pivotXDiff;
		float cornerTranslateY = (currentTranslateVertical - targetTranslateVertical + targetFrameExtraTranslateY) / targetFrameZoomPercent + pivotYDiff;

		float middleXTranslate = lastFrameExtraTranslateX / totalZoomFactor + pivotXDiff / 2;
		float middleYTranslate = lastFrameExtraTranslateY / totalZoomFactor + pivotYDiff / 2;

		middleXTranslate = normalizeMiddleTranslate(middleXTranslate, cornerTranslateX);
		middleYTranslate = normalizeMiddleTranslate(middleYTranslate, cornerTranslateY);

		float middleZoom = totalZoomFactor;

		if (framesOnDifferentRows(lastFrame, mostVisibleFrame))
		{
			middleXTranslate = 1;
			middleYTranslate = 1;
			middleZoom = 1;
		}

		TranslateAnimation translateAnimation = new TranslateAnimation(
				ScaleAnimation.ABSOLUTE, middleXTranslate, ScaleAnimation.ABSOLUTE, lastFrameExtraTranslateX / lastFrameZoomPercent,
				ScaleAnimation.ABSOLUTE, middleYTranslate, ScaleAnimation.ABSOLUTE, lastFrameExtraTranslateY / lastFrameZoomPercent);

		float lastFramePivotPointX = getPivotPointX(lastFrame);
		float lastFramePivotPointY = getPivotPointY(lastFrame);
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				middleZoom, lastFrameZoomPercent,
				middleZoom, lastFrameZoomPercent,
				ScaleAnimation.ABSOLUTE, lastFramePivotPointX,
				ScaleAnimation.ABSOLUTE, lastFramePivotPointY);

		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);

		// The overlay canvas is cleared before createAlphaAnimation turns overlay drawing back on.
		comicReader.getDarkOverlay().clearCanvas();
		alphaAnimation = createAlphaAnimation(0f, 1f);

		animationSet.setDuration(duration);
		alphaAnimation.setDuration(duration);
		comicReader.animateDarkOverlay(alphaAnimation, true);
		comicReader.animateContainer(animationSet);

		// Stores the same frame again; zoomPercent is set directly because this path does not go
		// through createScaleAnimation.
		comicReader.setLastFrame(lastFrame);
		zoomPercent = lastFrameZoomPercent;

		handleCallbackOnAnimationEnd(callback, duration);
	}

	/**
	 * Returns the overlay fade, not the container set; getAnimationSet gives the latter.
	 */
	Animation getCurrentAnimation()
	{
		return alphaAnimation;
	}
}
