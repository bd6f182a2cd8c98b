/*
 * Each nested interface is one capability a node can implement separately, so a class takes only
 * the ones it supports. The texture interface extends the blend interface, so every textured node
 * also exposes its blend pair. Per-frame updates and custom projections are separate one-method
 * contracts.
 */
package com.hg.android.cocos2d;

/** The protocols (interfaces) nodes and other engine objects implement. */
public class CCProtocols {

	/** A node whose colour and opacity can be set. */
	public interface CCRGBAProtocol {
		void setColor(CCTypes.ccColor3B color);

		void setColor(int r, int g, int b);

		CCTypes.ccColor3B color();

		int opacity();

		void setOpacity(int opacity);

		/** When true, the opacity is multiplied into the colour (premultiplied alpha). */
		void setOpacityModifyRGB(boolean modify);
	}

	/** A node drawn with a blend function: {source, destination}. */
	public interface CCBlendProtocol {
		int[] blendFunc();

		void setBlendFunc(int[] blendFunc);
	}

	/** A node drawn with a texture. */
	public interface CCTextureProtocol extends CCBlendProtocol {
		CCTexture2D texture();

		void setTexture(CCTexture2D texture);
	}

	/** A node showing a text. */
	public interface CCLabelProtocol {
		void setString(String label);
	}

	/** A target the scheduler calls every frame with the frame time. */
	public interface CCUpdateProtocol {
		void update(float dt);
	}

	/** Sets up a custom projection when the director uses CCDirectorProjectionCustom. */
	public interface CCProjectionProtocol {
		void updateProjection();
	}
}
