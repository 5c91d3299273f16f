/*
 * Two constants, Single and Multiple, with no fields or behavior.
 */
package com.gartelio.yiqk.view.swipe;

public enum Mode {
    Single,
    Multiple;
}
