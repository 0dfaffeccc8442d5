package com.norlarex;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.norlarex.start.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Base of the tests: the device stand-ins seeded, the app's data dir linked, and the static lists
 * and prefs that the app keeps per process dropped, so no test sees another's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.setUp();
		Device.seed();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> c : new Class<?>[] { ListHelper.class, PhoneHelper.class, DataMigration.class, VcContacts.class }) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.getType().isPrimitive()) continue;
				f.setAccessible(true);
				Object value = f.get(null);
				if (value instanceof Collection) ((Collection<?>) value).clear();
				else if (value instanceof Map) ((Map<?, ?>) value).clear();
				else if (!(value instanceof String)) f.set(null, null);
			}
		}
		VcContacts.filterType = "All Types";
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("prefs", 0);
	}
}
