/*
 * Declares one public int constant, _all, set to 0.
 */
package hindi.cricket.score;

public class BR {
  public static final int _all = 0;
}
