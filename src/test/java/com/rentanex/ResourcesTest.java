package com.rentanex;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rentanex.activity.DataBinderMapperImpl;
import com.rentanex.activity.R;
import com.rentanex.activity.databinding.DialogKeyboardBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/** Each of the app's layouts inflates in the app's theme: a resource or theme attribute it names that is missing fails here. */
	@Test
	public void everyLayoutInflates() {
		Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(themed);
		String failed = "";
		for (String file : new File("src/main/res/layout").list()) {
			String name = file.replace(".xml", "");
			try {
				inflater.inflate(themed.getResources().getIdentifier(name, "layout", themed.getPackageName()), new FrameLayout(themed), false);
			} catch (RuntimeException e) {
				failed += name + ": " + e + "\n";
			}
		}
		assertEquals("", failed);
	}

	/** The data-binding mapper binds the inflated dialog_keyboard by its root's tag and refuses a view with another tag. */
	@Test
	public void dataBinderMapperBindsTheKeyboardDialogByItsTag() {
		DataBinderMapperImpl mapper = new DataBinderMapperImpl();
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_keyboard, null);
		assertEquals(R.layout.dialog_keyboard, mapper.getLayoutId((String) view.getTag()));
		assertTrue(mapper.getDataBinder(null, view, R.layout.dialog_keyboard) instanceof DialogKeyboardBindingImpl);
		assertNull(mapper.getDataBinder(null, view, R.layout.s3_setting));
		view.setTag("layout/s3_setting_0");
		try {
			mapper.getDataBinder(null, view, R.layout.dialog_keyboard);
			fail();
		} catch (IllegalArgumentException refused) {
		}
	}
}
