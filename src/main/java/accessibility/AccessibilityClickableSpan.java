/*
 * A span that, when clicked, turns the click into an accessibility action on a host node. onClick
 * puts the span id into a Bundle and asks the host to perform the stored action id with it.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {
	private final int spanId;
	private final int actionId;
	private final AccessibilityNodeInfoCompat host;

	/**
	 * Class constructor.
	 *
	 * @param spanId   the id of the accessibility clickable span which will be
	 *                 passed to the host method.
	 * @param host     the host receiving the action on {@link #onClick(View)}.
	 * @param actionId the id of the action to perform on the host.
	 */
	public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat host, int actionId) {
		this.spanId = spanId;
		this.host = host;
		this.actionId = actionId;
	}

	@Override
	public void onClick(View widget) {
		Bundle bundle = new Bundle();
		bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
		// The widget argument is ignored, so the result depends only on the three values fixed in
		// the constructor.
		this.host.performAction(this.actionId, bundle);
	}
}
