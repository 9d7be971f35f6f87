/*
 * Robolectric tests for the snore recorder screens, which store sessions and clips through
 * ORMLite, and for lists with an A–Z index bar. The Mic shadow replaces MediaRecorder. Tests set a
 * static amplitude that the recorder's polling reads. Each start records its output path in takes
 * and creates the file on disk, and busy makes start throw. hold lets real wall time pass at a
 * given amplitude, so the recorder's own timers see each stretch. Mic's fields are static and
 * shared across tests; freshDatabase resets busy and the ORMLite helper before each test.
 */
package com.brivatia.hospital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.hululibrary.ChooseDelActivity_;
import com.brivatia.hospital.hululibrary.HuLuListActivity_;
import com.brivatia.hospital.hululibrary.MainActivity_;
import com.brivatia.hospital.hululibrary.RecordActivity;
import com.brivatia.hospital.hululibrary.RecordActivity_;
import com.brivatia.hospital.hululibrary.db.DataHelper;
import com.brivatia.hospital.hululibrary.db.HuLuItem;
import com.brivatia.hospital.hululibrary.db.HuLuRecord;
import com.brivatia.hospital.indexableliseviewlibrary.activity.IndexableListViewActivity;
import com.brivatia.hospital.indexableliseviewlibrary.model.SortModel;
import com.brivatia.hospital.indexableliseviewlibrary.utils.PinyinComparator;
import com.brivatia.hospital.ui.DepartmentsNameListActivity;
import com.brivatia.hospital.ui.MainActivity;
import com.brivatia.hospital.ui.adapter.DetailsNameListAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Installs Mic for every test in this class.
 */
@Config(shadows = SnoreAndIndexTest.Mic.class)
public class SnoreAndIndexTest extends AppTestBase {

	/** The microphone as the recorder polls it; each started take writes its output file. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Volatile, so a value set on the test thread is seen by whichever thread polls it.
		 */
		static volatile int amplitude;
		/**
		 * The output path of each successful start, in start order. Callers clear it before
		 * recording.
		 */
		static final List<String> takes = Collections.synchronizedList(new ArrayList<>());
		/** busy: start fails as with a microphone in use; last: the latest started; dead: polls once released. */
		static volatile boolean busy;
		static volatile Mic last;
		static final AtomicInteger dead = new AtomicInteger();
		/**
		 * The recorder being shadowed, so a test can pass it to the recorder's error listener.
		 */
		@RealObject MediaRecorder real;

		@Implementation
		protected void start() {
			// The busy check runs before super.start, so a refused start leaves last and takes
			// unchanged.
			if (busy) throw new IllegalStateException("microphone busy");
			last = this;
			super.start();
			takes.add(getOutputPath());
			try {
				// Creating the file lets later exists() checks tell clips that were kept from
				// clips that were deleted.
				new File(getOutputPath()).createNewFile();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Implementation
		protected int getMaxAmplitude() {
			// Each poll of a released recorder is counted in dead and then throws, as a released
			// recorder would.
			if (getState() == STATE_RELEASED) {
				dead.incrementAndGet();
				throw new IllegalStateException("released");
			}
			return amplitude;
		}
	}

	/** Amplitudes as the recorder turns them into decibels (amplitude / 600, 20·log10). */
	private static final int QUIET = 0, NOISE_9DB = 1800, LOUD_12DB = 2400, SNORE_20DB = 6000;

	/** OpenHelperManager keeps one helper per process; each test has a new app and database. */
	@Before
	public void freshDatabase() {
		// Clearing the helper makes the next getHelper build one bound to this test's app and
		// database.
		OpenHelperManager.setHelper(null);
		Mic.busy = false;
	}

	private static void hold(int amplitude, long ms) {
		// The amplitude is set before the wait, so it holds for the whole ms that follow.
		Mic.amplitude = amplitude;
		long end = System.currentTimeMillis() + ms;
		waitFor("time to pass", () -> System.currentTimeMillis() > end);
	}

	private static <T> RuntimeExceptionDao<T, Integer> dao(Class<T> c) {
		return OpenHelperManager.getHelper(app(), DataHelper.class).getRuntimeExceptionDao(c);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clears takes, starts recording, and spends 5.5 s on noise for the ambient measurement. No
	 * snore may be counted in that time.
	 */
	private static RecordActivity_ record(Intent intent) {
		Mic.takes.clear();
		RecordActivity_ rec = start(RecordActivity_.class, intent);
		hold(NOISE_9DB, 5500); // 前 5 秒测环境音
		assertEquals("0", text(rec, R.id.num));
		return rec;
	}

	private static void stop(RecordActivity_ rec) {
		// The start button also stops a session in progress, and stopping finishes the screen.
		rec.findViewById(R.id.start).performClick();
		assertTrue(rec.isFinishing());
	}

	private static ListView rows(Activity a, int id, int count) {
		ListView list = a.findViewById(id);
		// Both the adapter count and the laid-out child count must match, so getChildAt works for
		// every row.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list;
	}

	@Test
	public void snoreRecorderRecordsPlaysAndDeletesSessions() {
		start(MainActivity.class).findViewById(R.id.linHulu).performClick();
		ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class, awaitStarted("the recorder")).setup();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(notice).getTitle());
		// Once the notice is confirmed, a second MainActivity_ shows no new dialog; the latest
		// dialog is still the same one.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(MainActivity_.class).setup();
		assertTrue(notice == ShadowAlertDialog.getLatestAlertDialog());

		MainActivity_ sessions = home.get();
		sessions.findViewById(R.id.record).performClick();
		RecordActivity_ rec = record(awaitStarted("recording"));
		// Two 5 s snore stretches with 4.5 s of quiet between them count as two snores.
		hold(SNORE_20DB, 5000);
		hold(QUIET, 4500);
		hold(SNORE_20DB, 5000);
		assertEquals("2", text(rec, R.id.num));
		stop(rec);
		home.pause().resume();
		ListView list = rows(sessions, R.id.listV, 1);
		// 5.5 + 5 + 4.5 + 5 = 20 s of recording, so the length reads 0 min 2x s. The two clips
		// together come to 6–8 s of snoring.
		assertTrue(screenText(sessions), screenText(sessions).matches("(?s).*记录时间：0分2\\d秒\\(.*\\)\n呼噜时长：0分[6-8]秒\\(占\\d+%\\)\n2\n次\n.*"));

		List<HuLuItem> clips = dao(HuLuItem.class).queryForAll();
		assertEquals(2, clips.size());
		for (HuLuItem clip : clips) assertTrue(new File(clip.path).exists());
		List<ShadowMediaPlayer> players = new ArrayList<>();
		List<DataSource> sources = new ArrayList<>();
		// Every data source is reported as 1000 ms long and logged in sources, so the number of
		// prepared clips can be counted.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = awaitStarted("the clips");
		HuLuListActivity_ clipList = start(HuLuListActivity_.class, open);
		ListView clipRows = rows(clipList, android.R.id.list, 2);
		assertTrue(screenText(clipList).matches("(?s).*第1次\n\\S+  \\S+  0分[34]秒\n第2次\n.*"));
		clipRows.getChildAt(0).findViewById(R.id.play).performClick();
		ShadowMediaPlayer player = players.get(0);
		waitFor("the first clip", () -> player.getDataSource() != null);
		assertEquals(DataSource.toDataSource(clips.get(0).path), player.getDataSource());
		clipRows.invalidateViews(); // 重绘不重新播放
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Exactly one source means the redraw did not start a second playback.
		assertEquals(1, sources.size());
		// Idling past the first clip's recorded length plus 100 ms lets playback move on to the
		// second clip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clips.get(0).endTime.getTime() - clips.get(0).startTime.getTime() + 100));
		assertEquals(DataSource.toDataSource(clips.get(1).path), player.getDataSource());

		for (int i = 0; i < 2; i++) {
			HuLuRecord old = new HuLuRecord();
			// Two older sessions, 2 and 3 hours back and 10 minutes long each, make three rows.
			old.startTime = new Date(System.currentTimeMillis() - 3600000 * (i + 2));
			old.endTime = new Date(old.startTime.getTime() + 600000);
			dao(HuLuRecord.class).create(old);
		}
		home.pause().resume();
		list = rows(sessions, R.id.listV, 3);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除?", shadowOf(sure).getMessage());
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rows(sessions, R.id.listV, 2);
		// The long-pressed row at position 2 was the session recorded above, the one with id 1.
		assertEquals(null, dao(HuLuRecord.class).queryForId(1));

		sessions.findViewById(R.id.delRecord).performClick();
		ChooseDelActivity_ choose = start(ChooseDelActivity_.class, awaitStarted("the delete list"));
		ListView ticks = rows(choose, R.id.listV, 2);
		// Ticks both remaining rows. Deleting the chosen rows finishes the screen and empties the
		// table.
		ticks.performItemClick(ticks.getChildAt(0), 0, 0);
		ticks.performItemClick(ticks.getChildAt(1), 1, 0);
		choose.findViewById(R.id.deleteChosen).performClick();
		assertTrue(choose.isFinishing());
		assertEquals(0, dao(HuLuRecord.class).countOf());
	}

	@Test
	public void onlyLoudStretchesOfOverThreeSecondsCountAsSnores() {
		RecordActivity_ rec = record(new Intent(app(), RecordActivity_.class));
		hold(LOUD_12DB, 2600); // 12 dB 已超阈值，但片段不足 3 秒
		hold(QUIET, 4500);
		hold(SNORE_20DB, 2500);
		hold(NOISE_9DB, 2000); // 不足 4 秒的间歇不打断片段
		hold(SNORE_20DB, 2500);
		stop(rec);
		List<String> clips = new ArrayList<>(Mic.takes);
		// huluVoice.amr is the whole-session take, so dropping it leaves only the per-snore takes.
		clips.removeIf(p -> p.endsWith("huluVoice.amr"));
		assertEquals(2, clips.size());
		// The first take, the 2.6 s loud stretch, is too short and its file is removed.
		assertFalse(new File(clips.get(0)).exists());
		List<HuLuItem> saved = dao(HuLuItem.class).queryForAll();
		assertEquals(1, saved.size());
		assertEquals(clips.get(1), saved.get(0).path);
		assertTrue(new File(saved.get(0).path).exists());
		assertEquals(1, saved.get(0).seq);
		// The two 2.5 s snores and the 2 s gap merge into one clip of about 7 s, more than 5 s.
		assertTrue(saved.get(0).endTime.getTime() - saved.get(0).startTime.getTime() > 5000);
		assertEquals(1, dao(HuLuRecord.class).queryForId(saved.get(0).rid).huluNum);
	}

	@Test
	public void microphoneFailuresAreShownAndTheRecorderIsDropped() throws ReflectiveOperationException {
		Mic.busy = true;
		// A busy microphone makes start throw; the screen shows an error dialog and is then
		// destroyed.
		ActivityController<RecordActivity_> failed = Robolectric.buildActivity(RecordActivity_.class).setup();
		waitFor("the busy microphone's error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		failed.destroy();
		Mic.busy = false;
		ShadowAlertDialog.reset();
		RecordActivity_ rec = record(new Intent(app(), RecordActivity_.class));
		Mic.amplitude = SNORE_20DB;
		// Two takes mean the session file plus a started snore clip.
		waitFor("a snore's take", () -> Mic.takes.size() == 2);
		// Reads the private clip in progress so its start can be moved back an hour.
		java.lang.reflect.Field item = RecordActivity.class.getDeclaredField("item");
		item.setAccessible(true);
		HuLuItem snore = (HuLuItem) item.get(rec);
		snore.startTime = new Date(snore.startTime.getTime() - 3600000); // 一小时以上的片段
		// With an hour or more elapsed, the timer shows hours, minutes and seconds as two digits
		// each.
		waitFor("the hour form", () -> text(rec, R.id.curTime).matches("\\d\\d'\\d\\d\"\\d\\d"));

		// Fires the recorder's own error listener with the real recorder as the source.
		Mic.last.getErrorListener().onError(Mic.last.real, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("录音服务器异常"));
		hold(QUIET, 200);
		// dead is cleared after the error settles. No poll in the next 500 ms shows that polling
		// stopped once the recorder was released.
		Mic.dead.set(0);
		hold(QUIET, 500);
		assertEquals(0, Mic.dead.get());
	}

	private static void touch(ListView list, int action, float x, int letter) {
		long t = SystemClock.uptimeMillis();
		// y is the centre of one of 27 equal slots: (letter + 0.5) / 27 of the height. 'B', at
		// index 2, lands at 2.5 / 27 of the list height.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, list.getHeight() * (letter + 0.5f) / 27, 0));
	}

	/** Touches the index bar at a letter of "#A…Z" and lets the list lay out. */
	private static void tapBar(ListView list, char letter) {
		// '#' is index 0 and 'A' is index 1. x sits 5 px inside the right edge, where the bar
		// takes touches.
		int i = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter);
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 5, i);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void indexBarJumpsToALettersSection() {
		IndexableListViewActivity demo = start(IndexableListViewActivity.class);
		ListView list = demo.findViewById(R.id.listview);
		waitFor("rows", () -> list.getChildCount() > 0);
		assertTrue(screenText(demo).startsWith("A\n阿狸\n阿狸\n"));
		tapBar(list, 'B');
		assertEquals(11, list.getFirstVisiblePosition());
		assertTrue(screenText(demo).startsWith("B\n鲍勃\n鲍勃\n"));
		tapBar(list, 'C');
		assertEquals(20, list.getFirstVisiblePosition());
		tapBar(list, 'Z');
		// There is no Z section, and the list is at position 0 afterwards.
		assertEquals(0, list.getFirstVisiblePosition());
		// The same touch at x = 10, away from the bar, is not taken as an index jump, so the list
		// stays at 0.
		touch(list, MotionEvent.ACTION_DOWN, 10, 3);
		touch(list, MotionEvent.ACTION_UP, 10, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getFirstVisiblePosition());

		pickHospital("02", "心脑血管病医院");
		DepartmentsNameListActivity depts = start(DepartmentsNameListActivity.class);
		ListView deptList = depts.findViewById(R.id.department_list);
		waitFor("departments", () -> deptList.getChildCount() == 3);
		tapBar(deptList, 'X');
		// 'X' selects the third of the three departments.
		assertEquals(2, deptList.getSelectedItemPosition());
	}

	@Test
	public void sectionIndexingRules() {
		String[][] rows = {{"x", "心内科"}, {"1", "120急救"}, {"E", "儿科"}, {"xn", "胸外科"}, {"X", "血液科"}};
		List<SortModel> models = new ArrayList<>();
		for (String[] r : rows) {
			SortModel m = new SortModel();
			m.setSortLetters(r[0]);
			m.setDiscription(r[1]);
			models.add(m);
		}
		Collections.sort(models, new PinyinComparator());
		String order = "";
		for (SortModel m : models) order += m.getSortLetters() + m.getDiscription() + " ";
		// In the expected order, the digit and the two-letter value come out as "#", lowercase "x"
		// as "X", and "#" rows sort first.
		assertTrue(order, order.matches("#120急救 #胸外科 E儿科 X(心内科|血液科) X(心内科|血液科) "));
		// The two "#" rows compare as equal.
		assertEquals(0, new PinyinComparator().compare(models.get(0), models.get(1)));

		DetailsNameListAdapter adapter = new DetailsNameListAdapter(app(), null);
		adapter.setData(models);
		Object[] sections = adapter.getSections();
		// 27 sections: "#" and then A to Z.
		assertEquals(27, sections.length);
		assertArrayEquals(new Object[]{"#", "A", "B"}, java.util.Arrays.copyOf(sections, 3));
		// A section starts at its first row, for example E at 2 and X at 3. A letter with no rows,
		// such as K, gives 0.
		assertEquals(2, adapter.getPositionForSection('E'));
		assertEquals(3, adapter.getPositionForSection('X'));
		assertEquals(0, adapter.getPositionForSection('K'));
		assertEquals('X', adapter.getSectionForPosition(4));
		String headers = "";
		for (int i = 0; i < models.size(); i++) {
			View row = adapter.getView(i, null, null);
			TextView letter = row.findViewById(R.id.sortLetters);
			headers += letter.getVisibility() == View.VISIBLE ? letter.getText() : "-";
		}
		// The letter header shows only on the first row of each section, and "-" marks rows where
		// it is hidden.
		assertEquals("#-EX-", headers);
	}
}
