/*
 * Robolectric tests for the scenario tab and its editors. They cover listing scenarios from the
 * gateway, refreshing, the timeout, the enable switch, editing, deleting and adding from the menu,
 * the 13-byte name limit and the week-day bits. Each test opens the tab with openTab, which starts
 * the app with sub-device 7 and can push a 0x41 list frame, then checks the frames written to the
 * gateway. Expected save frames are built with ProtocolUtils.editScenario and addScenario, so the
 * tests compare the scenario's fields as encoded without spelling out the layout.
 */
package com.gizwits.opensource.appkit.ControlModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.opensource.appkit.TestSupport;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.bean.DeviceAction;
import com.gizwits.opensource.bean.Scenario;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScenarioTest {
	/**
	 * This three-byte list request is sent when the tab opens, when it refreshes and after a child
	 * screen returns OK.
	 */
	private static final byte[] GET_LIST = { 0, 3, 0x40 };
	private static final ProtocolUtils P = ProtocolUtils.getInstance();
	private GizWifiCentralControlDevice gw;
	private GosDeviceControlActivity app;

	/**
	 * Tab 1 is the scenario tab. The list frame is pushed with report, and only when scenarios are
	 * given, so a call with none leaves the request unanswered.
	 */
	private ListView openTab(Scenario... list) {
		gw = TestSupport.gateway("7");
		app = TestSupport.startApp();
		((ViewGroup) app.findViewById(R.id.indicator)).getChildAt(1).performClick();
		TestSupport.idle();
		if (list.length > 0) {
			TestSupport.report(gw, listFrame(list));
		}
		return (ListView) app.findViewById(R.id.list_scenario);
	}

	/** A 0x41 reply holding the records that addScenario(s) encodes. */
	private static byte[] listFrame(Scenario... list) {
		byte[][] records = new byte[list.length][];
		for (int i = 0; i < list.length; i++) {
			records[i] = TestSupport.record(list[i]);
		}
		return TestSupport.frame(0x41, records);
	}

	/**
	 * actionCount is taken from the actions passed, so it always matches the action list.
	 */
	private static Scenario scenario(int id, String name, int type, int cycle, boolean enable, DeviceAction... actions) {
		Scenario s = new Scenario();
		s.setId((byte) id);
		s.setScenarioName(name.getBytes());
		s.setScenarioType(type);
		s.setCycleModel((byte) cycle);
		s.setEnable(enable);
		s.setActionCount((byte) actions.length);
		s.setActionList(Arrays.asList(actions));
		return s;
	}

	/**
	 * Brightness is fixed at 80, so actions differ only in sub-device, type and time.
	 */
	private static DeviceAction action(String sdid, int type, int hour, int min) {
		DeviceAction a = new DeviceAction();
		a.setDeviceId(sdid);
		a.setActionType((byte) type);
		a.setBrightness((byte) 80);
		a.setActionHour((byte) hour);
		a.setActionMin((byte) min);
		return a;
	}

	/**
	 * Header rows carry a label view and scenario rows a name view, so one list holds both in
	 * display order.
	 */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View label = list.getChildAt(i).findViewById(R.id.label);
			View name = list.getChildAt(i).findViewById(R.id.scenario_name);
			texts.add(((TextView) (label != null ? label : name)).getText().toString());
		}
		return texts;
	}

	private static void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
		TestSupport.idle();
	}

	/**
	 * Clicking a row starts the editor for a result from the tab; the editor is then built from
	 * that same intent.
	 */
	private EditScenarioActivity openEdit(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, 0);
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EditScenarioActivity.class, intent).setup().get();
	}

	/**
	 * Checks that the menu offers adding a scenario before selecting it.
	 */
	private AddScenarioActivity openAdd() {
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		assertEquals("添加情景", menu.getItem(0).getTitle());
		app.onOptionsItemSelected(menu.getItem(0));
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		AddScenarioActivity add = Robolectric.buildActivity(AddScenarioActivity.class, intent).setup().get();
		TestSupport.idle();
		return add;
	}

	/**
	 * Child 1 of the add screen's indicator is the delay tab, whose name field the tests then
	 * fill.
	 */
	private static EditText delayTab(AddScenarioActivity add) {
		((ViewGroup) add.findViewById(R.id.scenario_indicator)).getChildAt(1).performClick();
		TestSupport.idle();
		return (EditText) add.findViewById(R.id.delay_edt_name);
	}

	@Test
	public void scenarioTabListsRefreshesTimesOutAndSwitches() {
		ListView list = openTab();
		assertArrayEquals(GET_LIST, TestSupport.lastFrame(gw));
		// With no reply, eight seconds of looper time is enough to reach the list timeout toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("获取情景列表超时", ShadowToast.getTextOfLatestToast());

		// Clearing the writes shows that the refresh sends its own list request.
		gw.getWritten().clear();
		((ScenarioFragment) ControlFragment.scenarioFragment).onRefresh();
		assertArrayEquals(GET_LIST, TestSupport.lastFrame(gw));
		Scenario timing = scenario(2, "早上", 0, 0x1f, false);
		TestSupport.report(gw, listFrame(timing, scenario(1, "回家", 1, 0, true)));
		// The frame lists the timing scenario first, yet the view puts the delay group and its
		// header before the timing group.
		assertEquals(Arrays.asList("延时情景", "回家", "定时情景", "早上"), texts(list));

		// Row 3 is the disabled timing scenario. Its switch sends an edit with enable set, so the
		// expected frame is built from the same object after setting enable to true.
		list.getChildAt(3).findViewById(R.id.img_switch).performClick();
		timing.setEnable(true);
		assertArrayEquals(P.editScenario(timing), TestSupport.lastFrame(gw));
	}

	@Test
	public void editScenarioSavesAndDeletes() {
		DeviceAction light = action("7", 1, 7, 30);
		// Row 0 is a header, so the only scenario is at row 1.
		ListView list = openTab(scenario(5, "早上", 0, 0x01, true, light));
		EditScenarioActivity edit = openEdit(list, 1);
		((EditText) edit.findViewById(R.id.edt_name)).setText("晚上");
		// Week1 was set and week7 was not, so toggling both turns the cycle byte 0x01 into 0x40.
		click(edit, R.id.week1, R.id.week7, R.id.toolbar_save);
		assertArrayEquals(P.editScenario(scenario(5, "晚上", 0, 0x40, true, light)), TestSupport.lastFrame(gw));
		// A 0x51 reply with 1 makes the editor set RESULT_OK and finish.
		TestSupport.reply(gw, 0x51, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());

		gw.getWritten().clear();
		// Returning OK to the tab makes it request the list again.
		shadowOf(app).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		TestSupport.idle();
		assertArrayEquals(GET_LIST, TestSupport.lastFrame(gw));

		EditScenarioActivity delete = openEdit(list, 1);
		click(delete, R.id.btn_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// The delete frame is four bytes ending with scenario id 5, and its success reply is 0x61
		// with 1.
		assertArrayEquals(new byte[] { 0, 4, 0x60, 5 }, TestSupport.lastFrame(gw));
		TestSupport.reply(gw, 0x61, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
		assertTrue(delete.isFinishing());
	}

	@Test
	public void addScenarioFromMenu() {
		openTab();
		AddScenarioActivity add = openAdd();
		((EditText) add.findViewById(R.id.timing_edt_name)).setText("起床");
		// Selecting week2 gives cycle 0x02, and the add-action row opens the action picker for a
		// result.
		click(add, R.id.timing_week2, R.id.timing_linear_add_action);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(EditActionActivity.class.getName(), pick.getComponent().getClassName());
		DeviceAction light = action("7", 1, 6, 45);
		// The picker returns an array of actions under the action extra.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("action", new DeviceAction[] { light }));
		click(add, R.id.timing_save);
		// A new scenario is encoded with id 0.
		assertArrayEquals(P.addScenario(scenario(0, "起床", 0, 0x02, true, light)), TestSupport.lastFrame(gw));

		// A 0x31 reply with 1 is the add success, after which the tab reloads the list.
		TestSupport.reply(gw, 0x31, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		gw.getWritten().clear();
		shadowOf(app).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		TestSupport.idle();
		assertArrayEquals(GET_LIST, TestSupport.lastFrame(gw));
	}

	@Test
	public void newScenarioTakesItsTypeFromTheIntent() {
		EditScenarioActivity add = Robolectric.buildActivity(EditScenarioActivity.class,
				new Intent().putExtra("isAdd", true).putExtra("scenarioType", 1)).setup().get();
		assertEquals(View.GONE, add.findViewById(R.id.lay_cycle).getVisibility());
		assertEquals("延时时间", ((TextView) add.findViewById(R.id.time_tips)).getText().toString());
	}

	@Test
	public void nameIsAtMostThirteenUtf8Bytes() {
		ListView list = openTab(scenario(5, "早上", 0, 0, true));
		EditScenarioActivity edit = openEdit(list, 1);
		((EditText) edit.findViewById(R.id.edt_name)).append("好");
		// The name is now three CJK characters, 9 UTF-8 bytes, which is within the limit.
		click(edit, R.id.toolbar_save);
		assertArrayEquals(P.editScenario(scenario(5, "早上好", 0, 0, true)), TestSupport.lastFrame(gw));

		AddScenarioActivity add = openAdd();
		gw.getWritten().clear();
		((EditText) add.findViewById(R.id.timing_edt_name)).setText("一二三四五");
		// Five CJK characters are 15 bytes, more than 13, so the save only toasts and writes
		// nothing.
		click(add, R.id.timing_save);
		assertEquals("名称长度过长", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.lastFrame(gw));
		// Four CJK characters and one ASCII letter are 12 + 1 = 13 bytes, which is accepted; the
		// delay tab encodes the scenario as type 1.
		delayTab(add).setText("一二三四a");
		click(add, R.id.delay_save);
		assertArrayEquals(P.addScenario(scenario(0, "一二三四a", 1, 0, true)), TestSupport.lastFrame(gw));
	}

	@Test
	public void weekDaysKeepBitSevenApartAndClearedDaysAreCleared() {
		// Row 0 is a header, and rows 1 and 2 hold the two timing scenarios.
		ListView list = openTab(scenario(5, "a", 0, 0x81, true), scenario(6, "b", 0, 0x80, true));
		EditScenarioActivity edit = openEdit(list, 1);
		assertTrue(edit.findViewById(R.id.week1).isSelected());
		click(edit, R.id.week1, R.id.toolbar_save);
		// Byte 19 of the edit frame is the cycle byte. Clearing week1 removes bit 0 of 0x81 and
		// keeps bit 7, which gives 0x80.
		assertEquals((byte) 0x80, TestSupport.lastFrame(gw)[19]);
		// Week3 toggled twice cancels out, leaving week7, bit 6, so the byte is 0x40.
		click(openEdit(list, 2), R.id.week3, R.id.week7, R.id.week3, R.id.toolbar_save);
		assertEquals(0x40, TestSupport.lastFrame(gw)[19]);

		AddScenarioActivity add = openAdd();
		((EditText) add.findViewById(R.id.timing_edt_name)).setText("t");
		// Week1 on and then off leaves week4, bit 3, which is 0x08.
		click(add, R.id.timing_week1, R.id.timing_week4, R.id.timing_week1, R.id.timing_save);
		assertEquals(0x08, TestSupport.lastFrame(gw)[19]);
		delayTab(add).setText("d");
		// A day toggled twice leaves the cycle byte empty on the delay tab as well.
		click(add, R.id.delay_week6, R.id.delay_week6, R.id.delay_save);
		assertEquals(0, TestSupport.lastFrame(gw)[19]);
	}
}
