/*
 * Text view that plays a help animation once per attach or reset. ScreenshotView's update calls
 * drive it every frame. The animation is loaded on the view's message queue. While it runs, a
 * click shares the screenshot through the owner and hides the view. When it ends, the click
 * handler is removed.
 */
package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.hg.cloudsandsheep.offline.pid.R;

import app.game.ScreenshotScene;

public class UserButtonHighlight extends TextView
{
	private ScreenshotScene owner;
	/**
	 * Set by attach from the owner's group and used to load the animation resource, so attach must
	 * come before update.
	 */
	private Context context;
	/**
	 * Stops update from starting the animation more than once. attach and resetAnimation clear it.
	 */
	private boolean animationStarted;
	Animation animation;

	public UserButtonHighlight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private void playHelpAnimation(float dt)
	{
		if (!animationStarted)
		{
			animationStarted = true;
			// post runs the animation setup on the view's UI thread.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.screenshot_user_help_move);
					UserButtonHighlight.this.animation = animation;
					// ScreenshotView finds this highlight under the same id, and findViewById on a
					// view returns the view itself when the id matches. So the animation and click
					// handler go on this highlight.
					final View shareButton = findViewById(R.id.btn_scr_share_highlight);
					shareButton.setAnimation(animation);
					animation.startNow();
					animation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							shareButton.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									owner.shareScreenshot();
									setVisibility(GONE);
								}
							});
						}
						
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
						
						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Taps after the animation has ended no longer share.
							shareButton.setOnClickListener(null);
						}
					});
				}
			});
		}
	}
	
	public void attach(ScreenshotScene screenshotScene)
	{
		animationStarted = false;
		owner = screenshotScene;
		context = owner.getGameScene().getGroup();
	}
	
	/**
	 * The next update call starts the help animation again.
	 */
	public void resetAnimation()
	{
		animationStarted = false;
	}
	
	public void update(float dt)
	{
		// animating help message
		playHelpAnimation(dt);
	}
}
