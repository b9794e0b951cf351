/*
 * Robolectric tests that drive the app screen by screen: Splash against a local AppInfoServer,
 * MainActivity's dialog and its gallery and camera results, CameraImgView, and the editor with its
 * frames, effects, crop, save and cancel. Every picture is 200 by 100, red on the left half and
 * blue on the right, so a pixel's colour shows which part survived a crop or a save. Editor views
 * are reached by child index, and because the GPU filters change no pixel, filters are checked
 * through getFilter and reflection and colours with a tolerance.
 */
package com.telvira.uni;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import appinfo.AppInfoServer;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	// Splash's URL goes through the proxy to a server on this machine
	private Splash splash(int port) throws Exception {
		// These are JVM-wide system properties, so each later test runs with whatever port was set
		// last.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Polls up to 200 times at 25 ms each, about 5 s of real time, until Splash logs under
		// "Content" or "Error"; each round idles the main looper so that callbacks posted from the
		// network work can run.
		for (int i = 0; i < 200 && ShadowLog.getLogsForTag("Content").isEmpty()
				&& ShadowLog.getLogsForTag("Error").isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		return splash;
	}

	private Splash splashServing(String json) throws Exception {
		File file = File.createTempFile("appinfo", ".json");
		Files.write(file.toPath(), json.getBytes());
		// Port 0 takes a free port, and the server is stopped as soon as Splash has logged, so it
		// serves only this start-up.
		HttpServer server = AppInfoServer.start(file.toPath(), 0);
		try {
			return splash(server.getAddress().getPort());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Binding and then closing leaves a port nobody listens on, which gives the connection failure
	 * of a server that is down.
	 */
	private static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private String nextActivity(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns null when no activity was started; otherwise, the class name of the explicit
		// component.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void splashStoresAppInfoAndOpensMain() throws Exception {
		Splash splash = splashServing("{\"Apps\":[{\"Message\":1,\"Dismiss\":1,\"Title\":\"T\","
				+ "\"Body\":\"B\",\"NewValue\":\"p.q\"},{\"Message\":0,\"Dismiss\":0}]}");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
		assertTrue(prefs.getBoolean("Alert", false));
		assertEquals("T", prefs.getString("Title", null));
		assertEquals("B", prefs.getString("Body", null));
		assertEquals("p.q", prefs.getString("NewValue", null));
		// The second entry has Message 0, so "SHOW" ends up false even though the first entry had
		// 1; the default of true makes sure the false was actually stored.
		assertFalse("the last entry's Message rules", prefs.getBoolean("SHOW", true));
		assertEquals(MainActivity.class.getName(), nextActivity(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashFallsBackToMainAfter30sWhenServerIsDownOrJsonBrokenOrWithoutApps()
			throws Exception {
		// Round 0 has the server down, round 1 gets broken JSON, and round 2 gets JSON without
		// "Apps"; clearing the log first makes the poll in splash wait for this round's log line.
		for (int i = 0; i < 3; i++) {
			ShadowLog.clear();
			Splash splash = i == 0 ? splash(closedPort())
					: splashServing(i == 1 ? "{broken" : "{\"Other\":[]}");
			// Nothing starts after 29 s, but MainActivity starts within the next second, which
			// pins the fallback delay between 29 and 30 s of looper time.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
			assertNull(nextActivity(splash));
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(MainActivity.class.getName(), nextActivity(splash));
		}
	}

	@Test
	public void splashResumeActivatesAppEvents() throws Exception {
		splash(closedPort());
		assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
	}

	@Test
	public void mainShowsStoredMessageOnlyWhenShownAndItsButtonOpensTheStore() {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(
				org.robolectric.RuntimeEnvironment.getApplication()).edit();
		// "Alert" is true but "SHOW" is false, which shows that both flags are needed for the
		// dialog.
		prefs.putBoolean("Alert", true).putString("Title", "T").putString("Body", "B")
				.putString("NewValue", "p.q").putBoolean("SHOW", false).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs.putBoolean("SHOW", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(dialog).getTitle().toString());
		assertEquals("B", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click so that the started store intent is recorded.
		shadowOf(getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=p.q"), store.getData());
	}

	/**
	 * Sums the per-channel differences and ignores alpha, tolerating JPEG drift; for example,
	 * expected blue (0,0,255) against (3,2,250) gives 10, which counts as near.
	 */
	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	private static Bitmap picture() {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 100; y++)
				picture.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
		return picture;
	}

	/**
	 * PNG is lossless, so decoded pixels match the picture exactly; the quality argument has no
	 * effect for PNG.
	 */
	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void galleryPickOpensEditorWithThePicturesBytes() throws Exception {
		File file = File.createTempFile("pick", ".png");
		Files.write(file.toPath(), png(picture()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.galleryBttn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// The result is matched to the pick intent, so onActivityResult sees the gallery request
		// code.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityGallery2.class.getName(), editor.getComponent().getClassName());
		// The bytes must be equal, which shows the editor gets the file unchanged and not
		// re-encoded.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(file.toPath()),
				editor.getByteArrayExtra("img")));
	}

	@Test
	public void cameraPhotoShowsInCameraImgView() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.cameraBttn).performClick();
		ShadowActivity.IntentForResult take = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());

		shadowOf(main).receiveResult(take.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", picture()));
		Intent show = shadowOf(main).getNextStartedActivity();
		// The path handed on lies directly in the app's files directory.
		assertEquals(main.getFilesDir(), new File(show.getStringExtra("img")).getParentFile());
		CameraImgView view = Robolectric.buildActivity(CameraImgView.class, show).setup().get();
		ImageView photo = view.findViewById(R.id.cameraImgViewId);
		assertEquals(200, photo.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void backClosesCameraImgViewAndEditor() {
		// This file does not exist; back must still close the screen.
		Intent show = new Intent().putExtra("img", "/none.jpg");
		Activity view = Robolectric.buildActivity(CameraImgView.class, show).setup().get();
		Activity editor = editor().get();
		view.onBackPressed();
		editor.onBackPressed();
		assertTrue(view.isFinishing() && editor.isFinishing());
	}

	// --- the editor, opened with the picture's bytes and given window focus as the host does

	private ActivityController<ActivityGallery2> editor() {
		// The picture arrives as PNG bytes, as it would from a gallery pick.
		Intent intent = new Intent().putExtra("img", png(picture()));
		return Robolectric.buildActivity(ActivityGallery2.class, intent).setup()
				.windowFocusChanged(true);
	}

	private static View item(Activity editor, int position) {
		// The listview's child 0 is its inner row, and that row's children are the item views in
		// adapter order.
		return ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.listview)).getChildAt(0))
				.getChildAt(position);
	}

	private static ViewGroup picLayout(Activity editor) {
		return editor.findViewById(R.id.picLayout);
	}

	private static Bitmap shown(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	@Test
	public void tappedFrameLiesOverThePictureAtItsSize() {
		ActivityGallery2 editor = editor().get();
		item(editor, 0).performClick();
		GPUImageView gpu = (GPUImageView) picLayout(editor).getChildAt(0);
		// In picLayout, child 0 is the GPU view, child 1 is the picture image and child 2 is the
		// frame.
		Bitmap frame = shown(picLayout(editor).getChildAt(2));
		assertTrue(gpu.getWidth() > 0);
		assertEquals(gpu.getWidth(), frame.getWidth());
		assertEquals(gpu.getHeight(), frame.getHeight());
		// The corner shows the frame's border colour 0xFFFFD700, while the centre stays
		// transparent so the picture shows through.
		assertEquals(0xFFFFD700, frame.getPixel(2, 2));
		assertEquals(Color.TRANSPARENT, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
	}

	@Test
	public void tappedEffectSetsItsFilterAndCyclesItsStrengths() throws Exception {
		ActivityGallery2 editor = editor().get();
		editor.findViewById(R.id.effectsBttn).performClick();
		GPUImageView gpu = (GPUImageView) picLayout(editor).getChildAt(0);
		Field contrast = GPUImageContrastFilter.class.getDeclaredField("contrast");
		contrast.setAccessible(true);
		// The contrast strengths 60, 75 and 90 percent map onto 0..2, so 60 gives 0 + 2 × 60 / 100
		// = 1.2; the fourth tap wraps back to 60, which is 1.2 again.
		float[] strengths = { 1.2f, 1.5f, 1.8f, 1.2f };
		for (int tap = 0; tap < 4; tap++) {
			item(editor, 1).performClick();
			assertTrue(gpu.getFilter() instanceof GPUImageContrastFilter);
			assertEquals(strengths[tap], contrast.getFloat(gpu.getFilter()), 0.001f);
			// The item's second child is its radio group, and only the radio at tap % 3 shows the
			// selected drawable.
			RadioGroup radios = (RadioGroup) ((ViewGroup) item(editor, 1)).getChildAt(1);
			for (int i = 0; i < 3; i++)
				assertEquals(i == tap % 3 ? R.drawable.radio_selected : R.drawable.radio_unselected,
						shadowOf(((RadioButton) radios.getChildAt(i)).getButtonDrawable())
								.getCreatedFromResId());
		}
		// Position 3 has no strengths, and tapping it still sets the grayscale filter.
		item(editor, 3).performClick();
		assertTrue(gpu.getFilter() instanceof GPUImageGrayscaleFilter);
	}

	@Test
	public void cropReplacesThePictureWithTheMarkedPart() {
		ActivityGallery2 editor = editor().get();
		editor.findViewById(R.id.cropBttn).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		CropPic cropPic = Robolectric.buildActivity(CropPic.class, crop.intent).setup().get();
		ViewGroup layout = cropPic.findViewById(android.R.id.content);
		// CropPic's layout holds the Done button at 0 and CropView at 1.
		View cropView = ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
		// the view shows the picture 1.6 times its size: this marks x 110..190, y 10..90
		cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 176, 16, 0));
		// A MOVE is enough here, because CropView updates the rectangle on every action other than
		// DOWN: 304 / 1.6 = 190 and 144 / 1.6 = 90.
		cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 304, 144, 0));
		((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(cropPic).getResultCode());
		Intent result = shadowOf(cropPic).getResultIntent();
		byte[] cropped = result.getByteArrayExtra("img_cropped");
		Bitmap part = BitmapFactory.decodeByteArray(cropped, 0, cropped.length);
		assertEquals(80, part.getWidth());
		assertEquals(80, part.getHeight());
		// Pixel (0,0) of the part is picture x 110, which is in the blue half; near is used
		// because the part was re-encoded as JPEG.
		assertTrue(near(Color.BLUE, part.getPixel(0, 0)));

		// Hands CropPic's result back to the editor under the crop request.
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, result);
		GPUImageView gpu = (GPUImageView) picLayout(editor).getChildAt(0);
		Bitmap shown = shown(picLayout(editor).getChildAt(1));
		assertEquals(gpu.getWidth(), shown.getWidth());
		assertTrue(near(Color.BLUE, shown.getPixel(0, 0)));
		assertEquals(shown, gpu.getImageWithEffect());
		assertTrue(item(editor, 0) instanceof ViewGroup);
	}

	@Test
	public void saveWritesThePictureAndThenItsFrameAsJpeg() {
		ActivityGallery2 editor = editor().get();
		// The first save happens before any frame is chosen and the second after one; sorting by
		// name puts the earlier file first.
		editor.findViewById(R.id.button_save).performClick();
		item(editor, 0).performClick();
		// Without this idle, the frame view would not yet be laid out when the second save runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays out the frame
		editor.findViewById(R.id.button_save).performClick();
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Camera Effects").listFiles();
		java.util.Arrays.sort(saved);
		assertEquals(2, saved.length);
		// The toast names the latest file.
		assertEquals("Saved To : Camera Effects/" + saved[1].getName(),
				ShadowToast.getTextOfLatestToast());
		Bitmap plain = BitmapFactory.decodeFile(saved[0].getPath());
		Bitmap framed = BitmapFactory.decodeFile(saved[1].getPath());
		// The saved width equals picLayout's width, so the save captures the shown layout rather
		// than the 200-pixel bitmap.
		assertEquals(picLayout(editor).getWidth(), plain.getWidth());
		assertTrue(near(Color.RED, plain.getPixel(2, 2)));
		// This pixel is three in from the right edge, inside the blue half.
		assertTrue(near(Color.BLUE, plain.getPixel(plain.getWidth() - 3, 2)));
		assertTrue(near(0xFFFFD700, framed.getPixel(2, 2)));
	}

	@Test
	public void cancelBringsBackTheOriginalWithoutFrameOrFilter() {
		ActivityGallery2 editor = editor().get();
		item(editor, 0).performClick();
		editor.findViewById(R.id.effectsBttn).performClick();
		item(editor, 1).performClick();
		editor.findViewById(R.id.button_cancel).performClick();
		GPUImageView gpu = (GPUImageView) picLayout(editor).getChildAt(0);
		// Cancel leaves no filter and the original 200-wide image, with no frame bitmap.
		assertNull(gpu.getFilter());
		assertEquals(200, gpu.getImageWithEffect().getWidth());
		assertNull(shown(picLayout(editor).getChildAt(2)));
		// An exact match is possible here because the original came from lossless PNG.
		assertEquals(Color.RED, shown(picLayout(editor).getChildAt(1)).getPixel(0, 0));
		shadowOf(getMainLooper()).idle(); // lays out the new GPU view
		// Tapping an effect after cancel must still set a filter on the GPU view now in picLayout.
		item(editor, 1).performClick();
		assertTrue(((GPUImageView) picLayout(editor).getChildAt(0)).getFilter() != null);
	}
}
