/*
 * Contract for placed objects: they give a screen position and size for drawing, a type code, save
 * and load through data streams, and a hook to refresh the render position.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Common interface for objects placed in the game.
 */
public interface GameObject
{
	public abstract CGPoint getRenderPosition();
	public abstract int getType();
	public abstract void save(DataOutputStream stream) throws IOException;
	public abstract boolean load(DataInputStream stream) throws IOException;
	public abstract CGSize getSize();
	public abstract void updateRenderPosition();
}
