package com.lannebex.vdc;

/**
 * Build values of the monitoring agent, read by MonitorUtils for the agent version it reports.
 */
public final class BuildConfig {
    /** The build number a Jenkins build writes here; a local build has none. */
    public static final String JENKINS_BUILD_VERSION = "0";
}
