/*
 * A LaunchBall that reports type 15 and swaps its spinning sprite to ball3; the shadow keeps the
 * base class's frame.
 */
package app.model;

import com.hg.android.cocos2d.CCSpriteFrame;

public class TypeFifteenBall extends LaunchBall {

    public TypeFifteenBall(SpriteLibrary game) {
        super(game);
    }

    @Override
    public short getTypeId() {
        return 15;
    }

    @Override
    public void onAttached() {
        super.onAttached();

        CCSpriteFrame spriteFrame = game.ball3Frame();
        spinSprite.setDisplayFrame(spriteFrame);
    }

}
