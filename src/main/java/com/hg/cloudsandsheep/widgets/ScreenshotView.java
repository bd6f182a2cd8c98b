/*
 * Shows a captured game bitmap and animates it from a slightly offset, full-size position into a
 * rotated, scaled fit inside the display. It can also burn a logo and a caption into the bitmap
 * and save it as a JPEG. setImage must come before setupLayout, which reads the bitmap size to
 * compute the fit scale and offsets. animate is fed frame deltas and rebuilds the drawing matrix,
 * then requests redraws. When the animation finishes, the owner's controls are made visible and
 * the share highlight, if present, is updated every frame.
 */
package com.hg.cloudsandsheep.widgets;

import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;

import app.game.ScreenshotScene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.config.RemoteConfig;

public class ScreenshotView extends View
{
	/**
	 * Format used by saveScreenshot, at quality 75.
	 */
	public static final Bitmap.CompressFormat screenshotFormat = Bitmap.CompressFormat.JPEG;
	private ScreenshotScene owner;
	private BitmapDrawable logoDrawable;
	private Bitmap bitmap;
	/**
	 * Non-null only while a bitmap is set, so animate does nothing until setImage creates it.
	 */
	private Matrix matrix;
	
	// rendering parameters
	private Paint bitmapPaint;
	private Paint textBackgroundPaint;
	private Paint shadowPaint;
	private TextPaint textPaint;
	/**
	 * Logo rectangles cached by drawOverlay. setupLayout clears destRect so it is recomputed for a
	 * new scale.
	 */
	private Rect sourceRect;
	private Rect destRect;
	private float uiScale = 1;
	/**
	 * Caption for the overlay. setText rewrites this object in place, while setEditable swaps in
	 * another one.
	 */
	private Editable text = new SpannableStringBuilder("...");
	private boolean showText = true;
	private boolean showThumbnail = true;
	private UserButtonHighlight shareHighlight;
	
	// animation/state
	private float animTime = 0;
	/**
	 * Final scale and offsets from setupLayout, which the animation reaches when its time hits the
	 * duration.
	 */
	private float fitScale;
	private float animScale = 1;
	private float offsetX, offsetY;
	private float animOffsetX = 0;
	private float animOffsetY = 0;
	private float animAngle = 0;
	private RemoteConfig config;
	
	// states
	private int phase = 0;
	/**
	 * Ensures the controls are made visible only once per image. It is cleared only by setImage
	 * with a null bitmap.
	 */
	private boolean shown;
	
	public ScreenshotView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * The black rectangle with a blurred shadow layer sits under the bitmap and gives it a drop
	 * shadow.
	 */
	private void drawContent(Canvas canvas)
	{
		canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), shadowPaint);
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		drawOverlay(canvas, showText, showThumbnail);
	}
	
	private void drawOverlay(Canvas canvas, boolean withText, boolean thumbnail)
	{
		// Save and restore keep the text translate and scale from leaking into the caller's
		// canvas.
		int stateNum = canvas.save();
		Bitmap logo = logoDrawable.getBitmap();
		int offset = Math.round(uiScale* 5);
		if (thumbnail)
		{
			// Computed once. The logo is capped at 20% of the bitmap width but never enlarged, and
			// its height uses the same factor. For a 1000-wide bitmap, a 400x100 logo and uiScale
			// 1: scale 0.5, size 200x50, margin 10, rectangle (790,10,990,60) at the top right.
			if (destRect == null)
			{
				sourceRect = new Rect(0, 0, logo.getWidth(), logo.getHeight());
				int margin = Math.round(5*uiScale) + offset;
				float maxWidth = bitmap.getWidth() * 0.2f, maxHeight = sourceRect.height();
				float scale = maxWidth / sourceRect.width();
				if (scale > 1)
				{
					scale = 1;
					maxWidth = sourceRect.width();
				}
				maxHeight *= scale;
				float x = bitmap.getWidth()-maxWidth-margin, y = margin;
				destRect = new Rect(Math.round(x), Math.round(y),
						Math.round(x+maxWidth), Math.round(y+maxHeight));
			}
			canvas.drawBitmap(logo, sourceRect, destRect, bitmapPaint);
		}
		if (withText)
		{
			float offsetK = 5*uiScale/2;
			float textOffset = 70;
			// White band across the bottom, 70*uiScale tall, inset 2.5*uiScale on the sides and
			// bottom.
			canvas.drawRect(offsetK, offsetK + bitmap.getHeight() - uiScale * textOffset, bitmap.getWidth()-offsetK, bitmap.getHeight()-offsetK, textBackgroundPaint);
			float centerX = bitmap.getWidth() * 0.5f;
			float ty = textPaint.getTextSize();
			// Baseline sits above the bottom by the descent plus 4/9 of the band's spare height.
			// At uiScale 1 and text size 50, that spare share is 4*(70-50)/9, about 8.9.
			float dy = bitmap.getHeight() - textPaint.descent() - 4*(textOffset*uiScale-ty)/9;
			float maxWidth = textPaint.measureText(text, 0, text.length());
			// Text wider than the bitmap minus 20*uiScale is shrunk around its center. For a
			// 1000-wide bitmap and 1960-wide text, scale is 0.5, and the baseline formula uses the
			// scaled descent and size.
			if (maxWidth > bitmap.getWidth()-20*uiScale)
			{
				float scale = (bitmap.getWidth()-20*uiScale)/maxWidth;
				canvas.translate(centerX, bitmap.getHeight() - textPaint.descent() * scale - 4*(textOffset*uiScale-ty*scale)/9);
				canvas.scale(scale, scale);
			}
			else
			{
				canvas.translate(centerX, dy);
			}
			// Drawn at the translated origin. The center alignment set in onDraw makes that point
			// the middle of the text.
			canvas.drawText(text, 0, text.length(), 0, 0, textPaint);
		}
		canvas.restoreToCount(stateNum);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (bitmap != null)
		{
			// Paints are built on the first draw after setupLayout clears them, so they pick up
			// the current config typeface and uiScale.
			if (bitmapPaint == null)
			{
				bitmapPaint = new Paint();
				bitmapPaint.setAntiAlias(true);
				bitmapPaint.setColor(0xffffffff);
				shadowPaint = new Paint(bitmapPaint);
				shadowPaint.setColor(0xff000000);
				shadowPaint.setShadowLayer(5, 0, 0, 0xff000000);
				textBackgroundPaint = new Paint(bitmapPaint);
				textBackgroundPaint.setColor(0xffffffff);
				textPaint = new TextPaint(bitmapPaint);
				textPaint.setColor(0xff000000);
				textPaint.setTypeface(config.hudTypeface);
				textPaint.setTextSize(50*uiScale);
				textPaint.setTextAlign(Paint.Align.CENTER);
				bitmapPaint.setFilterBitmap(true);
			}
			owner.clampStateTime();
			int state = canvas.save();
			// Filled before the matrix is replaced, so the background covers the whole view
			// untransformed.
			canvas.drawRGB(224, 209, 167);
			canvas.setMatrix(matrix);
			drawContent(canvas);
			canvas.restoreToCount(state);
		}
		else
		{
			super.onDraw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are ignored while no scene owns the view.
		if (owner == null)
			return false;
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Runs a small state machine. Phase 0 resets, phase 1 moves the image in over one second, and
	 * phase 2 holds and finishes.
	 */
	public void animate(float dt)
	{
		final float animDuration = 1.0f;
		final float travelStart = 0.5f;
		if (matrix == null)
		{
			return;
		}
		switch (phase)
		{
		case 0: // reset
			animTime = 0;
			// The reset position is scale 1, no rotation, shifted up and left by 5*uiScale.
			animOffsetX = animOffsetY = -5*uiScale;
			animAngle = 0;
			animScale = 1;
			matrix.reset();
			matrix.postTranslate(-5*uiScale, -5*uiScale);
			postInvalidate();
			phase = 1;
			break;
		case 1: // move, rotate and scale into place
		{
			if ((animTime += dt) >= animDuration)
			{
				animTime = animDuration;
				phase = 2;
			}
			// Until half the duration has passed, the image stays at the reset position. After
			// that, t equals animTime, so at 0.5 the scale, angle and offsets jump to halfway. At
			// t=1 the angle reaches -1.75 degrees, matching the tilt setupLayout plans for.
			if (animTime >= travelStart)
			{
				float t = animTime / animDuration;
				animOffsetX = -5*uiScale + t * (offsetX +5*uiScale);
				animOffsetY = -5*uiScale + t * (offsetY +5*uiScale);
				animAngle = -3.5f * 0.5f * t;
				animScale = 1 + (fitScale - 1) * t;
				matrix.reset();
				// The resulting transform rotates about the top-left corner first, then scales,
				// then translates.
				matrix.preScale(animScale, animScale);
				matrix.preRotate(animAngle);
				matrix.postTranslate(animOffsetX, animOffsetY);
				postInvalidate();
			}
		}	break;
		case 2: // finished
			if (!shown)
			{
				// The controls are changed through the group's runOnUiThread. owner is checked
				// again inside because it can change before the runnable runs.
				ScreenshotScene scene = owner;
				scene.getGameScene().getGroup().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (owner != null)
							owner.getControlsView().setVisibility(View.VISIBLE);
					}
				});
				shown = true;
			}
			if (shareHighlight != null)
				shareHighlight.update(dt);
			break;
		}
	}

	public void setText(CharSequence string)
	{
		text.clear();
		text.append(string);
	}
	
	public void setEditable(Editable str)
	{
		this.text = str;
	}
	
	public Editable getEditable() { return text; }

	/**
	 * Requires a bitmap from setImage. It fits the bitmap's bounding box, once rotated by the
	 * angle below, into 95% of the display height and the display width minus 58*scale.
	 */
	public void setupLayout(RemoteConfig config, float scale)
	{
		this.config = config;
		this.uiScale = scale;
		// Clearing these forces onDraw and drawOverlay to rebuild paints and the logo rectangle
		// for the new scale and config.
		bitmapPaint = null;
		destRect = null;
		// 1.75 degrees
		double radians = 0.030543262f;
		float angleSin = (float) Math.sin(radians);
		float angleCos = (float) Math.cos(radians);
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		CGGeometry.CGSize window = CCDirector.sharedDirector().displaySizeInPixels();
		float maxHeight = window.height * 0.95f;
		// For w=1000 and h=600, the rotated box is about 1017.8 wide and 630.2 tall. On a 1280x720
		// display at scale 1, the height factor is 684/630.2≈1.085 and the width factor is
		// 1222/1017.8≈1.2.
		float targetHeight = angleSin * w + angleCos * h;
		float f = maxHeight / targetHeight;
		float targetWidth = angleSin * h + angleCos * w;
		float maxWidth = window.width - 58 * scale;
		float f2 = maxWidth / targetWidth;
		// The smaller factor wins so both dimensions fit. In the example above that gives 1.085,
		// and offsetX becomes about (1222-1104.7)/2≈58.6.
		if (f2 < f)
			f = f2;
		fitScale = f;
		offsetX = (maxWidth - targetWidth * fitScale)/2;
		// Besides centering vertically, offsetY adds w·sin, the height by which the rotated top
		// edge rises.
		offsetY = (maxHeight - targetHeight * fitScale)/2 + angleSin * w;
	}
	
	/**
	 * A null bitmap resets the animation phase and the shown flag and drops the logo and matrix. A
	 * new bitmap keeps the current phase and gets a fresh identity matrix.
	 */
	public void setImage(Bitmap bitmapToShare, ScreenshotScene owner)
	{
		showText = true;
		bitmap = bitmapToShare;
		this.owner = owner;
		if (bitmap == null)
		{
			phase = 0;
			shown = false;
			matrix = null;
			logoDrawable = null;
		}
		else
		{
			if (logoDrawable == null)
			{
				logoDrawable = (BitmapDrawable) getContext().getResources()
					.getDrawable(R.drawable.logo_high);
			}
			matrix = new Matrix();
		}
	}

	public void setShowThumbnail(boolean show)
	{
		showThumbnail = show;
	}
	
	public void setShowText(boolean b)
	{
		showText = b;
	}
	
	/**
	 * Returns the written file, or null when there is no bitmap or writing, closing or allocating
	 * fails.
	 */
	public File saveScreenshot(String filename)
	{
		try
		{
			if (bitmap == null)
				return null;
			// The overlay is burned into the displayed bitmap itself, always with the caption.
			Canvas canvas = new Canvas(bitmap);
			drawOverlay(canvas, true, showThumbnail);
			// The logo is now part of the bitmap, so turning the thumbnail off keeps later draws
			// from adding it a second time.
			showThumbnail = false;
			File file;
			FileOutputStream stream = null;
			try
			{
				ActivityGroup activity = owner.getGameScene().getGroup();
				// With storage available, the file goes into the app's external files directory:
				// Screenshots on API 29 and later, otherwise Pictures. Two nested subfolders are
				// created if missing. Otherwise it goes into private internal storage.
				if (owner.isStorageAvailable())
				{
					File dir = getContext().getExternalFilesDir(
							Build.VERSION.SDK_INT >= 29 ? Environment.DIRECTORY_SCREENSHOTS : Environment.DIRECTORY_PICTURES);
					File dir2 = new File(dir, "HandyGames");
					if (!dir2.exists())
						dir2.mkdir();
					dir = new File(dir2, "CloudsAndSheep");
					if (!dir.exists())
						dir.mkdir();
					file = new File(dir, filename);
					stream = new FileOutputStream(file);
				}
				else
				{
					// Mode 0 opens a private file. The returned File points at the same name
					// inside getFilesDir.
					stream = activity.openFileOutput(filename, 0);
					file = new File(activity.getFilesDir(), "");
					file = new File(file, filename);
				}
				bitmap.compress(screenshotFormat, 75, stream);
				stream.flush();
			}
			catch (IOException e)
			{
				// A failed write still falls through to closing the stream below.
				file = null;
				Log.e("C&S", "Screenshot couldn't be saved", e);
			}
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException ioEx)
				{
					Log.e("C&S", "Screenshot storing didn't work properly.", ioEx);
					return null;
				}
			}
			return file;
		}
		catch (OutOfMemoryError e)
		{
			Log.e("C&S", "Screenshot failed", e);
			return null;
		}
	}
	
	private void showHighlight(UserButtonHighlight highlight)
	{
		highlight.resetAnimation();
		highlight.setVisibility(VISIBLE);
	}
	
	/**
	 * Requires an owner from setImage.
	 */
	public void refreshShareHighlight()
	{
		MainGroup group = owner.getGameScene().getGroup();
		setShareHighlight(group);
	}
	
	private void setShareHighlight(MainGroup group)
	{
		// When the sharing feature is configured, the first call looks up and attaches the
		// highlight. Later calls restart its help animation and make it visible. Without the
		// feature, the highlight view is hidden.
		if (Configuration.getFeature("photo.sharing") != null)
		{
			if (shareHighlight == null)
			{
				shareHighlight = (UserButtonHighlight) group.findViewById(R.id.btn_scr_share_highlight);
				setupHighlightning(shareHighlight);
			}
			else
			{
				showHighlight(shareHighlight);
			}
		}
		else
		{
			group.findViewById(R.id.btn_scr_share_highlight).setVisibility(INVISIBLE);
		}
	}

	private void setupHighlightning(UserButtonHighlight highlight)
	{
		highlight.attach(owner);
		highlight.setTextSize(20*uiScale);
		highlight.setTextColor(0xff000000);
	}

	public UserButtonHighlight getShareHighlight()
	{
		return shareHighlight;
	}

	/**
	 * Null until onDraw has run with a bitmap after setupLayout.
	 */
	public TextPaint getTextPaint()
	{
		return textPaint;
	}
}
