/*
 * Static helpers around a one-thread pool. createExecutor builds a pool whose single worker sets
 * its own priority and ends after an idle spell. execute runs a callable there and posts the
 * result back through a Handler; submitAndWait blocks the caller for at most a given time. A
 * callable that throws yields null in execute and a RuntimeException in submitAndWait.
 */
package app.font;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs FontLoader's fetches off the calling thread and hands their results back.
 */
final class RequestExecutor {

    private RequestExecutor() {
    }

    /**
     * One worker thread named threadName, running at the given thread priority, that ends after
     * keepAliveMs without work.
     */
    static ExecutorService createExecutor(final String threadName, final int priority, int keepAliveMs) {
        // With zero core threads, at most one thread and an unbounded queue, ThreadPoolExecutor
        // starts one worker when none is running and queues every other task behind it, so tasks
        // run one at a time in order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveMs, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), runnable -> new Thread(() -> {
                    // Set inside the new thread because Process.setThreadPriority applies to the
                    // thread that calls it.
                    android.os.Process.setThreadPriority(priority);
                    runnable.run();
                }, threadName));
        // ThreadPoolExecutor rejects this call with IllegalArgumentException unless keepAliveMs is
        // above zero.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Runs the callable on the executor and passes its result (null when it throws) to the
     * callback on the caller's looper, or the main looper when the caller has none.
     */
    static <T> void execute(Executor executor, final Callable<T> callable, final Consumer<T> callback) {
        // The looper is taken on the calling thread, before the task moves to the worker.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                // A failure is passed on as null, so the callback cannot tell it from a callable
                // that returned null.
                result = null;
            }
            final T delivered = result;
            handler.post(() -> callback.accept(delivered));
        });
    }

    /**
     * Waits at most timeoutMs for the callable's result; a timeout is reported as an interrupt.
     */
    static <T> T submitAndWait(ExecutorService executor, Callable<T> callable, int timeoutMs) throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Whatever the callable threw arrives as the cause of this RuntimeException.
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            // The future is not cancelled here, so on timeout the callable may still run to its
            // end on the worker.
            throw new InterruptedException("timeout");
        }
    }
}
