package app.res;

/**
 * Defines app specific resource identifiers.
 */
public final class ResourceIds {
  /**
   * Resource identifier held as a fixed int constant, not looked up at run time.
   */
  public static final int resourceId = 2131755839;
}
