package photo.editor.collage.effect;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Progress indicator shown while an effect runs. The callers show and dismiss it themselves.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
	}
}
