/*
 * Lists the four view edges as constants: left, right, top and bottom.
 */
package com.gartelio.yiqk.view.swipe;

public enum DragEdge {
    Left,
    Right,
    Top,
    Bottom;
}
