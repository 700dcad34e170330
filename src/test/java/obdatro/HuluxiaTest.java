/*
 * Checks that huluxia.toast shows its fixed message as a long toast.
 */
package obdatro;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuluxiaTest {
	@Test
	public void showsItsFixedMessageAsALongToast() {
		huluxia.toast(RuntimeEnvironment.getApplication());
		// The expected text is compared character for character.
		assertEquals("未经红颜不懂情思惹人倦，不明未情只为半生有人陪。流年似水。", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
