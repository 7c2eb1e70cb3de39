package com.syronix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Signature permission named after the application ID, so only apps signed with the same key
     * can hold it.
     */
    public static final String C2D_MESSAGE = "com.ridesystems.oneshuttle.permission.C2D_MESSAGE";
  }
}
