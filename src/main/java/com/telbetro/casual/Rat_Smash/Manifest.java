package com.telbetro.casual.Rat_Smash;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public final static class permission {
        /**
         * Generated from the permission declared in the manifest for GCM delivery.
         */
        public static final String C2D_MESSAGE = "com.telbetro.casual.Rat_Smash.permission.C2D_MESSAGE";
    }
}
