// Stand-in for Play services' internal main-looper Handler (an obfuscated class of
// play-services-tasks that is not part of its API): a plain Handler on the given looper.
package handler;

import android.os.Handler;
import android.os.Looper;

public class MainLooperHandler extends Handler {
	public MainLooperHandler(Looper looper) {
		super(looper);
	}
}
