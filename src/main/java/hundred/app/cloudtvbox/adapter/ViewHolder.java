/*
 * Caches the title, subtitle and icon views of one ProgramAdapter list row, so a recycled row's
 * views are looked up once and then read back through the getters.
 */
package hundred.app.cloudtvbox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ProgramAdapter的ViewHolder，ListView的item的view view holder design pattern
 * 
 */
class ViewHolder {
	ViewHolder(ProgramAdapter programAdapter) {
		this.owner = programAdapter;
	}

	private TextView titleView;

	private ImageView iconView;

	private TextView subtitleView;

	/**
	 * Adapter that created this holder; it is set only in the constructor and never changes.
	 */
	final ProgramAdapter owner;

	public TextView getTitleView() {
		return titleView;
	}

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public TextView getSubtitleView() {
		return subtitleView;
	}

	public void setSubtitleView(TextView subtitleView) {
		this.subtitleView = subtitleView;
	}

	public ImageView getIconView() {
		return iconView;
	}
}
