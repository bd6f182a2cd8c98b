/*
 * Lets a thread wait for a task to end: success, failure and cancellation each release a one-count
 * latch, and await blocks until that happens or the timeout passes.
 */
package tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class BlockingCompletionListener implements CompletionListener {
    private final CountDownLatch latch;

    BlockingCompletionListener(CompletionOwner owner) {
        super();
        this.latch = new CountDownLatch(1);
    }

    @Override
    public final void onCanceled() {
        this.latch.countDown();
    }

    @Override
    public final void onFailure(Exception e) {
        this.latch.countDown();
    }

    @Override
    public final void onSuccess(Object result) {
        this.latch.countDown();
    }

    /**
     * Returns false if the timeout passes before any callback.
     */
    public final boolean await(long timeout, TimeUnit unit)
            throws InterruptedException {
        return this.latch.await(timeout, unit);
    }
}
