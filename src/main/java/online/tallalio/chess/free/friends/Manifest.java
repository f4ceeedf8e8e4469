/*
 * Holds the permission name string constant for cloud-to-device messages.
 */
package online.tallalio.chess.free.friends;

public final class Manifest {

public static final class permission {
public static final String C2D_MESSAGE="online.tallalio.chess.free.friends.permission.C2D_MESSAGE";
}
}
