/*
 * Makes o2.EndlessScrollListener available under this package name; it stays abstract, so callers
 * subclass it as they would the parent.
 */
package com.dornelor.pro.util;

import androidx.recyclerview.widget.GridLayoutManager;

/** o2.EndlessScrollListener under the name RelatedAllChannel imports. */
public abstract class EndlessScrollListener extends o2.EndlessScrollListener {
    public EndlessScrollListener(GridLayoutManager layoutManager) {
        super(layoutManager);
    }
}
