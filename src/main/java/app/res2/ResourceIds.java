/*
 * Exposes one integer resource identifier, assigned once in a static initializer.
 */
package app.res2;

public final class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2131165286;
    }
}
