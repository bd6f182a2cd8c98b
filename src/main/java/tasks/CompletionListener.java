package tasks;

/**
 * One listener for all three ways a task can end.
 */
interface CompletionListener<T> extends OnSuccessListener<T>,
        OnCanceledListener, OnFailureListener {
}
