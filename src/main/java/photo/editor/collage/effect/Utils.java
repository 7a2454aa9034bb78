package photo.editor.collage.effect;

import android.util.Log;

public class Utils {

	/**
	 * Writes a message to the Android log under the app's tag.
	 */
	public static void MyLog(String msg) {
		Log.i("photoeditor", msg);
	}
}
