/*
 * Shared singleton raw Comparator for sorting Scope objects. It casts both arguments to Scope, so
 * any other element type throws ClassCastException.
 */
package signin2;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * Orders Scope objects by their scope URI, case-sensitively.
 */
public final class ScopeComparator implements Comparator {
    public static final ScopeComparator INSTANCE = new ScopeComparator();

    private ScopeComparator() {}

    @Override
    public final int compare(Object first, Object second) {
        Scope firstScope = (Scope) first;
        Scope secondScope = (Scope) second;
        // String.compareTo orders by UTF-16 code units, so uppercase letters sort before lowercase
        // ones.
        return firstScope.getScopeUri().compareTo(secondScope.getScopeUri());
    }
}
