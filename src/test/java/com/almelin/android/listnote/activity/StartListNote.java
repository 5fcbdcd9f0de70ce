/*
 * Resolves the launcher activity through the package manager and runs it through Robolectric's
 * create, start and resume steps. It then forces a fixed 480 by 800 measure and layout on the
 * window before rendering it into a bitmap. The note list is read back through its adapter, so the
 * printed rows come from the list's data, not from the drawn pixels.
 */
package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.almelin.android.listnote.NoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity, with the manifest's
 * Application. Draws the screen to target/listnote.png and prints the notes the list shows.
 * Run with: mvn -B test -Dtest=StartListNote
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartListNote {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if the manifest declares no launcher activity; with several, the first
		// match is used.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo;
		Class<? extends Activity> main = Class.forName(info.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

		View screen = activity.getWindow().getDecorView();
		// Fixing the size here makes the PNG 480 by 800; measure must come before layout, and
		// layout before draw.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/listnote.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		ListView list = activity.findViewById(com.almelin.android.listnotefree.R.id.noteList);
		System.out.println(info.name + " started; " + list.getCount() + " notes shown:");
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a new row each time; the cast fails if
			// the adapter returns any other view type.
			NoteView row = (NoteView) list.getAdapter().getView(i, null, list);
			System.out.println("  " + row.getNote());
		}
		System.out.println("screen drawn to target/listnote.png");
	}
}
