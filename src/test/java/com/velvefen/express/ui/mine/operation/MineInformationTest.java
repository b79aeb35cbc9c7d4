/*
 * Tests the member information screen's head photo and its link to the address book. The current
 * photo is loaded when the screen opens. A new one is picked from the camera or the gallery
 * through the PopupSelectImage activity, uploaded to the local server, and shown again when the
 * screen reopens. A PNG bundled with the server stands in for the picked image in both paths. The
 * upload is compared byte for byte with the file the popup hands back.
 */
package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milatec.frame.ui.PopupSelectImage;
import com.velvefen.express.Api;
import com.velvefen.express.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import apiserver.ApiServer;
import apiserver.Store;

/** My information: the member's head photo (gallery or camera, uploaded and served back) and the way to the address book. */
@RunWith(RobolectricTestRunner.class)
public class MineInformationTest {
	private ApiServer server;
	/**
	 * Bytes of the bundled head.png, read in setUp; each content-resolver stub wraps them in a new
	 * stream.
	 */
	private byte[] picture;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putString("m_id", "1").commit();
		InputStream in = ApiServer.class.getResourceAsStream("/apiserver/static/head.png");
		picture = in.readAllBytes();
		in.close();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds the screen and awaits its requests. It then joins each ImageLoader thread for up to
	 * 10 s and idles the main looper, so the fetched head image is set before the caller checks
	 * it.
	 */
	private Mine_Information open() throws Exception {
		Mine_Information activity = Robolectric.buildActivity(Mine_Information.class).setup().get();
		Api.await();
		// 头像由 ImageLoader 的线程取回
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("ImageLoader")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** taps the head, picks item (0 camera, 1 gallery) in the popup, lets the picker answer with the picture */
	private File changeHead(Mine_Information info, int item) {
		info.findViewById(R.id.edit_head).performClick();
		// The head tap must start the popup for a result; its intent is kept so the popup's result
		// can be delivered back to the info screen.
		Intent popupIntent = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(PopupSelectImage.class.getName(), popupIntent.getComponent().getClassName());
		PopupSelectImage popup = Robolectric.buildActivity(PopupSelectImage.class, popupIntent).setup().get();
		// Item buttons are the children of the first child of the content root, indexed by item.
		ViewGroup root = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(0)).getChildAt(item).performClick();

		ShadowActivity.IntentForResult picker = shadowOf(popup).getNextStartedActivityForResult();
		// The camera path uses the output Uri the popup put in EXTRA_OUTPUT and returns no result
		// intent. The gallery path uses a fixed content Uri returned as the result's data.
		Uri uri = item == 0 ? (Uri) picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/external/images/media/7");
		// Whichever Uri the popup reads gets the picture bytes.
		shadowOf(popup.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
		shadowOf(popup).receiveResult(picker.intent, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(uri));

		assertTrue(popup.isFinishing());
		// The popup's result carries the chosen image as a File under "file". It is handed to the
		// info screen as if it had come back from the popup, which starts the upload.
		Intent result = shadowOf(popup).getResultIntent();
		shadowOf(info).receiveResult(popupIntent, shadowOf(popup).getResultCode(), result);
		Api.await();
		return (File) result.getSerializableExtra("file");
	}

	@Test
	public void headPhotoFromTheGalleryIsUploadedAndShownAgain() throws Exception {
		Mine_Information info = open();
		assertNotNull(((ImageView) info.findViewById(R.id.mine_information_head_img)).getDrawable());

		File file = changeHead(info, 1);

		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Store.Member member = server.store.member("1");
		// m_head is a path under /uploads/, and the rest of it is the key into store.uploads. The
		// stored bytes must equal the popup's file, not necessarily the original picture.
		assertTrue(member.m_head.startsWith("/uploads/"));
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				server.store.uploads.get(member.m_head.substring("/uploads/".length())).data);

		// 重新打开：头像从服务器地址取回
		Mine_Information again = open();
		assertNotNull(((ImageView) again.findViewById(R.id.mine_information_head_img)).getDrawable());

		// The address row opens the address book with address_type "1".
		again.findViewById(R.id.mine_information_address_text).performClick();
		Intent book = shadowOf(again).getNextStartedActivity();
		assertEquals(Commonly_Used_Address_Activity.class.getName(), book.getComponent().getClassName());
		assertEquals("1", book.getStringExtra("address_type"));
	}

	@Test
	public void headPhotoFromTheCameraIsUploaded() throws Exception {
		Mine_Information info = open();

		changeHead(info, 0);

		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.member("1").m_head.startsWith("/uploads/"));
	}
}
