package com.gartelio.yiqk.view.swipe;

/**
 * Two ways to reveal hidden content; each constant's note describes its look.
 */
public enum ShowMode {
    /** show like a curtain*/
    LayDown,

    /** like reveal*/
    PullOut;
}
