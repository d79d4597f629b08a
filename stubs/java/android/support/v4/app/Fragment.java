package android.support.v4.app;

/**
 * Stand-in for the old support-library Fragment (not served by any registry). Glide 3.8.0 names it
 * in an overload of Glide.with and as the base of its support fragment, so the class only has to
 * exist; the app never creates or passes one.
 */
public class Fragment
{
}
