/*
 * A behavior whose remaining value counts down from cycleLength while it decays. The item's
 * altitude, depth offset and weight are all derived from that value. decay steps through optional
 * frames as the value falls and calls startFalling once it reaches 10 or less. Subclasses override
 * startFalling, the weight and the type code.
 */
package app.entities;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProgressItem extends EntityBehavior {

	protected float cycleLength;
	protected float remaining;

	protected boolean active = true;

	protected CCSpriteFrame[] frames;


	public ProgressItem(WorldEntity owner, float cycleLength, CCSpriteFrame[] frames) {
		super(owner, false);
		this.cycleLength = cycleLength;
		this.remaining = cycleLength;
		this.frames = frames;
	}
	

	@Override
	public void saveState(DataOutputStream out) throws IOException {
		super.saveState(out);
		out.writeFloat(cycleLength);
		out.writeFloat(remaining);
	}

	
	public boolean isActive() {
		return this.active;
	}
	
	
	@Override
	public void decay(float age) {
		if (this.remaining > 0.0f) {
			this.remaining -= age * 20.0f;
			if (frames != null && frames.length > 0) {
				// With 3 frames and cycleLength 100, remaining 60 gives floor(4 * 0.6) = 2. At 75
				// or above the index is 3 or more, so the first quarter keeps the current frame.
				int frameIndex = (int) Math.floor((frames.length+1) * this.remaining / cycleLength);
				if (frameIndex < frames.length) {
					if (owner.frame != frames[frameIndex]) {
						owner.frame = frames[frameIndex];
						owner.setDisplayFrame(frames[frameIndex]);
						owner.createShadow();
						owner.updateRenderPosition();
						owner.updateScale();
					}
				}
			}
			if (this.remaining <= 10.0f) {
				this.remaining = 0.0f;
				this.startFalling();
			}
		}
	}
	

	@Override
	protected void startFalling() {
		super.startFalling();
		this.remaining = 0.0f;
	}


	@Override
	public float getWeight() {
		if (this.remaining > 80.0f) {
			// The linear pieces meet at 80, 50 and 30 (weights 10, 9 and 8), so the weight changes
			// without jumps; remaining 100 gives 11 and remaining 0 gives 7.
			return 10.0f + ((this.remaining-80.0f) / 20.0f);
		} else if (this.remaining > 50.0f) {
			return 9.0f + ((this.remaining-50.0f) / 30.0f);
		} else if (this.remaining > 30.0f) {
			return 8.0f + ((this.remaining-30.0f) / 20.0f);
		}
		return 7.0f + (this.remaining / 30.0f);
	}
	
	@Override
	public float getAltitude() {
		return this.remaining;
	}
	
	
	@Override
	public float getDepthOffset() {
		return this.remaining * 0.25f;
	}
	
	
	@Override
	public int getTypeCode() {
		return 1;
	}


	@Override
	public void loadState(DataInputStream in) throws IOException {
		super.loadState(in);
		this.cycleLength = in.readFloat();
		this.remaining = in.readFloat();
	}
}
