/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package jp.co.pelnovia.oreda;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.pelnovia.oreda.permission.C2D_MESSAGE";
    }
}
