package com.norlarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.Data;

import com.norlarex.start.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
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

	/** Gives this contact a photo in the stand-in contacts provider. */
	protected void photo(int contactId) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put(Data.CONTACT_ID, contactId);
		photo.put(Data.MIMETYPE, "vnd.android.cursor.item/photo");
		photo.put("data15", png.toByteArray());
		app.getContentResolver().insert(Data.CONTENT_URI, photo);
	}

	/** Waits (bounded) until the photo tasks that this adapter started have drawn their results. */
	protected static void awaitPhotoTasks(Object adapter) throws InterruptedException {
		List<?> pending = ReflectionHelpers.getField(adapter, "pendingTasks");
		for (int i = 0; i < 100 && !pending.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pending.isEmpty());
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("prefs", 0);
	}
}
