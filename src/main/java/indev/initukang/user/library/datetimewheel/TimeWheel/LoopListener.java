package indev.initukang.user.library.datetimewheel.TimeWheel;

/**
 * Told the index of the entry a LoopView settles on after the user scrolls or taps it.
 */
public interface LoopListener {
    void onItemSelect(int item);
}
