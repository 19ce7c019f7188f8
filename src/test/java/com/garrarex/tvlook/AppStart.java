/*
 * main runs the single test method through JUnitCore and exits with 0 or 1, so it can be started
 * from a plain java command. start builds IndexActivity and calls the base class's startedService
 * with null. It then drains the main looper, walks the decor view depth first printing each view's
 * class, resource name and text, and draws the tree into a bitmap saved as PNG.
 */
package com.garrarex.tvlook;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrarex.tvlook.ui.IndexActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the launcher under Robolectric against the stub server, with the service
 * it starts, prints its view tree and writes target/launcher.png. Not a test (surefire does not pick this name up).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StubServerTest {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		startedService(null);
		// Runs the work posted to the main looper so the screen shows what the service delivered
		// before it is printed and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// Uses the decor view's laid-out size. A zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compress throws. The target directory must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/launcher.png");
	}

	private static void print(View v, String indent) {
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String id = "";
		try {
			// Views with no id print without one. An id missing from the resources prints as its
			// number.
			id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (android.content.res.Resources.NotFoundException e) {
			id = " #" + v.getId();
		}
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		// Recurses into ViewGroups, adding two spaces of indent for each level.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
