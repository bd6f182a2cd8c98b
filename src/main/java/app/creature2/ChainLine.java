/*
 * Draws up to three balloons tied by strings to a unit, and pops them one at a time as elapsed
 * passes 40, 50 and 60. Each frame, update does four things in order: it advances elapsed, lets a
 * string anchor lag behind the owner's x with a damped speed, sways each balloon sideways, and
 * then calls checkThresholds, which pops at most one balloon. layoutSprites then places the
 * survivors and rewrites the line vertices that draw renders. The node reports the owner's render
 * position as its own, and balloonsLeft tracks how many sprite slots are still non-null.
 */
package app.creature2;

import android.opengl.GLES10;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.model.SpriteLibrary;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class ChainLine extends CCNode implements EventListener {

    /**
     * Elapsed thresholds for popping slots 0, 1 and 2, in that order.
     */
    public static final float[]      levels = new float[]{40, 50, 60};
    private final BattleUnit         owner;
    /**
     * Lagging x that trails the owner's x. Its gap to the owner, capped at 20, sets the sideways
     * shift in layoutSprites.
     */
    private float                    currentX;
    private float                    speed;
    private CCSprite[]               sprites;
    private CCActionInterval.CCAnimate[] animations;
    /**
     * Per-slot sway within [-3, 3]. An offsetSpeeds entry of 0 means that slot's sway direction
     * has not been chosen yet.
     */
    private float[]                  offsets;
    private float[]                  offsetSpeeds;
    private SpriteLibrary            data;
    /**
     * Three line segments, each made of two 2D points: an origin at (0, 0) and the balloon
     * position multiplied by the content scale factor.
     */
    protected FloatBuffer            vertices;
    private float                    elapsed;
    private int                      balloonsLeft;

    public ChainLine(BattleUnit owner, SpriteLibrary data) {
        this.currentX = 0;
        this.speed = 0;
        this.owner = owner;
        // Starting at the owner's x means there is no lag on the first frame.
        this.currentX = owner.getPosition().x;
        this.sprites = new CCSprite[3];
        this.animations = new CCActionInterval.CCAnimate[3];
        this.offsets = new float[3];
        this.offsetSpeeds = new float[3];
        this.data = data;
        this.elapsed = 0;
        this.balloonsLeft = 3;
    }

    public static ChainLine create(BattleUnit owner, SpriteLibrary data) {
        ChainLine o = new ChainLine(owner, data);
        // init creates the sprites and the vertex buffer; without it, layoutSprites and draw would
        // have no buffer to use.
        o.init();
        o.setAnchorPoint(0.5f, 0f);
        return o;
    }

    /**
     * Spaces the surviving balloons 10 apart, shifts them by distance, and mirrors them when
     * owner.facing is not 1. With three balloons, distance 0 and facing 1, they sit at x -15, -5
     * and 5 plus their sway offsets. The middle one is raised to y 40, and the two outer ones tilt
     * 5 degrees in opposite directions.
     */
    private void layoutSprites(float distance) {
        int count = 0;
        for (CCSprite sprite : sprites) {
            if (sprite != null)
                count++;
        }

        float startX = distance - 10 * count * 0.5f;
        float direction = 10;
        float flip = -1;

        if (owner.facing != 1) {
            startX = -distance + 10 * count * 0.5f;
            flip = 1;
            direction = -10;
        }

        float x = startX;
        int index = -1;
        for (CCSprite sprite : sprites) {
            if (sprite == null)
                continue;
            // index counts only surviving sprites, so the sway offset and tilt follow the
            // compacted order rather than the slot number.
            index++;
            float y = 30;
            if (index == 1 && count == 3) {
                y = 40;
            }
            sprite.setPosition(x + offsets[index], y);
            sprite.setScaleX(flip);
            x += direction;
            float rotation = 0;
            switch (count) {
                case 1:
                    break;
                case 2:
                    if (index == 0)
                        rotation = 5;
                    else
                        rotation = -5;
                    break;
                case 3:
                default:
                    if (index == 0)
                        rotation = 5;
                    else if (index != 1)
                        rotation = -5;
                    
            }
            sprite.setRotation(rotation * flip);
        }

        // Vertex rows follow the slot number. A popped slot collapses to a zero-length line at the
        // origin, so draw can still submit all six points.
        for (int i = 0; i < sprites.length; i++) {
            int offset = 2 * 2 * i;
            offset += 2;

            if (sprites[i] == null) {
                vertices.put(offset, 0f);
                vertices.put(offset + 1, 0f);
            } else {
                vertices.put(offset, sprites[i].position.x * CCMacros.CC_CONTENT_SCALE_FACTOR());
                vertices.put(offset + 1, sprites[i].position.y * CCMacros.CC_CONTENT_SCALE_FACTOR());
            }
        }
    }

    private void checkThresholds() {
        // The checks run from the highest threshold down, and each returns after one pop, so no
        // frame pops more than one balloon.
        if (elapsed <= levels[0])
            return;
        if (elapsed > levels[2] && sprites[2] != null) {
            sprites[2].runAction(animations[2]);
            sprites[2] = null;
            // Popping sprite 2 leaves no balloons, so balloonsLeft becomes 0.
            balloonsLeft = 0;
            // The pop sound plays with a distance limit that SoundManager computes for this node.
            int dist = SoundManager.getInstance().getDistanceLimit(this, 30);
            SoundManager.getInstance().playRandomSound(SoundManager.balloonPopSoundIds, false, this, 0.5f, 0, dist);
            return;
        }
        if (elapsed > levels[1] && sprites[1] != null) {
            sprites[1].runAction(animations[1]);
            sprites[1] = null;
            balloonsLeft = 1;
            int dist = SoundManager.getInstance().getDistanceLimit(this, 30);
            SoundManager.getInstance().playRandomSound(SoundManager.balloonPopSoundIds, false, this, 0.5f, 0, dist);
            return;
        }
        if (elapsed > levels[0] && sprites[0] != null) {
            sprites[0].runAction(animations[0]);
            sprites[0] = null;
            balloonsLeft = 2;
            int dist = SoundManager.getInstance().getDistanceLimit(this, 30);
            SoundManager.getInstance().playRandomSound(SoundManager.balloonPopSoundIds, false, this, 0.5f, 0, dist);
            return;
        }
    }

    public int getBalloonsLeft() {
        return balloonsLeft;
    }

    public float getElapsed() {
        return elapsed;
    }

    protected FloatBuffer toFloatBuffer(float[] data) {
        // The storage is direct and in native byte order, because OpenGL ES reads client-side
        // arrays passed to glVertexPointer from such a buffer. The position is rewound so reading
        // starts at the first float.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(data.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        FloatBuffer buf = byteBuf.asFloatBuffer();
        buf.put(data);
        buf.position(0);
        return buf;
    }

    /**
     * Moves elapsed to the threshold of the next balloon to pop, so a tap pops it on the next
     * update. For example, with balloonsLeft 2 elapsed becomes levels[1] = 50. When balloonsLeft
     * is 0 nothing changes. This indexing assumes balloonsLeft is 1 to 3.
     */
    public void restoreElapsed() {
        if (balloonsLeft == 0)
            return;
        elapsed = levels[3 - balloonsLeft];
    }

    /**
     * Jumps straight to a given elapsed time. Every balloon past its threshold is hidden at once,
     * with no pop animation or sound, and the checks run in ascending order so that balloonsLeft
     * ends at the lowest remaining count.
     */
    public void setElapsed(float amount) {
        elapsed = amount;

        if (elapsed > levels[0] && sprites[0] != null) {
            sprites[0].setVisible(false);
            sprites[0] = null;
            balloonsLeft = 2;
        }

        if (elapsed > levels[1] && sprites[1] != null) {
            sprites[1].setVisible(false);
            sprites[1] = null;
            balloonsLeft = 1;
        }

        if (elapsed > levels[2] && sprites[2] != null) {
            sprites[2].setVisible(false);
            sprites[2] = null;
            balloonsLeft = 0;
        }
    }

    @Override
    public CGGeometry.CGPoint getPosition() {
        return owner.getRenderPosition();
    }

    @Override
    public void draw() {
        // Texturing and per-vertex colour are switched off so the strings draw as flat colour.
        // They are switched back on at the end for the sprites and the nodes drawn after this one.
        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);

        // A 4-pixel black pass under a 2-pixel yellow pass gives each string a dark outline.
        GLES10.glColor4f(0, 0, 0, 1);
        GLES10.glLineWidth(4);
        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);
        GLES10.glDrawArrays(GLES10.GL_LINES, 0, sprites.length * 2);

        GLES10.glColor4f(1, 0.894f, 0, 1);
        GLES10.glLineWidth(2);
        GLES10.glDrawArrays(GLES10.GL_LINES, 0, sprites.length * 2);
        GLES10.glLineWidth(1);

        GLES10.glColor4f(1, 1, 1, 1);
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
    }

    @Override
    public void init() {
        super.init();
        scheduleUpdate();

        // Frames and pop animations are paired by list position. Removing the same random index
        // from both lists keeps each sprite with its matching animation while the world's random
        // generator shuffles their slot order.
        List<CCSpriteFrame> spriteFrames = new ArrayList<CCSpriteFrame>(sprites.length);
        spriteFrames.add(data.balloons02Frame());
        spriteFrames.add(data.balloons01Frame());
        spriteFrames.add(data.balloons03Frame());

        List<CCAnimation> animations = new ArrayList<CCAnimation>();
        animations.add(data.balloonBluePopAnimation());
        animations.add(data.balloonRedPopAnimation());
        animations.add(data.balloonYellowPopAnimation());

        for (int i = 0; i < sprites.length; i++) {
            int index = owner.world.random.nextInt(spriteFrames.size());
            CCSpriteFrame frame = spriteFrames.get(index);
            sprites[i] = CCSprite.spriteWithSpriteFrame(frame);
            spriteFrames.remove(index);
            this.animations[i] = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animations.get(index), false);
            animations.remove(index);
            // The z order 5 - |1 - i| gives slot 1 a z of 5 and slots 0 and 2 a z of 4, so the
            // middle balloon draws in front.
            addChild(sprites[i], 5 - Math.abs(1 - i));
            sprites[i].setAnchorPoint(0.5f, 0.15f);
            // Stops once the third pick has emptied the frame list.
            if (spriteFrames.size() <= 0)
                break;
        }

        // Twelve floats, all zero at first; layoutSprites(0) then writes the balloon endpoints.
        float[] data = new float[sprites.length * 2 * 2];
        for (int i = 0; i < sprites.length; i++) {
            int offset = 2 * 2 * i;
            data[offset] = 0;
            data[offset + 1] = 0;
        }

        vertices = toFloatBuffer(data);
        layoutSprites(0);
    }

    @Override
    public void onFinished(Effect e) {

    }

    @Override
    public void update(float delta) {
        // Elapsed grows every frame, and both checkThresholds and restoreElapsed read it.
        elapsed += delta;
        float targetX = owner.getPosition().x;
        // The lag speed accelerates toward the owner's x at 100 units per second squared. Once
        // currentX reaches or passes the target, the speed halves, and it drops to 0 when its size
        // falls below 10, which damps the swing.
        if (currentX < targetX) {
            speed += 100 * delta;
        } else if (currentX > targetX) {
            speed -= 100 * delta;
        }
        
        if (currentX < targetX) {
            currentX += speed * delta;
            if (currentX >= targetX) {
                speed *= 0.5f;
                if (speed < 10)
                    speed = 0;
            }
        } else {
            currentX += speed * delta;
            if (currentX <= targetX) {
                speed *= 0.5f;
                if (speed > -10)
                    speed = 0;
            }
        }
        // Caps the lag at 20. For example, with the owner at 100 and currentX at 70, currentX
        // becomes 80.
        if (Math.abs(targetX - currentX) > 20) {
            if (currentX < targetX) {
                currentX = targetX - 20;
            } else {
                currentX = targetX + 20;
            }
        }

        // Each balloon sways between -3 and 3. At each end it turns around with a fresh random
        // speed of 0.5 to 2.5 per second.
        for (int i = 0; i < offsets.length; i++) {
            if (offsetSpeeds[i] == 0) {
                offsetSpeeds[i] = owner.world.random.nextFloat() * 2 + 0.5f;
                if (!owner.world.random.nextBoolean()) {
                    offsetSpeeds[i] = -offsetSpeeds[i];
                }
            } else if (offsetSpeeds[i] > 0) {
                offsets[i] += offsetSpeeds[i] * delta;
                if (offsets[i] >= 3) {
                    offsetSpeeds[i] = -0.5f - owner.world.random.nextFloat() * 2;
                }
            } else {
                offsets[i] += offsetSpeeds[i] * delta;
                if (offsets[i] <= -3) {
                    offsetSpeeds[i] = 0.5f + owner.world.random.nextFloat() * 2;
                }
            }
        }

        checkThresholds();
        // The lag gap, between -20 and 20, becomes the sideways shift of the balloon group from
        // the string origin, mirrored by facing.
        layoutSprites(targetX - currentX);
    }
}
