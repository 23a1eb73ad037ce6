/*
 * Holds one process-wide flag, true until changed through the static setter.
 */
package com.lannebex.vdc;

public final class DynamicConfiguration {

    public static Boolean legacyVrtServerFlag = true;

    public static void setLegacyVrtServerFlag(boolean flag)
    {
        legacyVrtServerFlag = flag;
    }
}
