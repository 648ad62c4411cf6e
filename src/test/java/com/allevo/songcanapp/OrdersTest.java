/*
 * Drives the shop's main screen end to end through AppHost and the Backend stub. It covers voice
 * ordering with the record area, paging and refreshing the order list, hastening and cancelling,
 * dialing, voice playback and the my-service screen. register sets main and lv, which the other
 * helpers read, so every test calls it first or sets main itself. press puts VOICE into the
 * recorder's output file, speak adds a timed hold and a release, and order waits until the count
 * line shows the new total. toast clears earlier toasts before acting, so its wait only sees what
 * the action caused.
 */
package com.allevo.songcanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevo.javabean.OrderData;
import com.allevo.stub.Backend;
import com.allevo.utils.BBListView;
import com.allevo.utils.MD5Utils;
import com.allevo.utils.PlayerButton;
import com.allevo.utils.Tools;
import com.allevo.voice.SoundMeter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Rule
	public AppHost host = new AppHost();
	private static final String MOBILE = "13800000001";
	/**
	 * The bytes written as each recording; the playback test compares the downloaded file against
	 * them to show the voice comes back unchanged.
	 */
	private static final byte[] VOICE = "#!AMR\n voice of the shop".getBytes();
	private MainActivity_sliding main;
	private ListView lv;

	/** registers a shop through the screens and stays on its main screen */
	private void register() throws Exception {
		main = host.register(MOBILE);
		// The inner ListView of the refreshable list. Its child 0 is a header, which row and the
		// getItem calls below skip.
		lv = ((BBListView) main.findViewById(R.id.lv_details)).getRefreshableView();
		// Waits up to 20 s of idling for ll_date to show, which is taken as the sign that the main
		// screen is ready.
		assertTrue(host.idleUntil(() -> main.findViewById(R.id.ll_date).getVisibility() == View.VISIBLE, 20000));
	}

	/** holds the record area for millis of real time, the microphone giving VOICE */
	private MediaRecorder speak(long millis) throws Exception {
		MediaRecorder r = press();
		host.idle(millis);
		// The release ends the recording. Its length is only the time idled between press and
		// release: 300 ms gets rejected as too short, and 1100 ms makes an order.
		main.findViewById(R.id.ding).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return r;
	}

	/** a finger comes down on the record area, the microphone giving VOICE */
	private MediaRecorder press() throws Exception {
		main.findViewById(R.id.ding).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Reads SoundMeter's private mRecorder after the DOWN event, so it finds the recorder that
		// the touch started.
		Field f = SoundMeter.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		MediaRecorder r = (MediaRecorder) f.get(SoundMeter.getRecorder());
		// Robolectric's recorder writes no sound, so VOICE is put at its output path here. That
		// file is what the app later uploads.
		Files.write(Paths.get(shadowOf(r).getOutputPath()), VOICE);
		return r;
	}

	/** orders by voice; waits for the list to count n orders in progress */
	private void order(int n) throws Exception {
		speak(1100);
		// Matches only the in-progress part of the count line. Inside a loop, each order(i) waits
		// until order i has arrived before the next one is recorded.
		assertTrue(host.idleUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_count_info).startsWith("进行中：" + n + "单"), 20000));
	}

	/** a finger moves over v from fromY to toY and rests before lifting */
	private void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Makes 14 moves 100 ms apart. The first 10 step evenly toward toY, and Math.min keeps
		// moves 11 to 14 at toY as the rest before lifting. With 400 to -1600, move 5 is at 400 +
		// (-2000)*5/10 = -600.
		for (int i = 1; i <= 14; i++) {
			int y = fromY + (toY - fromY) * Math.min(i, 10) / 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** row view of the order at position (header is child 0) */
	private View row(int position) {
		// Turns an adapter position into a child index: +1 skips the header, and subtracting the
		// first visible position allows for scrolling. A row that is off screen gives null.
		return lv.getChildAt(position + 1 - lv.getFirstVisiblePosition());
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * After reset the latest toast is null, so the 20 s wait ends only on a toast shown after the
	 * action.
	 */
	private String toast(Callable<?> action) throws Exception {
		ShadowToast.reset();
		action.call();
		assertTrue(host.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void orderListPagesRefreshesAndShowsDetails() throws Exception {
		register();
		// With no orders, the iv_default placeholder shows and the list is GONE.
		assertTrue(shown(main.findViewById(R.id.content_frame), R.id.iv_default));
		assertEquals(View.GONE, main.findViewById(R.id.lv_details).getVisibility());
		assertEquals("进行中：0单；已签收：0单！", text(main.getWindow().getDecorView(), R.id.tv_count_info));
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), text(main.getWindow().getDecorView(), R.id.tv_today_time));
		for (int i = 1; i <= 6; i++) {
			order(i);
		}
		BBListView bb = (BBListView) main.findViewById(R.id.lv_details);
		assertEquals(View.GONE, main.findViewById(R.id.iv_default).getVisibility());
		assertEquals("进行中：6单；已签收：0单！", text(main.getWindow().getDecorView(), R.id.tv_count_info));
		assertEquals(View.VISIBLE, bb.getFooterLoadingView().getVisibility());
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		View first = row(0);
		assertEquals("等待接单", text(first, R.id.waitstate));
		// The order number is today's date followed by a four-digit sequence. The first row holds
		// order 0006, so the newest order comes first.
		assertEquals("订单编号：" + today + "0006", text(first, R.id.tv_bianhao));
		assertEquals("顾客电话：" + MOBILE, text(first, R.id.tv_phonenumber));
		assertEquals(View.GONE, first.findViewById(R.id.ll_dizhi).getVisibility());
		// ll_xiangxi opens the address and hides iv_xiangxi. Clicking ll_dizhi closes it again and
		// brings the icon back.
		first.findViewById(R.id.ll_xiangxi).performClick();
		assertTrue(shown(first, R.id.ll_dizhi));
		assertEquals(View.GONE, first.findViewById(R.id.iv_xiangxi).getVisibility());
		first.findViewById(R.id.ll_dizhi).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.ll_dizhi).getVisibility());
		assertTrue(shown(first, R.id.iv_xiangxi));
		// 滑到最后一行：加载第二页
		drag(lv, 400, -1600);
		// The wrapped adapter also counts the header and the footer. So 8 means all six orders are
		// loaded after page 2, and the 7 after the refresh means five orders on page 1 with more
		// to come.
		assertTrue(host.idleUntil(() -> lv.getAdapter().getCount() == 8, 20000));
		assertEquals(View.GONE, bb.getFooterLoadingView().getVisibility());
		// 下拉刷新：重新加载第一页
		lv.setSelection(0);
		host.idle(200);
		drag(bb, 50, 700);
		assertTrue(host.idleUntil(() -> lv.getAdapter().getCount() == 7, 20000));
		assertEquals(View.VISIBLE, bb.getFooterLoadingView().getVisibility());
		// 底部加载视图是列表的最后一项
		assertEquals(bb.getFooterLoadingView().getParent(), lv.getAdapter().getView(lv.getCount() - 1, null, lv));
	}

	@Test
	public void voiceOrderRecordsUploadsAndRejectsShortOnes() throws Exception {
		register();
		// A 300 ms hold is rejected. The recorder settings are still checked: output file under
		// external storage in rrkd, microphone source, AMR_NB format.
		MediaRecorder r = speak(300);
		assertEquals(Environment.getExternalStorageDirectory() + "/rrkd", new File(shadowOf(r).getOutputPath()).getParent());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(r).getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadowOf(r).getOutputFormat());
		assertEquals("录音时间短于1秒，无法下单", text(main.getWindow().getDecorView(), R.id.tv_short));
		assertTrue(shown(main.getWindow().getDecorView(), R.id.voice_too_short));
		// Runs 2 s of the main looper's fake clock so the short-voice popup hides by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, main.findViewById(R.id.rcChat_popup).getVisibility());
		// 按住一秒以上：上传后列表里是一单等待接单
		order(1);
		assertEquals("等待接单", text(row(0), R.id.waitstate));
		// The player button shows whole seconds with a quote mark, so a 1100 ms hold shows 1".
		assertEquals("1\"", text(row(0), R.id.player_btn));
		assertEquals(View.GONE, main.findViewById(R.id.rcChat_popup).getVisibility());
		// 同一帐号在别的手机上登录后，这里的 token 失效：后台拒绝下单，显示它的消息
		AppHost.api(false, "login", "username", MOBILE, "pwd", MD5Utils.MD5("secret1"));
		assertEquals("登录已失效，请重新登录", toast(() -> speak(1100)));
		assertEquals(View.GONE, main.findViewById(R.id.rcChat_popup).getVisibility());
	}

	@Test
	public void voiceHeldPast60SecondsStopsAndSendsByItself() throws Exception {
		register();
		press();
		// No release follows the press. The wait runs to 90 s, past the 60 s limit, so the order
		// can only come from the app stopping and sending by itself.
		assertTrue(host.idleUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_count_info).startsWith("进行中：1单"), 90000));
		assertEquals("您的语音超过60秒，我们将发送您60s以内的语音", text(main.getWindow().getDecorView(), R.id.tv_short));
		assertEquals("60\"", text(row(0), R.id.player_btn));
	}

	@Test
	public void hastenAndCancelWaitingOrders() throws Exception {
		register();
		order(1);
		assertEquals("催单成功！", toast(() -> row(0).findViewById(R.id.bt_cuidan).performClick()));
		// This changes only the backend; the row still shows waiting with both buttons. So both
		// clicks reach the backend, and each one is refused with a toast of its own.
		Backend.accept("1", "张三", "13900000000");
		// 列表还没刷新（推送到来之前）：后台拒绝
		ShadowToast.reset();
		row(0).findViewById(R.id.bt_cuidan).performClick();
		row(0).findViewById(R.id.bt_cancel).performClick();
		assertTrue(host.idleUntil(() -> ShadowToast.shownToastCount() == 2, 20000));
		assertTrue(ShadowToast.showedToast("订单已被接单，无需催单"));
		assertTrue(ShadowToast.showedToast("订单不是等待接单状态，无法取消订单"));
		// The second order is cancelled. The count then drops back to 1 in progress, and the
		// accepted first order moves to row 1.
		order(2);
		assertEquals("取消订单成功！", toast(() -> row(0).findViewById(R.id.bt_cancel).performClick()));
		assertTrue(host.idleUntil(() -> "取消".equals(text(row(0), R.id.waitstate)), 20000));
		assertEquals("进行中：1单；已签收：0单！", text(main.getWindow().getDecorView(), R.id.tv_count_info));
		assertEquals("取消", text(row(0), R.id.qianstate));
		// After a cancel, the last column shows the cancel time as HH:mm:ss.
		assertTrue(text(row(0), R.id.qianshoutime).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.bt_cuidan).getVisibility());
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.bt_cancel).getVisibility());
		assertEquals("等待取货", text(row(1), R.id.waitstate));
		assertEquals("张三", text(row(1), R.id.cansongname));
	}

	@Test
	public void voiceReleasedAsTheCountdownEndsIsSentOnce() throws Exception {
		register();
		press();
		// the finger lifts just as the countdown's last tick reaches the app
		Thread.sleep(60500);
		main.findViewById(R.id.ding).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(host.idleUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_count_info).startsWith("进行中：1单"), 20000));
		assertEquals("60\"", text(row(0), R.id.player_btn));
	}

	@Test
	public void voiceOrderBeforeTheShopIsLocatedTellsTheUser() throws Exception {
		// Logs in with an account made by AppHost.account, without going through register. Only
		// main is set, so speak works here but lv is not used.
		Backend.reset();
		host.launch();
		host.waitFor(LoginActivity.class);
		AppHost.account(MOBILE, "secret1", "老王餐馆", "成都", "青羊区", "人民南路一段86号");
		host.type(R.id.ed_username, MOBILE);
		host.type(R.id.et_password, "secret1");
		host.click(R.id.bt_login);
		main = host.waitFor(MainActivity_sliding.class);
		// no GPS fix yet: nothing can be sent, and the user is told so
		assertEquals("发单失败", toast(() -> speak(1100)));
	}

	@Test
	public void dialCourierAndCustomerService() throws Exception {
		register();
		order(1);
		// The call icon stays invisible until a courier takes the order. The pull-to-refresh after
		// the backend accept brings it in.
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_phone).getVisibility());
		Backend.accept("1", "张三", "13900000000");
		drag(main.findViewById(R.id.lv_details), 50, 700);
		assertTrue(host.idleUntil(() -> shown(row(0), R.id.iv_phone), 20000));
		row(0).findViewById(R.id.iv_phone).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确认拨打送货人电话？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// host.outside collects the intents that leave the app: one per confirmed call, checked
		// below as ACTION_DIAL with tel: data.
		assertTrue(host.idleUntil(() -> host.outside.size() == 1, 20000));
		main.findViewById(R.id.iv_kefu).performClick();
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确认拨打客服电话？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.idleUntil(() -> host.outside.size() == 2, 20000));
		assertEquals(Intent.ACTION_DIAL, host.outside.get(0).getAction());
		assertEquals("tel:13900000000", host.outside.get(0).getDataString());
		assertEquals("tel:012-34567890", host.outside.get(1).getDataString());
	}

	@Test
	public void playDownloadsTheVoiceThenPausesAndResumes() throws Exception {
		register();
		order(1);
		PlayerButton b = (PlayerButton) row(0).findViewById(R.id.player_btn);
		// Item 1, because adapter item 0 is the header. The local path comes from the order's
		// voice URL through Tools.getLocalVoiceFile.
		File local = Tools.getLocalVoiceFile(((OrderData) lv.getAdapter().getItem(1)).getVoiceurl());
		// 设备能解码这段录音：5 秒
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		b.performClick();
		// As these asserts show, state 2 goes with the shared player playing and state 3 with it
		// paused. Each click switches between them.
		assertTrue(host.idleUntil(() -> b.getCurrentStat() == 2, 20000));
		assertEquals(Environment.getExternalStorageDirectory() + "/com.allevo.songcanapp/expresses", local.getParent());
		assertEquals(new String(VOICE), new String(Files.readAllBytes(local.toPath())));
		assertTrue(RrkdApplication.getApplication().getMediaPlayerInstence().isPlaying());
		b.performClick();
		assertEquals(3, b.getCurrentStat());
		assertFalse(RrkdApplication.getApplication().getMediaPlayerInstence().isPlaying());
		b.performClick();
		assertEquals(2, b.getCurrentStat());
	}

	@Test
	public void aVoiceThatCannotBeLoadedOrOpenedLeavesTheButtonReady() throws Exception {
		register();
		order(1);
		order(2);
		// 第一单的录音下载下来了，设备却打不开它
		PlayerButton first = (PlayerButton) row(1).findViewById(R.id.player_btn);
		File bad = Tools.getLocalVoiceFile(((OrderData) lv.getAdapter().getItem(2)).getVoiceurl());
		// Makes preparing that exact file fail. The wait needs both the downloaded file and the
		// button back at STATA_NORMAL, and no player may be kept.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("Prepare failed.: status=0x1"));
		first.performClick();
		assertTrue(host.idleUntil(() -> bad.exists() && first.getCurrentStat() == PlayerButton.STATA_NORMAL, 20000));
		assertEquals(null, RrkdApplication.getApplication().getMediaPlayerInstence());
		// 第二单的录音后台答不出来：不播放，也不留下半个文件
		PlayerButton second = (PlayerButton) row(0).findViewById(R.id.player_btn);
		File lost = Tools.getLocalVoiceFile(((OrderData) lv.getAdapter().getItem(1)).getVoiceurl());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lost.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// With the backend cleared, the voice URL has nothing to serve. There is no state change
		// to wait for, so a fixed 2 s idle follows, and then no partial file may remain.
		Backend.reset();
		second.performClick();
		host.idle(2000);
		assertEquals(PlayerButton.STATA_NORMAL, second.getCurrentStat());
		assertEquals(null, RrkdApplication.getApplication().getMediaPlayerInstence());
		assertFalse(lost.exists());
	}

	@Test
	public void myServiceShowsTheFourNumbers() throws Exception {
		register();
		order(1);
		// Moves the order through accepted, picked up and signed before the my-service screen is
		// opened, which should then count one.
		Backend.accept("1", "张三", "13900000000");
		Backend.pickUp("1");
		Backend.sign("1");
		host.click(R.id.iv_showNav);
		host.click(R.id.tv_myorder);
		MyCSInfo info = host.waitFor(MyCSInfo.class);
		assertTrue(host.idleUntil(() -> text(info.getWindow().getDecorView(), R.id.tv_call).equals("1"), 20000));
		assertEquals("0.0", text(info.getWindow().getDecorView(), R.id.tv_long));
		assertEquals("0", text(info.getWindow().getDecorView(), R.id.tv_minu));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info.getWindow().getDecorView(), R.id.tv_service));
	}
}
