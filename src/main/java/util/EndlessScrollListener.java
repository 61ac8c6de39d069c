package util;

import androidx.recyclerview.widget.GridLayoutManager;

/** o2.EndlessScrollListener under the name SearchAllMovie and RelatedAllMovie import. */
public abstract class EndlessScrollListener extends o2.EndlessScrollListener {
    public EndlessScrollListener(GridLayoutManager layoutManager) {
        super(layoutManager);
    }
}
