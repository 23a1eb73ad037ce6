package com.lannebex.vdc;

/**
 * Three 16-byte arrays; being public static final, the references are fixed but their contents can
 * still be changed by any caller.
 */
public class KDA {
    public static final byte firstKey[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte secondKey[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte thirdKey[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
}
