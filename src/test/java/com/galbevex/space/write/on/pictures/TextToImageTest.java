/*
 * Robolectric tests that run the app's launcher activity and drive it only through its views,
 * dialogs, popups and public members. The helper start() builds a fresh activity from the
 * manifest's launch intent and drains the main looper. Other helpers set the network state, click,
 * touch and fill dialogs before each check. Activities started one after another in a test share
 * the application, so its preferences carry state between them. Globle.tmptextbitmap is read after
 * the check button. The nested Pictures provider gives getPath a fake media store to query.
 */
package com.galbevex.space.write.on.pictures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextToImageTest {

	/** Starts the app as Android does: the activity that the manifest's launcher intent names. */
	static TextToImage start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Class.forName loads the activity the manifest names, and asSubclass throws
		// ClassCastException if it is not an Activity; the cast below also fails unless that
		// activity is TextToImage.
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		TextToImage started = (TextToImage) Robolectric.buildActivity(activity, launch).setup().get();
		// Idling runs work the activity posted during setup, such as showing its startup dialog,
		// so callers can assert on it at once.
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	/**
	 * A null type clears the active network, which the app must treat as offline; any other type
	 * installs a connected network of that ConnectivityManager type.
	 */
	static void setNetwork(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Relies on the banner being added as the last child of mainLayout; any other last child reads
	 * as no banner.
	 */
	static boolean banner(TextToImage a) {
		ViewGroup main = a.findViewById(R.id.mainLayout);
		return main.getChildAt(main.getChildCount() - 1) instanceof AdView;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click lets posted work, such as a dialog or popup opening, finish
		// before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0; dispatchTouchEvent sends the
		// event through the view's listeners and its onTouchEvent.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void startsWithTextShadowButtonsDialogAndBannerOnline() throws Exception {
		TextToImage a = start();
		TextView text = a.findViewById(R.id.toptext);
		assertEquals("My Name", text.getText().toString());
		assertEquals(Color.RED, text.getShadowColor());
		assertEquals(6f, text.getShadowRadius(), 0f);
		assertEquals(-5f, text.getShadowDx(), 0f);
		assertEquals(5f, text.getShadowDy(), 0f);
		for (int id : new int[] { R.id.tt, R.id.dialog, R.id.edit, R.id.check }) {
			assertTrue(a.findViewById(id).isShown());
		}
		// The startup dialog is the newest alert dialog, so it must be showing straight after
		// start().
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(banner(a));
	}

	@Test
	public void startsWithoutBannerOffline() throws Exception {
		// Clearing the network before start() matters because the banner is decided while the
		// activity starts.
		setNetwork(null);
		assertFalse(banner(start()));
	}

	/** Types words into the latest text dialog and taps OK. */
	static void enter(String words) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) shadowOf(d).getView();
		// Checking the hint makes sure the dialog found is the text dialog and not some other
		// alert.
		assertEquals("Enter Text", edit.getHint().toString());
		edit.setText(words);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textDialogSetsAndKeepsWordsAndRefusesNothing() throws Exception {
		TextView text = start().findViewById(R.id.toptext);
		enter("Hello");
		assertEquals("Hello", text.getText().toString());
		// A second activity in the same application must read the words back, which proves they
		// were stored and not only set on the view.
		TextToImage next = start();
		text = next.findViewById(R.id.toptext);
		assertEquals("Hello", text.getText().toString());

		click(next, R.id.dialog);
		// OK on empty input must show the toast and leave the previous words unchanged.
		enter("");
		assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
		assertEquals("Hello", text.getText().toString());
	}

	@Test
	public void fontPopupShowsEachFontAndSetsIt() throws Exception {
		TextToImage a = start();
		click(a, R.id.tt);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		int[] ids = { R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6, R.id.t7, R.id.t8 };
		// The fonts are compared with assertSame, so the popup and the text must use the very
		// Typeface objects the activity holds.
		Typeface[] fonts = { a.tt1, a.tt2, a.tt3, a.tt4, a.tt5, a.tt6, a.tt7, a.tt8 };
		for (int i = 0; i < ids.length; i++) {
			assertSame(fonts[i], ((TextView) popup.getContentView().findViewById(ids[i])).getTypeface());
		}
		TextView text = a.findViewById(R.id.toptext);
		popup.getContentView().findViewById(R.id.t3).performClick();
		assertSame(a.tt3, text.getTypeface());
		popup.getContentView().findViewById(R.id.t8).performClick();
		assertSame(a.tt8, text.getTypeface());
	}

	/** Drags on the wheel of the picker that the latest dialog holds; gives the picked colour. */
	static int dragOnPicker() {
		// Idling lets the colour dialog show and lay out, so the picker has a width to aim at.
		shadowOf(Looper.getMainLooper()).idle();
		ColorPicker picker = (ColorPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// c is half the width, and it is used for both axes, so the picker is taken to be square.
		// For a width of 400, c is 200: the drag goes from (386, 200) to (200, 386), each point 14
		// px inside an edge on a centre line.
		float c = picker.getWidth() / 2f;
		touch(picker, MotionEvent.ACTION_DOWN, 2 * c - 14, c);
		touch(picker, MotionEvent.ACTION_MOVE, c, 2 * c - 14);
		return picker.getColor();
	}

	@Test
	public void colourPopupSetsTextColourShadowColourAndRadius() throws Exception {
		TextToImage a = start();
		TextView text = a.findViewById(R.id.toptext);
		click(a, R.id.edit);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();

		content.findViewById(R.id.textcolor).performClick();
		int picked = dragOnPicker();
		// The pick must differ from red so the next asserts can tell the text colour apart from
		// the unchanged red shadow.
		assertNotEquals(Color.RED, picked);
		assertEquals(picked, text.getCurrentTextColor());
		assertEquals(Color.RED, text.getShadowColor());

		content.findViewById(R.id.boordercolor).performClick();
		((SeekBar) content.findViewById(R.id.seekBar1)).setProgress(20);
		picked = dragOnPicker();
		assertEquals(picked, text.getShadowColor());
		assertEquals(6f, text.getShadowRadius(), 0f);

		((SeekBar) content.findViewById(R.id.seekBar1)).setProgress(12);
		assertEquals(12f, text.getShadowRadius(), 0f);
		assertEquals(picked, text.getShadowColor());

		click(a, R.id.edit);
		// A second tap on the edit button must close the popup it opened.
		assertFalse(popup.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void checkSavesTransparentFrameAndFinishes() throws Exception {
		TextToImage a = start();
		View frame = a.findViewById(R.id.topfrm);
		click(a, R.id.check);
		Bitmap saved = Globle.tmptextbitmap;
		assertEquals(frame.getWidth(), saved.getWidth());
		assertEquals(frame.getHeight(), saved.getHeight());
		// A transparent corner shows the frame is saved with no background fill.
		assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
		int[] pixels = new int[saved.getWidth() * saved.getHeight()];
		saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
		int drawn = 0;
		for (int p : pixels) {
			drawn += Color.alpha(p) == 255 ? 1 : 0;
		}
		// More than 100 fully opaque pixels shows the text itself was drawn into the frame.
		assertTrue(drawn > 100);
		assertEquals("Set Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropDialogMovesRotatesAndSavesTheFrame() throws Exception {
		TextToImage a = start();
		// A 120 by 60 all-blue picture is set straight on the activity before showDial, so the
		// dialog shows known content.
		Bitmap picture = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
		new Canvas(picture).drawColor(Color.BLUE);
		a.bitmap = picture;
		a.showDial();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		TouchImageView image = d.findViewById(R.id.imgCrop);
		int[] moves = { 0 };
		image.setOnTouchImageViewListener(() -> moves[0]++);
		touch(image, MotionEvent.ACTION_DOWN, 10, 10);
		// Down at (10, 10) stores the start point, and the move to (40, 30) translates the
		// identity matrix by (30, 20). One finger never scales, so exactly one onMove is heard.
		touch(image, MotionEvent.ACTION_MOVE, 40, 30);
		assertEquals(1, moves[0]);
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		assertEquals(30f, m[Matrix.MTRANS_X], 0f);
		assertEquals(20f, m[Matrix.MTRANS_Y], 0f);

		d.findViewById(R.id.crop_img_rotate).performClick();
		// Rotating swaps the picture's width and height, 120 by 60 becoming 60 by 120.
		assertEquals(60, a.bitmap.getWidth());
		assertEquals(120, a.bitmap.getHeight());

		View frame = d.findViewById(R.id.relImgCrop);
		d.findViewById(R.id.crop_img_save).performClick();
		assertFalse(d.isShowing());
		Bitmap background = ((BitmapDrawable) ((TextView) a.findViewById(R.id.toptext)).getBackground())
				.getBitmap();
		assertEquals(frame.getWidth(), background.getWidth());
		assertEquals(frame.getHeight(), background.getHeight());
		// The saved picture is kept as Base64 PNG text in the clock_position preferences, the form
		// Globle.BitMapToString produces.
		byte[] png = Base64.decode(a.getSharedPreferences("clock_position", 0)
				.getString("textviewphoto", null), Base64.DEFAULT);
		Bitmap kept = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(frame.getWidth(), kept.getWidth());
		assertEquals(frame.getHeight(), kept.getHeight());
		// Pixel (40, 30) of the kept frame must be blue, so the picture, not only its size, was
		// saved.
		assertEquals(Color.BLUE, kept.getPixel(40, 30));
	}

	@Test
	public void onlineOnlyForConnectedWifiOrMobile() {
		Context app = RuntimeEnvironment.getApplication();
		networkstatus status = networkstatus.getInstance(app);
		setNetwork(null);
		// With no active network the app must be offline.
		assertFalse(status.isOnline(app));
		setNetwork(ConnectivityManager.TYPE_ETHERNET);
		// Ethernet counts as offline even while connected; only Wi-Fi and mobile count as online.
		assertFalse(status.isOnline(app));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertTrue(status.isOnline(app));
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertTrue(status.isOnline(app));
		setNetwork(null);
		// Going back to no network reads false again, so each call checks the current network
		// rather than keeping an earlier answer.
		assertFalse(status.isOnline(app));
	}

	/** A picture store whose one column, DATA, holds a path made from the asked URI. */
	public static class Pictures extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Selection and order are ignored, and the one row fills the projection. MatrixCursor
			// throws IllegalArgumentException unless the projection has exactly one column. For
			// images/7 the value is /sdcard/DCIM/7.jpg.
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picturePathIsTheDataColumnOrNull() throws Exception {
		Robolectric.setupContentProvider(Pictures.class, "pictures");
		TextToImage a = start();
		Uri picture = Uri.parse("content://pictures/images/7");
		assertEquals("/sdcard/DCIM/7.jpg", a.getPath(picture));
		assertEquals("/sdcard/DCIM/7.jpg", a.getRealPathFromURI(picture));
		// No provider serves the authority nothing, so getPath must give null rather than throw.
		assertNull(a.getPath(Uri.parse("content://nothing/images/7")));
	}
}
