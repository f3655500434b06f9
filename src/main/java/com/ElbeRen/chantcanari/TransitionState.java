package com.ElbeRen.chantcanari;

/** The state of the shared-element transition from the dashboard. */
public final class TransitionState {
    /**
     * Static, so these values are shared by every activity until reassigned or the process ends.
     */
    public static boolean active;
    public static int position;

    private TransitionState() {
    }
}
