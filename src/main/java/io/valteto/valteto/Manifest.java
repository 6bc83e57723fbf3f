/*
 * A string constant naming this package's C2D_MESSAGE permission.
 */
package io.valteto.valteto;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "io.valteto.valteto.permission.C2D_MESSAGE";
    }
}
