/*
 * Builds and manages a RelativeLayout overlay that frames a banner ad. It sizes and places the
 * container from a position string and the display density, shows a bundled offline banner image
 * as a placeholder, and can add a remove-ads button. The ad view is supplied later through
 * setAdView(), which stacks it over the placeholder, and adFailed() and adReceived() toggle the
 * placeholder's visibility. The container is added to the framework's view at construction but
 * stays GONE until setVisible(true). When the remove button is present, it reports clicks as the
 * remove-ad callback and spins with an alternate image between startRemoveAdButtonAnimation() and
 * stopRemoveAdButtonAnimation().
 */
package com.hg.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.core.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class for advertisement borders.
 */
public class AdBorder {

    private String adId;

    /**
     * Copy of the requested size in density-independent units; createLayoutParams() and
     * getOfflineBanner() read it unscaled.
     */
    private Point size;
    private boolean fullWidth;
    private int horizontalRule;
    private int verticalRule;

    /**
     * Banner sizes for which offline placeholder drawables are looked up; the list is filled on
     * the first construction and shared by all instances.
     */
    private static ArrayList<Point> standardSizes;

    private RelativeLayout container;
    private ImageView adImage;
    private ImageView removeButton;
    private boolean removeButtonAnimating;
    private View adView;
    private String removeAdUrl;

    /**
     * Construct an ad border.
     *
     * @param context context
     * @param size size
     * @param position position (top-left/right or bottom-left/right)
     * @param color background color (hex)
     * @param fullWidthSize width size - 0 for no full width ad, otherwise number is added to the height
     * @param removeAdURL remove ad URL
     * @param adId ad ID
     * @param requestingRemoveAds whether to show a remove ad button
     * @param autoCloseTouches whether the full width border blocks touches instead of handling clicks
     */
    public AdBorder(Context context, Point size, String position, String color, int fullWidthSize, String removeAdURL, String adId, boolean requestingRemoveAds, boolean autoCloseTouches) {
        if (standardSizes == null) {
            standardSizes = new ArrayList<Point>();
            standardSizes.add(new Point(320, 50));
            standardSizes.add(new Point(468, 60));
            standardSizes.add(new Point(728, 90));
        }

        this.adId = adId;
        // The scaling below writes pixel values into the parameter Point, not into this copy.
        this.size = new Point(size);

        DisplayMetrics displayMetrics = FrameworkWrapper.getDisplayMetrics();
        Activity activity = FrameworkWrapper.getActivity();

        // A full-width strip spans the screen, and its height is the ad height plus fullWidthSize,
        // scaled. Example at density 2.0: 320x50 with fullWidthSize 10 gives widthPixels by 120
        // px, while a plain 320x50 banner becomes 640x100 px.
        if (fullWidthSize > 0) {
            size.x = displayMetrics.widthPixels;
            size.y = (int) ((size.y + fullWidthSize) * displayMetrics.density);
            fullWidth = true;
        } else {
            size.x *= displayMetrics.density;
            size.y *= displayMetrics.density;
            fullWidth = false;
        }

        // Matching is by substring, so "top-left" sets both rules, and a missing side falls back
        // to centering on that axis.
        position = position.toLowerCase(Locale.US);
        if (position.contains("left")) {
            horizontalRule = RelativeLayout.ALIGN_PARENT_LEFT;
        } else if (position.contains("right")) {
            horizontalRule = RelativeLayout.ALIGN_PARENT_RIGHT;
        } else {
            horizontalRule = RelativeLayout.CENTER_HORIZONTAL;
        }

        if (position.contains("top")) {
            verticalRule = RelativeLayout.ALIGN_PARENT_TOP;
        } else if (position.contains("bottom")) {
            verticalRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
        } else {
            verticalRule = RelativeLayout.CENTER_VERTICAL;
        }

        // Example at density 2.0: the inset is 40 px for a banner and 10 px for a full-width
        // strip.
        int borderInset = (int) (displayMetrics.density * (fullWidth ? 5 : 20));
        Drawable removeButtonDrawable = activity.getResources().getDrawable(R.drawable.a);
        int w;
        w = borderInset + removeButtonDrawable.getIntrinsicWidth();
        // A centered banner reserves the button width on both sides so the ad stays centered; the
        // container is this much wider than the scaled ad.
        if (horizontalRule == RelativeLayout.CENTER_HORIZONTAL) {
            w *= 2;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size.x + w, size.y);
        layoutParams.addRule(horizontalRule);
        layoutParams.addRule(verticalRule);

        this.container = new RelativeLayout(context);
        if(fullWidthSize > 0) {
        	// The color is a hex string such as 0xFF000000. Parsing it as a long and then casting
        	// to int keeps the ARGB bits, since values above 0x7FFFFFFF would overflow an int
        	// parse.
        	this.container.setBackgroundColor((int) Long.parseLong(color.replace("0x", ""), 16));
        	// Without autoCloseTouches, a tap on the strip counts as a remove-ad press. With it,
        	// the touch and hover listeners return true, so the events are consumed and do not
        	// reach views beneath.
        	if(!autoCloseTouches) {
        		this.container.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				AdManager.fireOnPressRemoveAdButton(adId);
					}
        		});
        	} else {
        		this.container.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// block touches
						return true;
					}
				});
        		// block hover events as well
        		this.container.setOnHoverListener(new View.OnHoverListener() {
					@Override
					public boolean onHover(View v, MotionEvent event) {
						// block hovers
						return true;
					}
				});
        	}
        }
        this.container.setLayoutParams(layoutParams);
        
        // start with an invisible border
        this.container.setVisibility(View.GONE);

        // Without requestingRemoveAds, removeButton stays null, and the animation methods check
        // for that.
        if(requestingRemoveAds) {
	        removeButtonAnimating = false;
	        removeButton = new ImageView(activity);
	        removeButton.setImageDrawable(removeButtonDrawable);
	        removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdManager.fireOnPressRemoveAdButton(adId);
				}
			});
        }

        // In a full-width strip, the button sits on the banner's vertical edge, in the corner away
        // from the banner's horizontal edge, padded by the inset on all sides.
        if (fullWidth && requestingRemoveAds) {
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (verticalRule == RelativeLayout.ALIGN_PARENT_BOTTOM) {
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            if (horizontalRule == RelativeLayout.ALIGN_PARENT_RIGHT) {
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            removeButton.setPadding(borderInset, borderInset, borderInset, borderInset);
            this.container.addView(removeButton, buttonParams);
        }

        if (removeAdURL == null) {
            removeAdURL = "https://play.studio.example/android";
        }
        this.removeAdUrl = removeAdURL;

        adImage = new ImageView(activity);
        // The id lets the remove button be placed LEFT_OF or RIGHT_OF this image.
        adImage.setId(R.id.a);

        // The image stays without a drawable when no matching placeholder resource exists.
        Drawable offlineBanner = getOfflineBanner();
        if (offlineBanner != null) {
            adImage.setImageDrawable(offlineBanner);
        }
        container.addView(adImage, createLayoutParams());

        // Beside a fixed-size banner, the button sits next to the image on the side away from the
        // screen edge. It has the inset as padding on its outer sides, so it fills the borderInset
        // plus drawable width reserved on that side.
        if (!fullWidth && requestingRemoveAds) {
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int padTop = 0;
            int padRight = 0;
            int padBottom = 0;
            int padLeft = 0;
            if (verticalRule == RelativeLayout.ALIGN_PARENT_BOTTOM) {
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                padTop = borderInset;
            } else {
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                padBottom = borderInset;
            }
            if (horizontalRule == RelativeLayout.ALIGN_PARENT_RIGHT) {
                buttonParams.addRule(RelativeLayout.LEFT_OF, adImage.getId());
                padLeft = borderInset;
            } else {
                buttonParams.addRule(RelativeLayout.RIGHT_OF, adImage.getId());
                padRight = borderInset;
            }

            removeButton.setPadding(padLeft, padTop, padRight, padBottom);
            container.addView(removeButton, buttonParams);
        }

        FrameworkWrapper.addView(container);
    }

    /**
     * Fixed banners get their scaled pixel size and full-width strips wrap content. Both use the
     * container's alignment, so the placeholder and the ad view share one position.
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        DisplayMetrics displayMetrics = FrameworkWrapper.getDisplayMetrics();

        RelativeLayout.LayoutParams layoutParams;
        if (fullWidth) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new RelativeLayout.LayoutParams((int) (size.x * displayMetrics.density), (int) (size.y * displayMetrics.density));
        }
        layoutParams.addRule(horizontalRule);
        layoutParams.addRule(verticalRule);

        return layoutParams;
    }

    /**
     * Picks the standard size nearest to the unscaled size by the summed absolute difference of
     * width and height. Example: 400x60 gives 90 for 320x50, 68 for 468x60 and 358 for 728x90, so
     * "offline_banner_468x60" is looked up. An exact match stops the search, and the first size is
     * the fallback.
     */
    private Drawable getOfflineBanner() {
        Resources resources = FrameworkWrapper.getActivity().getResources();

        int bestDelta = 1000000;
        Point bestSize = null;
        for (int i = 0, n = standardSizes.size(); i < n; ++i) {
            Point standardSize = standardSizes.get(i);
            int delta = Math.abs(standardSize.x - size.x) + Math.abs(standardSize.y - size.y);
            if (delta < bestDelta) {
                bestDelta = delta;
                bestSize = standardSize;
                if (bestDelta == 0) {
                    break;
                }
            }
        }
        if (bestSize == null) {
            bestSize = standardSizes.get(0);
        }

        int drawableID = resources.getIdentifier("offline_banner_" + bestSize.x + "x" + bestSize.y, "drawable", FrameworkWrapper.getPackageName());
        // getIdentifier() returns 0 if the resource does not exist
        if (drawableID <= 0) {
            return null;
        }
        return resources.getDrawable(drawableID);
    }

    /**
     * Shows the placeholder when the ad fails; adReceived() hides it with INVISIBLE, which keeps
     * its layout space.
     */
    public void adFailed() {
    	if(adImage != null)
    		adImage.setVisibility(View.VISIBLE);
    }

    public void adReceived() {
    	if(adImage != null)
    		adImage.setVisibility(View.INVISIBLE);
    }

    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void removeFromSuperView() {
        FrameworkWrapper.removeView(container);
    }

    /**
     * Replaces any previous ad view. The remove button is brought to the front so a newly added ad
     * view does not cover it, and a null view shows the placeholder again.
     */
    public void setAdView(View adBannerView) {
        if (adView != null) {
            container.removeView(adView);
        }
        adView = adBannerView;
        if (adView != null) {
            container.addView(adView, createLayoutParams());
            if (removeButton != null) {
                container.bringChildToFront(removeButton);
            }
        }

        if (adView == null) {
            if (adImage != null) {
                adImage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void startRemoveAdButtonAnimation() {
        // Also returns when the button was hidden by stopRemoveAdButtonAnimation(false), so a
        // hidden button does not start spinning.
        if (removeButton == null || removeButtonAnimating || removeButton.getVisibility() == View.INVISIBLE) {
            return;
        }
        removeButtonAnimating = true;

        // The button ignores taps while it spins.
        removeButton.setClickable(false);
        removeButton.setImageResource(R.drawable.b);

        // The pivot is the center of the image inside the padding, as a fraction of the view.
        // Example: width 100 with left padding 40 and right 0 gives (100 - 0 + 40) / 200 = 0.7,
        // the middle of the image area from 40 to 100.
        int pxLeft = removeButton.getPaddingLeft();
        int pxRight = removeButton.getPaddingRight();
        float pivotX = 0.5f;
        if (pxLeft != pxRight) {
            int w = removeButton.getWidth();
            pivotX = (w - pxRight + pxLeft) / (2.0f * w);
        }
        int pxTop = removeButton.getPaddingTop();
        int pxBottom = removeButton.getPaddingBottom();
        float pivotY = 0.5f;
        if (pxTop != pxBottom) {
            int h = removeButton.getHeight();
            pivotY = (h - pxBottom + pxTop) / (2.0f * h);
        }

        // One full turn every 750 ms at constant speed, repeated until the animation is cleared.
        RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, pivotX, RotateAnimation.RELATIVE_TO_SELF, pivotY);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setRepeatMode(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(750);

        removeButton.startAnimation(animation);
    }

    public void stopRemoveAdButtonAnimation(boolean makeVisibleIfLoaded) {
        if (removeButton == null || !removeButtonAnimating) {
            return;
        }
        removeButtonAnimating = false;

        removeButton.clearAnimation();
        removeButton.setImageResource(R.drawable.a);
        // false hides the button; true keeps it shown and makes it tappable again.
        if(!makeVisibleIfLoaded) {
        	removeButton.setVisibility(View.INVISIBLE);
        } else {
        	removeButton.setClickable(true);
        }
    }

}
