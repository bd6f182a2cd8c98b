/*
 * A LaunchBall that reports type 16 and swaps its spinning sprite to ball4; the shadow keeps the
 * base class's frame.
 */
package app.model;

import com.hg.android.cocos2d.CCSpriteFrame;

public class TypeSixteenBall extends LaunchBall {

    public TypeSixteenBall(SpriteLibrary game) {
        super(game);
    }

    @Override
    public short getTypeId() {
        return 16;
    }

    @Override
    public void onAttached() {
        super.onAttached();

        CCSpriteFrame spriteFrame = game.ball4Frame();
        spinSprite.setDisplayFrame(spriteFrame);
    }

}
