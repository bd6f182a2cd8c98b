/*
 * A single-method interface; copy returns a plain Object, so callers cast the result.
 */
package com.hg.android.CoreTypes;

/** An object that can make a copy of itself. */
public interface NSCopying {
	Object copy();
}
