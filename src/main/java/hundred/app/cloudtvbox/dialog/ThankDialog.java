/*
 * Shows a dialog built from the messagedialog layout, sizes its views with
 * GlobalApplication.scaleSize and attaches an optional close handler to its button. Views are
 * looked up and bound only in onCreate, so setCloseListener must be called before the dialog is
 * first shown.
 */
package hundred.app.cloudtvbox.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.util.GlobalApplication;

public class ThankDialog extends AlertDialog {

	private Context context;

	private RelativeLayout fullLayout;

	private TextView thankText;

	private TextView feedbackText;

	private Button closeButton;

	private TextView autoCloseText;
	
	private View.OnClickListener closeListener;

	public ThankDialog(Context context) {
		super(context);
		this.context = context;
	}

	private void initViews() {
		// Clearing these flags lets the dialog window take focus and key input.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		fullLayout = findViewById(R.id.full_layout);
		thankText = findViewById(R.id.txt_thank);
		feedbackText = findViewById(R.id.txt_thankfeedback);
		closeButton = findViewById(R.id.btn_close);
		autoCloseText = findViewById(R.id.txt_autoclose);
		// Each call passes one view with its design width and height, in that order.
		GlobalApplication.scaleSize(fullLayout, 650, 300);
		GlobalApplication.scaleSize(thankText, 650, 60);
		GlobalApplication.scaleSize(feedbackText, 650, 60);
		GlobalApplication.scaleSize(closeButton, 100, 60);
		GlobalApplication.scaleSize(autoCloseText, 200, 60);
	}

	private void bindListeners() {
		// A listener set after onCreate is never attached, and with no listener the button has no
		// click handler.
		if (closeListener != null)
			closeButton.setOnClickListener(closeListener);
	}

	public void setCloseListener(View.OnClickListener listener) {
		this.closeListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedialog);
		initViews();
		bindListeners();
		setCancelable(true);
	}

}
