package com.hg.android.cocos2d;

/** The older name of CCSpriteBatchNode. */
public class CCSpriteSheet extends CCSpriteBatchNode {
}
