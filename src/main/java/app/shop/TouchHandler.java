/*
 * Touch callbacks for a controller attached to a TowerView; onEnd reports an integer outcome code.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

public interface TouchHandler {

	void onMove(CGPoint newPos, CGPoint oldPos);

	void onCancel();

	boolean onBegin(CGPoint pos);

	int onEnd(CGPoint pos);

	boolean isDragged();

	void attach(TowerView host, CGPoint pos);

}
