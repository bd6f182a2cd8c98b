/*
 * Requires each food item to report its pasture location as a CGPoint.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * Something on the pasture that sheep gather at (a sunray, a gravestone); the world keeps a list
 * of them and hands out the nearest.
 */
public interface FoodItem {
	CGPoint getPosition();
}
