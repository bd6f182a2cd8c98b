/*
 * Shows a yes/no dialog that deletes the save at itemIndex, driven by mode. A release on button 0
 * closes the dialog. A release on button 1 deletes at once in modes 1 and 3. In mode 2 it opens a
 * second dialog in mode 3, so deleting takes two confirmations.
 */
package app.loading;

import app.config.RemoteConfig;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;

public class DeleteConfirmLayer extends ConfirmDialogScene {
	
	private MainGroup mainGroup2;
	private int itemIndex;
	private int mode;
	
	public DeleteConfirmLayer(MainGroup mainGroup, CCScene previousScene, UiSpriteFrames uiSpriteFrames, RemoteConfig dialogInfo, String question, MainGroup mainGroup2, int itemIndex, int mode) {
		super(mainGroup, previousScene, uiSpriteFrames, dialogInfo, question);
		
		this.itemIndex = itemIndex;
		this.mainGroup2 = mainGroup2;
		this.mode = mode;
	}	

	private void applyChoice(){
		
		if(mode == 1 || mode == 3){
			mainGroup2.deleteSave(itemIndex);

		}else if(mode == 2){
			// mode 2 asks once more before deleting
			DeleteConfirmLayer cl1 = new DeleteConfirmLayer(mainGroup, this, frameCache, dialogInfo, 
					ResHandler.getString(R.string.T_MENU_INAPP_DELETE) , mainGroup2, itemIndex, 3);
			cl1.init();
			// replaceScene swaps this dialog for the second one, and the return skips the popScene
			// below so the new dialog stays up.
			CCDirector.sharedDirector().replaceScene(cl1);
			return;
		}
		// Reached after a mode 1 or 3 delete, or an unknown mode with no action; it closes the
		// dialog in every such case.
		CCDirector.sharedDirector().popScene();
	}

	@Override
	protected void addSleepIcon() {
		CCSprite sleepySheep;
		CGGeometry.CGSize size = backgroundSprite.contentSize();
		
		sleepySheep = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
		sleepySheep.setPosition(size.width * 0.5f, 65);
		sleepySheep.setOpacity(50);
		sleepySheep.setScale(0.7f);
		backgroundSprite.addChild(sleepySheep);
		
		sleepySheep = CCSprite.spriteWithSpriteFrameName("popupsheep02.png");
		sleepySheep.setPosition(size.width * 0.5f, 65);
		sleepySheep.setAnchorPoint(0.5f, 0);
		backgroundSprite.addChild(sleepySheep);
	}
	@Override
	public void ccTouchEnded(UITouch touch){
		// A zero touchState means no button press is under way; the value is reset to zero at the
		// end so each press acts once.
		if(touchState == 0) return;
		
		HapticLayer.getInstance().playDefault();
		
		resetButtonScales();
		int buttonIndex = selectedIndex; 

		switch (buttonIndex) {
		case 0:
			CCDirector.sharedDirector().popScene();
			break;
		case 1:
			applyChoice();
			break;
		default:
			break;
		}
		touchState = 0;
	}
	
}
