/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package hindi.cricket.score;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "hindi.cricket.score.permission.C2D_MESSAGE";
  }
}
