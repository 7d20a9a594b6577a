/*
 * Holds one permission name as a string constant inside the nested permission class.
 */
package com.gm.xmj.mi;

public final class Manifest {
  public static final class permission {
    public static final String TT_PANGOLIN = "com.gm.xmj.mi.openadsdk.permission.TT_PANGOLIN";
  }
}
