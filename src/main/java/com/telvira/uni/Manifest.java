package com.telvira.uni;

public final class Manifest {
    /**
     * Permission name constants. FLASHLIGHT holds the platform's flashlight permission string.
     */
    public static final class permission {
        /**
         * Allows access to the flashlight
         */
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
