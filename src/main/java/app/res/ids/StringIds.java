package app.res.ids;

/**
 * Holds a compiled resource id.
 */
public final class StringIds {
    
    /**
     * Fixed when the class loads and never changes.
     */
    public static final int stringId;

    static {
        stringId = 2131821262;
    }

}
