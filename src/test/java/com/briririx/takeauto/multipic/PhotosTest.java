/*
 * Tests picture handling with real graphics. Photos are written as real JPEG files, listed in
 * FakeMediaStore, then picked in the album screen or taken by a faked camera, and checked for
 * size, crop aspect and delivery. The helpers build the files (jpeg, write, albumPhoto), measure
 * them without decoding pixels (bounds), and drive the album and dialogs (pickInAlbum,
 * tapInDialog). Results of started screens are fed back by hand, through receiveResult or a direct
 * onActivityResult call.
 */
package com.briririx.takeauto.multipic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.activity.CropImageActivity;
import cn.fendatra.midlibrary.widget.gallery.GalleryViewPager;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.AppTest;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.bbs.BBSReleaseNewTheme;
import com.briririx.takeauto.app.common.CarPhotoActivity;
import com.briririx.takeauto.tools.ImageViewPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Camera and album, crop, the image viewers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends AppTest {

	@Before
	public void mediaStore() {
		// Registering the provider before each test runs its onCreate, which empties the shared
		// rows left by earlier tests.
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
	}

	static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap of the given size compressed at quality 90; only its width and height
		// matter to the tests.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static void write(String path, int w, int h) throws Exception {
		// Parent folders are created first, since the album and camera paths may not exist yet.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(jpeg(w, h));
		out.close();
	}

	/** A photo in the album folder, listed in the media store. */
	static String albumPhoto(String name, int w, int h) throws Exception {
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/album/" + name;
		write(path, w, h);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, path);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserted through the resolver so the row reaches FakeMediaStore and appears in the album
		// screen.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return path;
	}

	static BitmapFactory.Options bounds(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the size is read; no pixels are decoded.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path.replaceFirst("file://", ""), o);
		return o;
	}

	/** Taps the row of the latest dialog that shows this text. */
	static void tapInDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(text);
			}
		});
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	/** Picks the first n images of the album screen's grid and presses OK. */
	static MultiImageActivity pickInAlbum(Intent album, int n) throws Exception {
		MultiImageActivity pick = launch(album);
		GridView grid = (GridView) pick.findViewById(R.id.id_gridView);
		for (int i = 0; i < n; i++) {
			// Each select button is found on a view the adapter builds, not on a laid-out child of
			// the grid.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_select).performClick();
		}
		pick.findViewById(R.id.header_RightButton).performClick();
		return pick;
	}

	@Test
	public void cameraAndAlbumPhotosAreShrunkShownAndSent() throws Exception {
		login("13800000000");
		BBSReleaseNewTheme form = Robolectric.buildActivity(BBSReleaseNewTheme.class).setup().get();
		GridView grid = (GridView) form.findViewById(R.id.bbs_release_theme_gridView);
		grid.performItemClick(null, 0, 0);
		tapInDialog("拍照");
		Intent camera = nextStarted(form);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera by writing a 2000 by 1500 photo to the file the intent asked
		// for, then reporting success.
		write(CommonBase.getFilePath(form, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 2000, 1500);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

		albumPhoto("a.jpg", 1600, 1200);
		albumPhoto("b.jpg", 800, 600);
		grid.performItemClick(null, 1, 0);
		tapInDialog("从相册选择");
		Intent album = nextStarted(form);
		assertEquals(8, album.getIntExtra(MultiImageActivity.MAX_NUMBER, 0));
		MultiImageActivity pick = pickInAlbum(album, 2);
		shadowOf(form).receiveResult(album, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// One taken photo and two picked ones make 3 images, and the grid shows 4 cells.
		assertEquals(4, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		List<String> shown = nextStarted(form).getStringArrayListExtra("imageList");
		assertEquals(3, shown.size());
		for (String s : shown) {
			assertTrue(s.startsWith("file://"));
			// Every shown image must be at most 1024 on its long side, so the 2000 by 1500 and
			// 1600 by 1200 photos must have been shrunk.
			assertTrue(Math.max(bounds(s).outWidth, bounds(s).outHeight) <= 1024);
		}

		((EditText) form.findViewById(R.id.bbs_release_theme_title)).setText("三张图的帖子");
		((EditText) form.findViewById(R.id.bbs_release_theme_content)).setText("内容");
		form.findViewById(R.id.header_RightButton).performClick();
		// Sending is confirmed with the dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (JSONObject b : server.store.all("bbs")) {
					if ("三张图的帖子".equals(b.getString("title"))) {
						// The post is found by its title and must carry all three uploaded images.
						return b.getJSONArray("imgUrlList").size() == 3;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void albumRefusesMoreThanMaxNumber() throws Exception {
		albumPhoto("c.jpg", 100, 100);
		albumPhoto("d.jpg", 100, 100);
		Intent album = new Intent(RuntimeEnvironment.getApplication(), MultiImageActivity.class).putExtra(MultiImageActivity.MAX_NUMBER, 1);
		MultiImageActivity pick = launch(album);
		GridView grid = (GridView) pick.findViewById(R.id.id_gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_select).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_item_select).performClick();
		// With a limit of 1, the second selection shows the limit alert and is not kept, so OK
		// returns one image.
		assertTrue(dialogTexts().contains(pick.getString(R.string.alert_multiimage_maxnumber)));
		pick.findViewById(R.id.header_RightButton).performClick();
		assertEquals(1, shadowOf(pick).getResultIntent().getStringArrayListExtra("RESULT_IMAGELIST").size());
	}

	@Test
	public void albumPickIsCroppedToTheAspect() throws Exception {
		CarPhotoActivity screen = Robolectric.buildActivity(CarPhotoActivity.class).setup().get();
		final List<Uri> got = new ArrayList<Uri>();
		// The 4 and 3 passed here are the expected crop aspect, checked at the end as width to
		// height 4:3.
		CameraManager manager = new CameraManager(screen, 2, new CameraManager.CameraManagerListener() {
			public void onResult(Uri uri, File file, List<String> list) {
				got.add(uri);
			}
		}, 4, 3);
		// The 900 by 600 photo is 3:2, so a 4:3 result shows that the crop took place.
		albumPhoto("crop.jpg", 900, 600);
		manager.showPhoneTypeSelectDialog(1);
		tapInDialog("从相册选择");
		Intent album = nextStarted(screen);
		MultiImageActivity pick = pickInAlbum(album, 1);
		manager.onActivityResult(54102, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Intent crop = nextStarted(screen);
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		// The crop screen gets imageSource 1 and offers a reselect button.
		assertEquals(1, crop.getIntExtra("imageSource", 0));
		final CropImageActivity cropper = launch(crop);
		assertTrue(texts(cropper.getWindow().getDecorView()).contains("重 选"));
		final View save = find(cropper.getWindow().getDecorView(), "保 存");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Save is pressed on each check until the cropper finishes, in case it is not
				// ready on the first press.
				save.performClick();
				return cropper.isFinishing();
			}
		});
		manager.onActivityResult(54103, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		BitmapFactory.Options o = bounds(got.get(0).getPath());
		// Compares 4 × height with 3 × width within 8 pixels; for example, a 600 by 450 crop gives
		// 1800 on both sides.
		assertEquals(4 * o.outHeight, 3 * o.outWidth, 8);
	}

	@Test
	public void viewerSavesTheShownImageToTheGallery() throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 1; i <= 9; i++) {
			// Nine images 101 to 109 pixels wide, so each page's width shows which image it is.
			urls.add(server.store.saveImage(jpeg(100 + i, 50)));
		}
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ImageViewPagerActivity.class)
				.putStringArrayListExtra("imageList", urls).putExtra("imageUrl", urls.get(0));
		ImageViewPagerActivity viewer = launch(in);
		final GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.galleryViewPager);
		// Far jumps make the pager hand pages of other positions back as recycled views.
		for (int page : new int[] {8, 0, 4}) {
			pager.setCurrentItem(page);
			shadowOf(viewer.getMainLooper()).idle();
		}
		// Page index 4 is the fifth of nine, shown as 5/9.
		assertEquals("5/9", ((TextView) viewer.findViewById(R.id.textViewPageNum)).getText().toString());
		pager.mCurrentView.performLongClick();
		tapInDialog(viewer.getString(R.string.save_the_picture));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Intent> b = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
				return !b.isEmpty() && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.get(b.size() - 1).getAction());
			}
		});
		List<Intent> b = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast asks the media scanner to scan the saved file; its width of 105
		// proves that the fifth image was saved, not another page's.
		assertEquals(105, bounds(b.get(b.size() - 1).getData().getPath()).outWidth);
	}

	@Test
	public void detailShowsOneLocalImageAndClosesOnTap() throws Exception {
		String path = albumPhoto("one.jpg", 300, 200);
		SelectImageDetailsActivity d = launch(new Intent(RuntimeEnvironment.getApplication(), SelectImageDetailsActivity.class)
				.putExtra(SelectImageDetailsActivity.Key_ImgType, "local").putExtra(SelectImageDetailsActivity.Key_ImgPath, path));
		ImageView image = (ImageView) d.findViewById(R.id.selectImageDetails);
		// The local image is shown at its full 300 pixel width.
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		image.performClick();
		// A tap on the image closes the screen.
		assertTrue(d.isFinishing());
	}
}
