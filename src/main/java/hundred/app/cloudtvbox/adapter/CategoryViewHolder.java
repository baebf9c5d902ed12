/*
 * Keeps the number, name and select views found once when a row is inflated;
 * CategoryChannelAdapter stores it in the row's tag and reads the number and name views back on
 * each redraw.
 */
package hundred.app.cloudtvbox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class CategoryViewHolder {
	final CategoryChannelAdapter owner;
	private TextView numberView;
	private TextView nameView;
	private ImageView selectView;
	
	public CategoryViewHolder(CategoryChannelAdapter owner) {
		this.owner = owner;
	}

	public TextView getNumberView() {
		return numberView;
	}

	public void setNumberView(TextView numberView) {
		this.numberView = numberView;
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
