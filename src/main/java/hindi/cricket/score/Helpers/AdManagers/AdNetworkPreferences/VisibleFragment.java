/*
 * Declares one no-argument, no-result hook for implementing classes.
 */
package hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences;

public interface VisibleFragment {
    void fragmentBecameVisible();
}
