/*
 * Wraps a task so that its thread's priority is set to 0, the default level, just before the task
 * runs.
 */
package app.executor;

final class PriorityRunnable implements Runnable {
	
	private final Runnable delegate;

	public PriorityRunnable(Runnable delegate, int priority) {
		this.delegate = delegate;
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(0);
		delegate.run();
	}
}
