package hundred.app.cloudtvbox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Per-row view cache for FavoriteChannelAdapter.
 */
public class FavoriteViewHolder {
	final FavoriteChannelAdapter owner;
	private TextView numberView;
	private TextView nameView;
	private ImageView selectView;
	
	public FavoriteViewHolder(FavoriteChannelAdapter owner) {
		this.owner = owner;
	}

	public TextView getNumberView() {
		return numberView;
	}

	public void setNumberView(TextView numberView) {
		this.numberView = numberView;
	}

	public ImageView getSelectView() {
		return selectView;
	}

	public void setSelectView(ImageView selectView) {
		this.selectView = selectView;
	}

	public TextView getNameView() {
		return nameView;
	}

	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}
}
