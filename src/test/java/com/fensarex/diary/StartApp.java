package com.fensarex.diary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fensarex.diary.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Starts the app's launcher screen in its host and writes a picture of it to target/screens/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void startsMainActivityAndWritesItsPicture() throws Exception {
		// The user grants what the app asks for at its first start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The answers of the download server, when it runs, come in meanwhile.
		Thread.sleep(3000);
		TestUtil.idle();
		File file = TestUtil.screenshot(activity.getWindow().getDecorView(), "main");
		System.out.println("Screen of MainActivity written to " + file.getAbsolutePath());
		assertTrue(file.length() > 0);
	}
}
