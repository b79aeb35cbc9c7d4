/*
 * Robolectric tests of the courier application flow against a local ApiServer. The flow runs from
 * an intro pager to a kind choice that writes check_type "1" for general delivery or "2" for
 * freight car, then through three screens per kind ending in Submit_Success. Each screen is built
 * from the intent the previous one started, after open() checks the target class. Results of
 * helper popups are sent back with receiveResult: the photo picker is never run, while the sex
 * picker is run and its result forwarded. The step-3 layouts of both kinds use id names that
 * differ only in a prefix, so submit() looks ids up by name. Finished applications are checked in
 * the server store, including the uploaded photo bytes.
 */
package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.milatec.frame.ui.PopupSelectImage;
import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.MainActivity;
import com.velvefen.express.ui.mine.operation.popup.Sex_PopupSelected;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;
import apiserver.Store;

/** Applying to be a courier: general delivery and freight car, step 1 to Submit_Success. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCourierTest {
	/**
	 * Id-name prefixes of the two step-3 layouts. submit() appends suffixes such as _scope, _phone
	 * and _lineview_treaty.
	 */
	private static final String GENERAL = "apply_for_general_delivery_3", FREIGHT = "apply_for_deliver_goods_freight_car_3";
	private ApiServer server;
	/**
	 * The "test" preferences. The member id goes in here, and check_type is read back from here.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = Api.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
		// The tests expect this member to start with m_type "0". Only a successful submit changes
		// it to "1" or "2".
		prefs.edit().putString("m_id", Store.SENDER_ID).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fails at once if the intent targets another class, then builds the activity from that intent
	 * so its extras carry over.
	 */
	private static <T extends Activity> T open(Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Resolves a view by the name of its id in the app's package, which lets one submit() serve
	 * both step-3 layouts.
	 */
	private static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	/**
	 * Writes the bytes of the name itself into cacheDir/name.jpg. Calling it again with the same
	 * name gives the same bytes, so assertStored can compare against a fresh copy.
	 */
	private static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		Files.write(file.toPath(), name.getBytes());
		return file;
	}

	/** taps a photo button and answers PopupSelectImage with the file */
	private static void pick(Activity a, int id, File file) {
		// The photo button starts PopupSelectImage for a result. The test does not run it: it
		// returns RESULT_OK with the file as the "file" extra.
		a.findViewById(id).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PopupSelectImage.class.getName(), request.getComponent().getClassName());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("file", file));
	}

	/** step 1: head, name, sex, 浙江省温州市鹿城区, birthday, id card; returns the next screen's intent */
	private static Intent step1(Activity a) throws Exception {
		pick(a, R.id.apply_for_general_delivery_head, photo("head"));
		((EditText) a.findViewById(R.id.apply_for_general_delivery_name)).setText("张三");
		// The sex picker is run for real. Its result code and intent are forwarded to the step-1
		// screen.
		a.findViewById(R.id.apply_for_general_delivery_sex).performClick();
		Intent sexRequest = shadowOf(a).getNextStartedActivityForResult().intent;
		Sex_PopupSelected sex = open(sexRequest, Sex_PopupSelected.class);
		sex.findViewById(R.id.sex_man).performClick();
		shadowOf(a).receiveResult(sexRequest, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		// Opens the region dialogs. Each level loads from the server, so the test waits before
		// each pick: 0, then 1, then 0.
		a.findViewById(R.id.apply_for_general_delivery_area).performClick();
		for (int item : new int[] { 0, 1, 0 }) {
			Api.await();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		Api.await();
		assertEquals("浙江省温州市鹿城区", ((TextView) a.findViewById(R.id.apply_for_general_delivery_area)).getText().toString());
		a.findViewById(R.id.apply_for_general_delivery_birthday).performClick();
		// Accepts the date dialog as it opens. The resulting birthday is checked later as
		// 1990-01-01.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.await();
		((EditText) a.findViewById(R.id.apply_for_general_delivery_id_card)).setText("330302199001010011");
		a.findViewById(R.id.apply_for_general_delivery_next).performClick();
		// Next is tapped with every step-1 field filled, so a step-2 intent is expected.
		return shadowOf(a).getNextStartedActivity();
	}

	/** step 3: waits for the ranges, picks the first if asked, phone, treaty, submit */
	private void submit(Activity a, String p, boolean range, String phone, boolean treaty) {
		// Waits for the service-range list before using the scope button.
		Api.await();
		view(a, p + "_scope").performClick();
		// When range is true, taps the first item of the range layout. When false, no range is
		// selected.
		if (range) {
			((ViewGroup) view(a, p + "_lineview_treaty_breakLayout2")).getChildAt(0)
					.findViewById(R.id.apply_for_general_delivert_3_item_text).performClick();
		}
		((EditText) view(a, p + "_phone")).setText(phone);
		((CheckBox) view(a, p + "_lineview_treaty")).setChecked(treaty);
		// Submit is followed by a wait, so callers see the final toast and store state.
		view(a, p + "_lineview_apply_subbmit").performClick();
		Api.await();
	}

	/**
	 * Checks the success toast, a started Submit_Success screen, and its home button leading to
	 * MainActivity.
	 */
	private void assertUnderReview(Activity step3) {
		assertEquals("信息提交成功", ShadowToast.getTextOfLatestToast());
		Submit_Success done = open(shadowOf(step3).getNextStartedActivity(), Submit_Success.class);
		done.findViewById(R.id.submit_success_home).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Upload paths must start with "/uploads/". substring(9) removes that 9-character prefix to
	 * get the store key, so "/uploads/x.jpg" gives "x.jpg". The stored bytes must equal the file's
	 * bytes.
	 */
	private void assertStored(String upload, File file) throws Exception {
		assertTrue(upload, upload.startsWith("/uploads/"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), server.store.uploads.get(upload.substring(9)).data);
	}

	@Test
	public void theIntroLeadsToTheChoiceOfKind() {
		Apply_For_Deliver_Goods_One intro = Robolectric.buildActivity(Apply_For_Deliver_Goods_One.class).setup().get();
		View next = intro.findViewById(R.id.apply_for_next);
		((ViewPager) intro.findViewById(R.id.apple_for_viewPager)).setCurrentItem(6);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		open(shadowOf(intro).getNextStartedActivity(), Apply_For_Deliver_Goods.class);
	}

	@Test
	public void generalDeliveryApplicationIsStoredAndUnderReview() throws Exception {
		Apply_For_Deliver_Goods kind = Robolectric.buildActivity(Apply_For_Deliver_Goods.class).setup().get();
		kind.findViewById(R.id.apply_for_deliver_goods_general).performClick();
		// Choosing general delivery writes check_type "1" before the form starts.
		assertEquals("1", prefs.getString("check_type", ""));
		Apply_For_General_Delivery one = open(shadowOf(kind).getNextStartedActivity(), Apply_For_General_Delivery.class);
		Apply_For_General_Delivery_2 two = open(step1(one), Apply_For_General_Delivery_2.class);
		File hand = photo("hand"), front = photo("front"), back = photo("back");
		pick(two, R.id.general_imageView_button, hand);
		pick(two, R.id.general_code_1_button, front);
		pick(two, R.id.general_code_2_button, back);
		two.findViewById(R.id.apply_for_general_delivery_FButton_next).performClick();
		// Next is tapped after the three step-2 photos are picked, so a step-3 intent is expected.
		Apply_For_General_Delivery_3 three = open(shadowOf(two).getNextStartedActivity(), Apply_For_General_Delivery_3.class);
		submit(three, GENERAL, true, "13900000009", true);

		assertUnderReview(three);
		Store.Member m = server.store.member(Store.SENDER_ID);
		assertEquals("1", m.m_type);
		// All fields are joined with "|" so one assertion covers them. Range fields end with a
		// comma. car_number is empty for general delivery, which is why the string ends with "|".
		assertEquals("张三|1|浙江省|温州市|鹿城区|1990-01-01|330302199001010011|13900000009|鹿城区,|3911,|",
				m.really_name + "|" + m.sex + "|" + m.province + "|" + m.city + "|" + m.county + "|" + m.birthday + "|"
						+ m.id_card + "|" + m.contact_phone + "|" + m.range_chinese + "|" + m.range_number + "|" + m.car_number);
		// photo("head") rewrites the same bytes, so it can be compared with the copy picked in
		// step1.
		assertStored(m.m_head, photo("head"));
		assertStored(m.hand_id_card, hand);
		assertStored(m.front_id_card, front);
		assertStored(m.back_id_card, back);
	}

	@Test
	public void freightCarApplicationIsStoredAndUnderReview() throws Exception {
		Apply_For_Deliver_Goods kind = Robolectric.buildActivity(Apply_For_Deliver_Goods.class).setup().get();
		kind.findViewById(R.id.apply_for_deliver_goods_freight_car).performClick();
		// The freight car choice writes check_type "2" instead.
		assertEquals("2", prefs.getString("check_type", ""));
		Apply_For_Deliver_Goods_Freight_Car one = open(shadowOf(kind).getNextStartedActivity(), Apply_For_Deliver_Goods_Freight_Car.class);
		Apply_For_Deliver_Goods_Freight_Car_2 two = open(step1(one), Apply_For_Deliver_Goods_Freight_Car_2.class);
		File driving = photo("driving"), registration = photo("registration");
		// Freight car step 2 needs five photos plus a plate number before next is accepted.
		pick(two, R.id.car_imageView_button, photo("hand"));
		pick(two, R.id.car_code_1_button, photo("front"));
		pick(two, R.id.car_code_2_button, photo("back"));
		pick(two, R.id.car_driving_license_button, driving);
		pick(two, R.id.car_driving_license_2_button, registration);
		((EditText) two.findViewById(R.id.car_number)).setText("浙C12345");
		two.findViewById(R.id.apply_for_car_delivery_FButton_next).performClick();
		Apply_For_Deliver_Goods_Freight_Car_3 three = open(shadowOf(two).getNextStartedActivity(), Apply_For_Deliver_Goods_Freight_Car_3.class);
		submit(three, FREIGHT, true, "13900000009", true);

		assertUnderReview(three);
		Store.Member m = server.store.member(Store.SENDER_ID);
		// The freight kind sets m_type "2" and keeps the plate number.
		assertEquals("2", m.m_type);
		assertEquals("张三", m.really_name);
		assertEquals("浙C12345", m.car_number);
		assertStored(m.m_head, photo("head"));
		assertStored(m.driving_license_pic, driving);
		assertStored(m.registration_license_pic, registration);
	}

	@Test
	public void missingFieldsAreRefusedOnEachStep() {
		// Each screen is built with no input. The first next tap is refused with a toast, and no
		// screen starts.
		Apply_For_General_Delivery one = Robolectric.buildActivity(Apply_For_General_Delivery.class).setup().get();
		one.findViewById(R.id.apply_for_general_delivery_next).performClick();
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(one).getNextStartedActivity());

		Apply_For_General_Delivery_2 two = Robolectric.buildActivity(Apply_For_General_Delivery_2.class).setup().get();
		two.findViewById(R.id.apply_for_general_delivery_FButton_next).performClick();
		assertEquals("请上传相关图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(two).getNextStartedActivity());

		Apply_For_Deliver_Goods_Freight_Car_2 car = Robolectric.buildActivity(Apply_For_Deliver_Goods_Freight_Car_2.class).setup().get();
		car.findViewById(R.id.apply_for_car_delivery_FButton_next).performClick();
		assertEquals("请上传相关图片及车牌号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void stepThreeRefusesAWrongPhoneNoRangeAndAnUntickedTreaty() {
		Apply_For_General_Delivery_3 general = Robolectric.buildActivity(Apply_For_General_Delivery_3.class).setup().get();
		// A five-digit phone is refused. With neither a range nor the treaty, the general form
		// reports the treaty.
		submit(general, GENERAL, true, "12345", true);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		submit(general, GENERAL, false, "13900000009", false);
		assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());

		Apply_For_Deliver_Goods_Freight_Car_3 freight = Robolectric.buildActivity(Apply_For_Deliver_Goods_Freight_Car_3.class).setup().get();
		// The freight form with no range is refused for the missing range.
		submit(freight, FREIGHT, false, "13900000009", true);
		assertEquals("请选择配送范围", ShadowToast.getTextOfLatestToast());
		submit(freight, FREIGHT, true, "13900000009", false);
		assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());

		assertNull(shadowOf(general).getNextStartedActivity());
		assertNull(shadowOf(freight).getNextStartedActivity());
		// No submission went through, so m_type is still "0".
		assertEquals("0", server.store.member(Store.SENDER_ID).m_type);
	}

	@Test
	public void backFromStepThreeAndOnAgainStillSendsThePhotos() throws Exception {
		// check_type is written directly because the kind screen is skipped here.
		prefs.edit().putString("check_type", "1").commit();
		Apply_For_General_Delivery_2 two = open(step1(Robolectric.buildActivity(Apply_For_General_Delivery.class).setup().get()),
				Apply_For_General_Delivery_2.class);
		File hand = photo("hand");
		pick(two, R.id.general_imageView_button, hand);
		pick(two, R.id.general_code_1_button, photo("front"));
		pick(two, R.id.general_code_2_button, photo("back"));
		two.findViewById(R.id.apply_for_general_delivery_FButton_next).performClick();
		// Step 3 is built and destroyed at once, as if the user backed out. Step 2 must still send
		// its photos when next is tapped again.
		Robolectric.buildActivity(Apply_For_General_Delivery_3.class, shadowOf(two).getNextStartedActivity()).setup().destroy();
		// Second tap on next from the same step-2 instance.
		two.findViewById(R.id.apply_for_general_delivery_FButton_next).performClick();
		Apply_For_General_Delivery_3 three = open(shadowOf(two).getNextStartedActivity(), Apply_For_General_Delivery_3.class);
		submit(three, GENERAL, true, "13900000009", true);
		assertUnderReview(three);
		// The hand photo must still reach the server after the back-and-forth.
		assertStored(server.store.member(Store.SENDER_ID).hand_id_card, hand);

		Apply_For_Deliver_Goods_Freight_Car_2 car = open(step1(Robolectric.buildActivity(Apply_For_Deliver_Goods_Freight_Car.class)
				.setup().get()), Apply_For_Deliver_Goods_Freight_Car_2.class);
		File driving = photo("driving");
		pick(car, R.id.car_imageView_button, photo("hand"));
		pick(car, R.id.car_code_1_button, photo("front"));
		pick(car, R.id.car_code_2_button, photo("back"));
		pick(car, R.id.car_driving_license_button, driving);
		pick(car, R.id.car_driving_license_2_button, photo("registration"));
		((EditText) car.findViewById(R.id.car_number)).setText("浙C12345");
		car.findViewById(R.id.apply_for_car_delivery_FButton_next).performClick();
		// The same back-out is repeated for the freight kind, with its five photos.
		Robolectric.buildActivity(Apply_For_Deliver_Goods_Freight_Car_3.class, shadowOf(car).getNextStartedActivity()).setup().destroy();
		car.findViewById(R.id.apply_for_car_delivery_FButton_next).performClick();
		Apply_For_Deliver_Goods_Freight_Car_3 carThree = open(shadowOf(car).getNextStartedActivity(),
				Apply_For_Deliver_Goods_Freight_Car_3.class);
		submit(carThree, FREIGHT, true, "13900000009", true);
		assertUnderReview(carThree);
		// The driving-license photo must still be uploaded after returning to step 3.
		assertStored(server.store.member(Store.SENDER_ID).driving_license_pic, driving);
	}
}
