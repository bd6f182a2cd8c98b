package app.loading;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.cloudsandsheep.MainGroup;

public class LoadingScene2 extends CCScene {

	private float elapsed;
	private boolean
		switched = false;

	private MainGroup group;

	public static CCScene create (MainGroup g) {
		LoadingScene2 l = new LoadingScene2();
		l.group = g;
		l.init();
		return l;
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#cleanup()
	 */
	@Override
	public void cleanup () {
		unscheduleUpdate();
		super.cleanup();
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#init()
	 */
	@Override
	public void init () {
		super.init();
		this.scheduleUpdate();
		elapsed = 0.0f;
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#onExit()
	 */
	@Override
	public void onExit () {
		super.onExit();
		group.hideLoaderPermanently();
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#update(float)
	 */
	@Override
	public void update (float dt) {
		elapsed += dt;

		// Requested once after 0.5 s so the next scene is created before the switch at 1 s.
		if (!switched && elapsed > 0.5f) {
			switched = true;
			// request the next scene early; the result is not used here
			group.getStoreManager();
		}

		// Switches once, after 1 s.
		if (elapsed > 1.0f) {
			unscheduleUpdate();
			CCDirector.sharedDirector().replaceScene(group.getStoreManager());
		}
	}

}
