/*
 * Holds the package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.landevel.SleepwalkersJourneyHD;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String C2D_MESSAGE = "com.landevel.SleepwalkersJourneyHD.permission.C2D_MESSAGE";
  }
}
