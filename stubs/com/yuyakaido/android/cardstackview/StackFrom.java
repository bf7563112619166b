// Stand-in for CardStackView's StackFrom (library not served here); written from its callers.
package com.yuyakaido.android.cardstackview;

/** The side on which the cards below the top one show: None keeps them right under it. */
public enum StackFrom {
    None, Top, Bottom
}
