package seltedor.seatech.customproject;

/**
 * Wrapper class for the manifest file.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission used for C2DM messaging.
     */
    public static final String C2D_MESSAGE = "seltedor.seatech.hades_fashionable.permission.C2D_MESSAGE";
  }
}
