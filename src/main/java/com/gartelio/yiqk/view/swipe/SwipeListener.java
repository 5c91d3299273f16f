package com.gartelio.yiqk.view.swipe;

/**
 * Callbacks across one item's swipe: start-open, open, start-close and close, plus per-drag
 * offsets and release velocity in pixels per second.
 */
public interface SwipeListener {
    void onStartOpen(ZSwipeItem ZSwipeItem);

    void onOpen(ZSwipeItem ZSwipeItem);

    void onStartClose(ZSwipeItem ZSwipeItem);

    void onClose(ZSwipeItem ZSwipeItem);

    /** 在拖动中回调。
     * 可用于自定义动画。
     * @param ZSwipeItem
     * @param leftOffset the related offset from left edge, can be nagative.
     * @param topOffset the related offset from top edge, can be nagative.
     * */
    void onUpdate(ZSwipeItem ZSwipeItem, int leftOffset, int topOffset);

    /** 用户手指释放时回调。
     * 可以用于实现物理动画。
     * @param ZSwipeItem
     * @param xvel the emergency of the user's action of release hand. (pixel / second)
     * @param yvel the emergency of the user's action of release hand. (pixel / second)
     * */
    void onHandRelease(ZSwipeItem ZSwipeItem, float xvel, float yvel);
}
