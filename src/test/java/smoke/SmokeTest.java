/*
 * Builds a bare Activity through its lifecycle under Robolectric. It then resolves the app's name
 * string and an AppCompat drawable, so the app's resources and the AppCompat library's resources
 * both load in tests.
 */
package smoke;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void starts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("E-Bike", a.getString(com.privalio.R.string.app_name));
        assertNotNull(a.getResources().getDrawable(androidx.appcompat.R.drawable.abc_ic_ab_back_material, a.getTheme()));
    }
}
