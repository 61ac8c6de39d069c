package utils;

import androidx.recyclerview.widget.GridLayoutManager;

/** o2.EndlessScrollListener under the name SearchAllSeries imports. */
public abstract class EndlessScrollListener extends o2.EndlessScrollListener {
    public EndlessScrollListener(GridLayoutManager layoutManager) {
        super(layoutManager);
    }
}
