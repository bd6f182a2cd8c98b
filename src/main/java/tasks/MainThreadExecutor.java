/*
 * Queues each command to run later on the Android main thread by posting it to a handler bound to
 * the main looper.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import handler.MainLooperHandler;

final class MainThreadExecutor implements Executor {
    private final Handler handler;

    public MainThreadExecutor() {
        super();
        this.handler = new MainLooperHandler(Looper
                .getMainLooper());
    }

    @Override
    public final void execute(Runnable command) {
        this.handler.post(command);
    }
}
