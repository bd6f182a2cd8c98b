/*
 * Shows an animated map item that plays its frame sequence on request. onAttached builds the main
 * sprite from the first frame supplied by the SpriteLibrary, adds a dimmed copy as the shadow
 * overlay, and registers the piece in the scene's object index; onCleanup removes it from that
 * index. playAnimation plays a sound effect and runs the frame list on the main sprite, so it
 * needs onAttached to have run first.
 */
package app.model;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class AnimatedPiece extends MapObjectBehavior {

	CCSpriteFrame firstFrame;
	ArrayList<CCSpriteFrame> frames;
	CCSprite sprite;

	private SpriteLibrary scene;
	
	public AnimatedPiece(SpriteLibrary scene) {
		this.scene = scene;
	}

	public float getX() {
		return node.logicPos.x;
	}
	public float getY() {
		return node.logicPos.y;
	}

	public void playAnimation() {
		node.scene.effects.play(59);
		
		// Each frame shows for 0.1 s, so a ten-frame list takes one second; passing false to
		// CCAnimate leaves the sprite on the last frame instead of restoring the first one.
		CCAnimation flash = CCAnimation.animationWithFrames(CCAnimation.class, frames, .1f);
		CCActionInterval.CCAnimate action = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, flash, false);
		sprite.runAction(action);
	}
	
	@Override
	public short getTypeId() {
		return 5;
	}
	
	@Override
	public void onCleanup() {
		node.scene.objectIndex.removeItem(this);
	}
	
	@Override
	public void onAttached() {
		node.slotIndex = 1;
		node.visible = true;
		
		firstFrame = scene.lightningRodFrame();
		frames = scene.lightningRodFrameList();
		
		sprite = CCSprite.spriteWithSpriteFrame(firstFrame);
		node.setContentSize(sprite.contentSize().width, sprite.contentSize().height);
		// A bottom-centre anchor at half the content width centres the sprite horizontally in the
		// node, with its foot 2 units below the node's origin.
		sprite.setAnchorPoint(.5f, 0);
		sprite.setPosition(sprite.contentSize().width/2, -2);
		node.addChild(sprite, 1);
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(firstFrame);
		shadow.setAnchorPoint(.5f, .5f);
		shadow.setPosition(0, 10);
		shadow.setOpacity(50);
		shadow.setColor(0, 0, 0);
		node.overlay = CCNode.node(CCNode.class);
		node.overlay.addChild(shadow, 1);
		
		node.scene.objectIndex.addItem(this);
	}

	@Override
	public void readState(DataInputStream in) {

	}

	@Override
	public void writeState(DataOutputStream out) {

	}

}
