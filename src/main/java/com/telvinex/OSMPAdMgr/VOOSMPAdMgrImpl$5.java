package com.telvinex.OSMPAdMgr;

/**
 * Holds no fields or methods.
 */
public class VOOSMPAdMgrImpl$5
{
}
