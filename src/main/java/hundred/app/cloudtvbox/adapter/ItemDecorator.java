package hundred.app.cloudtvbox.adapter;

import android.widget.BaseAdapter;

/**
 * Lets the owner of a FavoriteChannelAdapter decide per row whether and how the select icon is
 * drawn.
 */
public interface ItemDecorator {
	public boolean shouldDecorate(BaseAdapter adapter, int position);
	public void decorate(BaseAdapter adapter, int position, FavoriteViewHolder holder);
}
