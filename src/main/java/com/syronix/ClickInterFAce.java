package com.syronix;

/**
 * Callback that the notifications screen is given to report a tapped message row.
 */
public interface ClickInterFAce {
    void tabClick(int pos);
}
