package g2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A grid or card item of the adapters: its image and its title, looked up by the ids of the item's layout. */
public class PosterHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView title;

    public PosterHolder(View view, int imageId, int titleId) {
        super(view);
        image = view.findViewById(imageId);
        title = view.findViewById(titleId);
    }
}
