package com.meldenor.a.v5.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.meldenor.a.v5.MyApp;
import com.meldenor.a.v5.pojo.GeneralTask;
import com.meldenor.a.v5.pojo.Topic;
import com.meldenor.a.viewer.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base of the app's activities: flipper transitions, swipes, dialogs, sharing and the background
 * thread on which saves run.
 */
public class MeldenorV5Activity extends Activity {
	protected LayoutInflater inflater;
	protected GestureDetector gestureDetector;
	protected View.OnTouchListener gestureListener;
	protected String adMobPublisherId;
	private ExecutorService priorityExecutor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		adMobPublisherId = getString(R.string.adMobPublisherId);
		// A single thread runs submitted tasks one at a time, in the order they were submitted.
		priorityExecutor = Executors.newSingleThreadExecutor();
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The first event can be null when the detector did not see the down; no swipe is
				// reported then.
				if (e1 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// The larger movement wins: dx -120, dy 30 gives "L". A tie, such as 50 and 50,
				// counts as vertical.
				if (Math.abs(dx) > Math.abs(dy))
					return swipeTo(dx < 0 ? "L" : "R");
				return swipeTo(dy < 0 ? "U" : "D");
			}});
		gestureListener = new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}};
	}

	@Override
	protected void onDestroy() {
		// Tasks already queued still run, but a submitPriority after this is rejected by the
		// executor.
		priorityExecutor.shutdown();
		super.onDestroy();
	}

	protected MyApp myapp(){
		return (MyApp) getApplication();
	}

	/**
	 * Swipes: "L", "R", "U" or "D". Answers whether the swipe was used; none is here.
	 */
	protected boolean swipeTo(String direction){
		return false;
	}

	protected void setFlipToLeft(ViewFlipper flipper){
		setFlip(flipper, R.anim.flip_in_from_right, R.anim.flip_out_to_left);
	}

	protected void setFlipToTop(ViewFlipper flipper){
		setFlip(flipper, R.anim.flip_in_from_bottom, R.anim.flip_out_to_top);
	}

	protected void setGrowFromMiddle(ViewFlipper flipper){
		setFlip(flipper, R.anim.grow_from_middle, android.R.anim.fade_out);
	}

	private void setFlip(ViewFlipper flipper, int in, int out){
		flipper.setInAnimation(this, in);
		flipper.setOutAnimation(this, out);
	}

	/**
	 * Removes the oldest children, so that only keep stay behind the one shown.
	 */
	protected void cleanUpFlipper(ViewFlipper flipper, int keep){
		View shown = flipper.getCurrentView();
		// Each removal drops the shown view one place. With shown at 5 and keep 2, three children
		// go and shown ends at 2.
		while (flipper.indexOfChild(shown) > keep) {
			flipper.removeViewAt(0);
		}
		// Points the displayed index back at the view that was shown, since the removals before it
		// moved it.
		flipper.setDisplayedChild(flipper.indexOfChild(shown));
	}

	/**
	 * Runs the task on this activity's background thread, after those submitted before it.
	 */
	protected Future<Object> submitPriority(final GeneralTask task){
		// The Future carries run's value; an exception from run only comes out of Future.get.
		return priorityExecutor.submit(new Callable<Object>(){
			public Object call() {
				return task.run();
			}});
	}

	/**
	 * Nothing here pays, so a topic that requires payment does not start.
	 */
	protected boolean requiresPayment(Topic t){
		return t.getRequiresPayment();
	}

	protected void show2WayDialog(String title, String yesText, String noText,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener){
		// A null listener still closes the dialog when its button is tapped.
		new AlertDialog.Builder(this).setTitle(title).setPositiveButton(yesText, yesListener)
				.setNegativeButton(noText, noListener).show();
	}

	protected void share(Bundle b){
		// The Bundle keys end in a colon; a key that is absent gives a null subject or body.
		startActivity(Intent.createChooser(sendIntent("text/plain", b.getString("msgSubject:"), b.getString("msgBody:")), getString(R.string.share)));
	}

	protected void sendEmail(String address, String subject, String body){
		// This type narrows the chooser to mail apps; EXTRA_EMAIL has to be a String array.
		Intent email = sendIntent("message/rfc822", subject, body);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
		startActivity(Intent.createChooser(email, getString(R.string.sendEmail)));
	}

	private Intent sendIntent(String type, String subject, String body){
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType(type);
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, body);
		return send;
	}

	/**
	 * A dialog of the given layout with a button for each option string; a tap closes it and hands
	 * the option to meldenorDialogReturnedValue.
	 */
	protected void showMeldenorDialog(int layout, String title, String message, int[] options){
		View dialogView = inflater.inflate(layout, null);
		// The layout must contain meldenorDialogOptions.
		LinearLayout optionsLayout = (LinearLayout) dialogView.findViewById(R.id.meldenorDialogOptions);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setView(dialogView).create();
		for (final int option : options) {
			Button button = new Button(this);
			// Each option is a string resource id: it gives the button's text and is handed back
			// unchanged.
			button.setText(option);
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Dismissed first, so the callback may open another dialog.
					dialog.dismiss();
					meldenorDialogReturnedValue(option);
				}});
			optionsLayout.addView(button);
		}
		dialog.show();
	}

	protected void meldenorDialogReturnedValue(int option){
		// no options here; activities that show a dialog act on theirs
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that is not handled falls through to the default, which finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && backButtonHandled(event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Answers whether the back key was used; it is not here.
	 */
	protected boolean backButtonHandled(KeyEvent event){
		return false;
	}
}
