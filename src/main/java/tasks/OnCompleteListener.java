/*
 * Callback that receives a task once it has completed.
 */
package tasks;

import com.google.android.gms.tasks.Task;

public interface OnCompleteListener<TResult> {
    public abstract void onComplete(Task<TResult> task);
}
