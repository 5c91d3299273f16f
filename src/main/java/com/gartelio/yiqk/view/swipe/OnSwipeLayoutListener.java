/*
 * Callback interface with one method that receives the ZSwipeItem being laid out.
 */
package com.gartelio.yiqk.view.swipe;

public interface OnSwipeLayoutListener {
    void onLayout(ZSwipeItem ZSwipeItem);
}
