/*
 * Holds the number, name and select views of one inflated row for ChannelAdapter, which stores the
 * holder in the row's tag and reads the views back on each redraw instead of searching the layout
 * again.
 */
package hundred.app.cloudtvbox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ChannelViewHolder {
	final ChannelAdapter adapter;
	
	private TextView numberView;
	private TextView nameView;
	private ImageView selectView;
	
	public ChannelViewHolder(ChannelAdapter adapter) {
		this.adapter = adapter;
	}

	public TextView getNumberView() {
		return numberView;
	}

	public void setNumberView(TextView numberView) {
		this.numberView = numberView;
	}

	public TextView getNameView() {
		return nameView;
	}

	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}

	public ImageView getSelectView() {
		return selectView;
	}

	public void setSelectView(ImageView selectView) {
		this.selectView = selectView;
	}	
}
