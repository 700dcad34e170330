/*
 * Shows a fixed Chinese text message as a long toast.
 */
package obdatro;

import android.content.Context;
import android.widget.Toast;

public class huluxia {
	public static void toast(Context context) {
		Toast toast =Toast.makeText(context, "未经红颜不懂情思惹人倦，不明未情只为半生有人陪。流年似水。", Toast.LENGTH_LONG);
		toast.show();
	}
}
