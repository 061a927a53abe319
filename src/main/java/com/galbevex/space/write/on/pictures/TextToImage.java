/*
 * Lets the user style one TextView's text, font, colour and shadow, then hands a snapshot of the
 * framed result back through Globle.tmptextbitmap. onCreate restores the last entered text from
 * the "clock_position" preferences and opens the text-entry dialog at once. It also loads eight
 * asset typefaces and wires four buttons to onClick. onClick routes each press to the font popup,
 * the text dialog, the colour/shadow popup, or the capture step. Picked colours arrive in
 * onColorChanged, where the textcolor_shadowcolor flag, set by whichever popup button opened the
 * picker, decides their target. setting_popup is a shared open/closed toggle for both popups, and
 * loadAds runs after dialogs, seek-bar release, back and restart.
 */
package com.galbevex.space.write.on.pictures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@SuppressLint("ClickableViewAccessibility")
public class TextToImage extends Activity implements View.OnClickListener,
		ColorPicker.OnColorChangedListener {
	/**
	 * tt also anchors both popups, which drop down 50 pixels right of and below it.
	 */
	Button tt, dialog, edit, check;
	private static final int CAMERA_PIC_REQUEST = 2500;
	/**
	 * Loaded once in onCreate and shared by the font popup's preview labels and the styled text.
	 */
	Typeface tt1, tt2, tt3, tt4, tt5, tt6, tt7, tt8;
	/**
	 * The styled text view that every listener, dialog and popup writes to; onCreate reassigns it.
	 */
	static TextView item;
	/**
	 * False sends picker colours to the text colour, true sends them to the shadow.
	 */
	Boolean textcolor_shadowcolor = false;
	/**
	 * Matches the shadow set in onCreate, so the seek bar keeps that colour until a shadow colour
	 * is picked.
	 */
	int shadowcolor = Color.RED;
	static FrameLayout topfrm;
	/**
	 * Shared by ttView and editView. While it is nonzero, the next press of either button resets
	 * it instead of opening a popup. For example, after the font popup opens, pressing edit
	 * dismisses that popup, since popupWindow still holds it.
	 */
	int setting_popup = 0;
	Bitmap tmpbitmap;
	private SharedPreferences.Editor editor;
	BitmapFactory.Options localOptions;
	/**
	 * Image shown in the crop dialog; each rotate press replaces it with a rotated copy.
	 */
	Bitmap bitmap = null;
	InputStream localInputStream1 = null;
	int startflag = 0;
	String bitmap_String;
	SharedPreferences sp_clock;
	static Boolean for_reflection = false;
	Boolean selectimgflg = false;
	Uri imageUri;
	PopupWindow popupWindow;
	/**
	 * Built once in onCreate together with adRequest and reused by every loadAds call.
	 */
	InterstitialAd interstitialAds;
	AdRequest adRequest;
	int progress;

	/**
	 * OK stores the typed text under "edittext" before checking it. An empty entry is therefore
	 * saved and restored by the next onCreate, while the view keeps its current text for now.
	 */
	@SuppressLint("NewApi")
	public void dialogView() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		final EditText editText = new EditText(this);
		editText.setHint("Enter Text");
		editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		alert.setView(editText);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String text = editText.getText().toString();
				SharedPreferences sp_clock = getApplicationContext()
						.getSharedPreferences("clock_position", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_clock.edit();
				editor.putString("edittext", text);
				editor.commit();
				if (text.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Please Enter Text", Toast.LENGTH_SHORT).show();
					// An empty entry only shows the toast and asks for an ad; it does not reopen
					// the dialog.
					loadAds();
				} else {
					item.setText(text);
				}

			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				loadAds();
			}
		});
		alert.show();
	}

	/**
	 * Opens the colour and shadow popup on the first press and dismisses popupWindow on the next.
	 */
	public void editView() {
		if (setting_popup == 0) {
			setting_popup++;
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popupcolor, null);
			popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// PopupWindow needs a background drawable before outside touches can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(tt, 50, 50);

			Button textcolor = (Button) popupView.findViewById(R.id.textcolor);
			Button boordercolor = (Button) popupView
					.findViewById(R.id.boordercolor);

			textcolor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag must be set before the picker appears, because onColorChanged reads
					// it on every change.
					textcolor_shadowcolor = false;
					final ColorPicker picker = new ColorPicker(
							TextToImage.this);
					AlertDialog.Builder alert = new AlertDialog.Builder(
							TextToImage.this);
					alert.setView(picker);
					alert.create().show();
					picker.setOnColorChangedListener(TextToImage.this);
				}
			});
			boordercolor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textcolor_shadowcolor = true;
					final ColorPicker picker = new ColorPicker(
							TextToImage.this);
					AlertDialog.Builder alert = new AlertDialog.Builder(
							TextToImage.this);
					alert.setView(picker);
					alert.create().show();/* create AlertDialog */
					picker.setOnColorChangedListener(TextToImage.this);
				}
			});
			SeekBar seekbar = (SeekBar) popupView.findViewById(R.id.seekBar1);
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					loadAds();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// The seek-bar value becomes the shadow blur radius, and the stored
					// shadowcolor keeps the last picked colour. Progress 0 gives radius 0, which
					// removes the shadow.
					item.setShadowLayer(progress, -5, 5, shadowcolor);
				}
			});
		}

		else if (setting_popup != 0) {
			setting_popup = 0;
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view id; only the four buttons registered in onCreate reach here.
		switch (v.getId()) {
		case R.id.tt: {
			ttView();
			break;
		}

		case R.id.dialog: {
			dialogView();
			break;
		}

		case R.id.edit: {
			editView();
			break;
		}
		// Reached by the check button. It snapshots topfrm into a bitmap, publishes it through
		// Globle.tmptextbitmap and closes the activity.
		default: {
			topfrm = (FrameLayout) findViewById(R.id.topfrm);
			topfrm.buildDrawingCache();
			topfrm.setDrawingCacheEnabled(true);
			Bitmap bm = topfrm.getDrawingCache();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The PNG encode and decode give Globle its own bitmap rather than the drawing cache.
			// Disabling the cache just below releases that cache bitmap. PNG is lossless, so the
			// quality value of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			Globle.tmptextbitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
					baos.toByteArray()));
			Toast.makeText(getApplicationContext(), "Set Successfully",
					Toast.LENGTH_SHORT).show();
			topfrm.setDrawingCacheEnabled(false);
			finish();
			break;
		}
		}
	}

	@Override
	public void onColorChanged(int color) {
		// A new shadow colour resets the radius to 6 and ignores the seek-bar position until the
		// bar moves again.
		if (textcolor_shadowcolor) {
			shadowcolor = color;
			item.setShadowLayer(6, -5, 5, color);
		} else {
			item.setTextColor(color);
		}
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.texttoimages);
		// The banner is added only when online, but the interstitial is built either way so
		// loadAds always has an object.
		if (networkstatus.getInstance(this).isOnline(this)) {
			AdView mAdView = new AdView(this);
			mAdView.setAdUnitId(Globle.bannerid);
			mAdView.setAdSize(AdSize.BANNER);
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.mainLayout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll.addView(mAdView, params);
			mAdView.loadAd(new AdRequest.Builder().build());
		}
		interstitialAds = new InterstitialAd(this);
		interstitialAds.setAdUnitId(Globle.interid);
		adRequest = new AdRequest.Builder().build();

		item = (TextView) findViewById(R.id.toptext);

		// Same preferences file the dialog writes to; "My Name" shows when nothing is stored yet.
		SharedPreferences sp_clock = getApplicationContext().getSharedPreferences(
				"clock_position", MODE_PRIVATE);
		item.setText(sp_clock.getString("edittext", "My Name"));

		// Opens the text-entry dialog immediately, over the restored text.
		dialogView();
		tt1 = Typeface.createFromAsset(getAssets(), "font1.ttf");
		tt2 = Typeface.createFromAsset(getAssets(), "font3.ttf");
		tt3 = Typeface.createFromAsset(getAssets(), "font5.ttf");
		tt4 = Typeface.createFromAsset(getAssets(), "font8.ttf");
		tt5 = Typeface.createFromAsset(getAssets(), "font9.ttf");
		tt6 = Typeface.createFromAsset(getAssets(), "font11.TTF");
		tt7 = Typeface.createFromAsset(getAssets(), "font13.ttf");
		tt8 = Typeface.createFromAsset(getAssets(), "font23.ttf");

		// The initial shadow has radius 6, offset 5 pixels left and down, and the same red as the
		// shadowcolor default.
		item.setShadowLayer(6, -5, 5, Color.RED);
		tt = (Button) findViewById(R.id.tt);
		dialog = (Button) findViewById(R.id.dialog);
		edit = (Button) findViewById(R.id.edit);
		check = (Button) findViewById(R.id.check);
		tt.setOnClickListener(this);
		dialog.setOnClickListener(this);
		edit.setOnClickListener(this);
		check.setOnClickListener(this);
	}

	/**
	 * Opens the font popup. Each label previews its own typeface, and tapping it applies that face
	 * to item without closing the popup.
	 */
	public void ttView() {
		if (setting_popup == 0) {
			setting_popup++;
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater
					.inflate(R.layout.popup_tt, null);
			popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(tt, 50, 50);

			TextView t1 = (TextView) popupView.findViewById(R.id.t1);
			TextView t2 = (TextView) popupView.findViewById(R.id.t2);
			TextView t3 = (TextView) popupView.findViewById(R.id.t3);
			TextView t4 = (TextView) popupView.findViewById(R.id.t4);
			TextView t5 = (TextView) popupView.findViewById(R.id.t5);
			TextView t6 = (TextView) popupView.findViewById(R.id.t6);
			TextView t7 = (TextView) popupView.findViewById(R.id.t7);
			TextView t8 = (TextView) popupView.findViewById(R.id.t8);

			t1.setTypeface(tt1);
			t2.setTypeface(tt2);
			t3.setTypeface(tt3);
			t4.setTypeface(tt4);
			t5.setTypeface(tt5);
			t6.setTypeface(tt6);
			t7.setTypeface(tt7);
			t8.setTypeface(tt8);

			t1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setTypeface(tt1);
				}
			});

			t2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setTypeface(tt2);
				}
			});

			t3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setTypeface(tt3);

				}
			});
			t4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setTypeface(tt4);
				}
			});
			t5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setTypeface(tt5);
				}
			});

			t6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setTypeface(tt6);
				}
			});
			t7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setTypeface(tt7);
				}
			});
			t8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setTypeface(tt8);
				}
			});
		} else if (setting_popup != 0) {
			// Only resets the counter. The popup stays on screen until an outside touch, or an
			// edit press that dismisses popupWindow.
			setting_popup = 0;
		}
	}

	/**
	 * Crop dialog around bitmap. Save snapshots the layout into item's background and stores it as
	 * a string under "textviewphoto"; rotate turns bitmap by 90 degrees per press.
	 */
	public void showDial() {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.crop_dialog);
		final RelativeLayout relativeLayout = (RelativeLayout) dialog
				.findViewById(R.id.relImgCrop);
		final TouchImageView touchImageView = (TouchImageView) dialog
				.findViewById(R.id.imgCrop);
		touchImageView.setImageBitmap(bitmap);
		touchImageView
				.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
					@Override
					public void onMove() {
					}
				});
		Button crop_img_save = (Button) dialog.findViewById(R.id.crop_img_save);
		crop_img_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The snapshot is taken before dismiss, while the dialog's views are still laid
				// out.
				Bitmap bm = loadBitmapFromView(relativeLayout);
				dialog.dismiss();
				if (bm != null) {
					Drawable d = new BitmapDrawable(getResources(), bm);
					item.setBackgroundDrawable(d);
					SharedPreferences sp_clock = getApplicationContext()
							.getSharedPreferences("clock_position", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp_clock.edit();
					String strImage = Globle.BitMapToString(bm);
					editor.putString("textviewphoto", strImage);
					editor.commit();
				}
			}
		});
		Button crop_img_rotate = (Button) dialog
				.findViewById(R.id.crop_img_rotate);
		crop_img_rotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					// Each press builds a new filtered bitmap with width and height swapped, for
					// example 200x100 becomes 100x200. If bitmap is null, the exception is caught
					// and the view is unchanged.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);
					touchImageView.setImageBitmap(bitmap);
				} catch (Exception e) {
				}
			}
		});
		dialog.show();
	}

	/**
	 * A view whose measured height is 0 or less is measured and laid out at the origin first.
	 * Otherwise it is drawn at its current size and bounds. A width or height of 0 makes
	 * createBitmap throw.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b;
		if (v.getMeasuredHeight() <= 0) {
			int w = LinearLayout.LayoutParams.WRAP_CONTENT;
			int h = LinearLayout.LayoutParams.WRAP_CONTENT;
			v.measure(w, h);
			b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		} else {
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(c);
		}
		return b;
	}

	/**
	 * Reads the DATA column of the first row the content resolver returns for the URI.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Works in two passes: it reads only the bounds, then decodes at the largest power-of-two
	 * reduction that keeps both sides at 140 or more. For 1000x600: 500x300 gives scale 2, 250x150
	 * gives scale 4, then 125 falls below 140, so the decode is about 250x150.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(
				getContentResolver().openInputStream(selectedImage), null, o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		    while (true) {
		    	if (width_tmp/2 < 140 || height_tmp/2 < 140) {
		    		break;
		    	}
		    	width_tmp /= 2;
		    	height_tmp /= 2;
		    	scale *= 2;
		    }

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// A second stream is opened because the bounds pass consumed the first.
		return BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(selectedImage), null, o2);
	}

	/**
	 * Same query as getRealPathFromURI, but it returns null when the query yields no cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		loadAds();
	}

	/**
	 * Shows the interstitial only when isLoaded reports an ad ready. Loading is asynchronous, so a
	 * first call mostly just starts a request.
	 */
	public void loadAds() {
		interstitialAds.loadAd(adRequest);
		if (interstitialAds.isLoaded()) {
			interstitialAds.show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		loadAds();
	}

}
