/*
 * Fixes this build's edition as one of two Type values: premium.
 */
package seltedor.seatech.customproject;

public class Constants {
    public static final Type TYPE = Type.SELTEDOR_PREMIUM;

    public enum Type {
        SELTEDOR_PRIVATE,
        SELTEDOR_PREMIUM
    }
}
