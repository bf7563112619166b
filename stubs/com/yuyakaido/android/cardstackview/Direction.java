// Stand-in for CardStackView's Direction (library not served here); written from its callers.
package com.yuyakaido.android.cardstackview;

import java.util.Arrays;
import java.util.List;

public enum Direction {
    Left, Right, Top, Bottom;

    /** Every direction may swipe. */
    public static final List<Direction> FREEDOM = Arrays.asList(Left, Right, Top, Bottom);
}
