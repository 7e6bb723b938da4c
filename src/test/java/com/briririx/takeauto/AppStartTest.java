/*
 * Drives the real start path under Robolectric. It resolves the launcher intent, runs
 * SplashActivity until it starts another screen, launches that screen, prints its visible texts
 * and renders its window into a PNG file.
 */
package com.briririx.takeauto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.app.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the launcher (SplashActivity) asks for the version and, with no stored login, opens LoginActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

	@Test
	public void startReachesLoginScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.briririx.takeauto");
		// Confirms the manifest's launcher entry is SplashActivity before driving it.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// nextStarted idles the main looper until the splash screen has started something, since
		// answers from the server come back on other threads.
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		Activity login = launch(next);
		View root = login.getWindow().getDecorView();
		System.out.println("Screen reached: " + login.getClass().getSimpleName() + "\n" + texts(root));
		// Measured and laid out by hand at 720 by 1280, since nothing else sizes the window here
		// and the views would otherwise draw at zero size.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		// The NATIVE graphics mode on the class is what makes this draw produce real pixels.
		root.draw(new Canvas(bitmap));
		// Written relative to the test run's working directory.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
