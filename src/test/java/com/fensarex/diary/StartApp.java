package com.fensarex.diary;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fensarex.diary.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app's launcher screen in its host and writes a picture of it to target/screens/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void startsMainActivityAndWritesItsPicture() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestUtil.idle();
		File file = TestUtil.screenshot(activity.getWindow().getDecorView(), "main");
		System.out.println("Screen of MainActivity written to " + file.getAbsolutePath());
		assertTrue(file.length() > 0);
	}
}
