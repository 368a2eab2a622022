/*
 * Test-run tool that loads the topic named by the topic_id system property and opens it in the
 * mode property, which defaults to 3. It prints the current page as plain text. Web views give
 * their HTML with tags stripped, text views give their text in brackets, and groups are walked
 * child by child. If a Start button exists it taps it, runs the main looper and prints again.
 */
package com.meldenor.a.v5.activities;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldenor.a.v5.activities.TopicActivity;
import com.meldenor.a.viewer.R;

import org.junit.Test;

/**
 * Starts the app on the content of stubs/content/ and prints what the screen shows:
 *   mvn -B -q test -Dtest=StartApp -Dtopic_id=solar-system -Dmode=3
 * It is not part of the test run.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start(){
		// There is no default; the topic must be given with -Dtopic_id.
		String topicId = System.getProperty("topic_id");
		load(topicId);
		// A mode that is not a whole number throws NumberFormatException here.
		TopicActivity activity = open(topicId, Integer.parseInt(System.getProperty("mode", "3")));
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.topicActivityViewFlipper);
		print(activity, flipper);
		// findViewById on the flipper searches all its pages, not only the shown one, so this
		// finds Start whenever the start page exists.
		View start = flipper.findViewById(R.id.topicStartButton);
		if (start != null) {
			System.out.println("-- tap Start --");
			start.performClick();
			// Runs the tasks posted by the tap without moving the looper clock.
			shadowOf(getMainLooper()).idle();
			print(activity, flipper);
		}
	}

	private static void print(TopicActivity activity, ViewFlipper flipper){
		// A finished activity is checked first, since its flipper may still hold the last page.
		if (activity.isFinishing())
			System.out.println("(the topic has ended)");
		else if (flipper.getCurrentView() != null)
			print(flipper.getCurrentView());
	}

	private static void print(View view){
		// Tags become spaces and runs of whitespace collapse: "<p>Hi</p><p>you</p>" gives " Hi
		// you ", then "Hi you" after trim.
		if (view instanceof WebView)
			System.out.println(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		else if (view instanceof TextView)
			System.out.println("[" + ((TextView) view).getText() + "]");
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
