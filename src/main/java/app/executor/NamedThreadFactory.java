/*
 * Builds threads from the platform default factory, wraps each task in a PriorityRunnable, and
 * names each thread with the prefix plus a per-factory sequence number.
 */
package app.executor;

import androidx.core.util.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCounter = new AtomicInteger();
	private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
	private final String namePrefix;

	public NamedThreadFactory(String namePrefix) {
		Preconditions.checkNotNull(namePrefix, "Name must not be null");
		this.namePrefix = namePrefix;
	}

	@Override
	public final Thread newThread(Runnable r) {
		Thread newThread = defaultFactory.newThread(new PriorityRunnable(r, 0));

		String str = namePrefix;
		// The atomic counter gives concurrent callers distinct numbers, so prefix "io" yields
		// "io[0]", then "io[1]".
		int n = threadCounter.getAndIncrement();
		StringBuilder sb = new StringBuilder(str.length() + 13);
		sb.append(str);
		sb.append("[").append(n).append("]");
		newThread.setName(sb.toString());

		return newThread;
	}
}
