/*
 * Bundles the success, cancel and failure task callbacks into one listener type.
 */
package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

interface CompletionListener<T> extends OnSuccessListener<T>,
        OnCanceledListener, OnFailureListener {
}
