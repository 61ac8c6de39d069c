package g2;

/** A click on the item at a position of an adapter's list. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
