package app.res.ids;

/**
 * Holds a compiled resource id.
 */
public final class LayoutIds {
    
    /**
     * Fixed when the class loads and never changes.
     */
    public static final int layoutId;

    static {
        layoutId = 2130903272;
    }
}
