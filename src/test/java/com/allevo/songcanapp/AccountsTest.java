/*
 * End-to-end Robolectric tests of registration, login, auto-login, password recovery, password
 * change, shop details and logout. The AppHost rule drives the real screens against the stub
 * Backend. Each test calls start, which resets the backend and waits for LoginActivity. Most then
 * call account to create the merchant directly, and login to reach MainActivity_sliding. The
 * assertions cover the toasts shown, the "userInfo" preferences, the static Contacts values and,
 * through AppHost.api, what the backend accepts afterwards.
 */
package com.allevo.songcanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.allevo.songcanapp.contact.Contacts;
import com.allevo.stub.Backend;
import com.allevo.utils.MD5Utils;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private static final String PHONE = "13800000001";
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void registerThenTryNowLogsIn() throws Exception {
		start();
		host.click(R.id.tv_regest);
		host.waitFor(RegistActivity.class);
		host.type(R.id.shop_name, "老王餐馆");
		select(R.id.city_name, 1);
		select(R.id.area_name, 1);
		host.type(R.id.address, "文三路1号");
		host.click(R.id.bt_next);
		host.waitFor(RegistSecond.class);
		host.type(R.id.et_phone_number, PHONE);
		// The SMS code is taken from the stub backend instead of a phone.
		host.click(R.id.bt_yzm);
		assertEquals("获取验证码成功，请耐心等待", host.waitForToast());
		host.type(R.id.et_smscode, Backend.lastCode(PHONE));
		host.type(R.id.et_passwordReg, "secret1");
		host.click(R.id.bt_sure);
		AlertDialog d = (AlertDialog) host.waitForDialog();
		// Pressing the dialog's positive button leads to the main screen with the new account
		// logged in, and the saved password must be the MD5 of what was typed.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(MainActivity_sliding.class);
		assertEquals(MD5Utils.MD5("secret1"), prefs().getString("PASSWORD", ""));
		menu(R.id.tv_myinfo);
		// Position 1 in both spinners is expected to be 杭州 and 西湖区.
		assertMyData("老王餐馆", "杭州", "西湖区", "文三路1号");
	}

	@Test
	public void registerChecks() throws Exception {
		start();
		account();
		host.click(R.id.tv_regest);
		host.waitFor(RegistActivity.class);
		// Validation messages are checked in the order the screens raise them. The order is: empty
		// shop details, empty phone, bad phone format, empty code, phone format again, wrong code,
		// and an already registered number.
		host.click(R.id.bt_next);
		assertEquals("不能为空", host.waitForToast());
		host.type(R.id.shop_name, "小店");
		host.type(R.id.address, "人民路2号");
		host.click(R.id.bt_next);
		host.waitFor(RegistSecond.class);
		host.click(R.id.bt_yzm);
		assertEquals("手机号不能为空", host.waitForToast());
		host.type(R.id.et_phone_number, "2380000000");
		host.click(R.id.bt_yzm);
		assertEquals("手机号码格式不正确", host.waitForToast());
		// The password field drops the space and the exclamation mark as they are typed, leaving
		// "abc12".
		host.type(R.id.et_passwordReg, "ab c!12");
		assertEquals("abc12", text(R.id.et_passwordReg));
		host.click(R.id.bt_sure);
		assertEquals("不能为空", host.waitForToast());
		host.type(R.id.et_smscode, "1");
		host.click(R.id.bt_sure);
		assertEquals("手机号码格式不正确", host.waitForToast());
		host.type(R.id.et_phone_number, "13800000002");
		host.click(R.id.bt_sure);
		assertEquals("验证码错误", host.waitForToast());
		host.type(R.id.et_phone_number, PHONE);
		host.click(R.id.bt_yzm);
		host.waitForToast();
		host.type(R.id.et_smscode, Backend.lastCode(PHONE));
		host.click(R.id.bt_sure);
		assertEquals("该手机号已注册", host.waitForToast());
		// 返回上一步：输入的密码不以明文留在 config 里
		host.click(R.id.bt_back2);
		// Checks every value in the "config" preferences, not just one key.
		assertFalse(AppHost.app().getSharedPreferences("config", Context.MODE_PRIVATE).getAll().containsValue("abc12"));
	}

	@Test
	public void loginSavesAccount() throws Exception {
		start();
		account();
		login("secret1");
		SharedPreferences sp = prefs();
		// Login stores four things in "userInfo": the auto-login flag, the user name, the MD5 of
		// the password and the session token.
		assertTrue(sp.getBoolean("IsAuto", false));
		assertEquals(PHONE, sp.getString("USER_NAME", ""));
		assertEquals(MD5Utils.MD5("secret1"), sp.getString("PASSWORD", ""));
		assertEquals(Contacts.TOKEN, sp.getString("TOKEN", ""));
	}

	@Test
	public void loginChecks() throws Exception {
		start();
		account();
		host.click(R.id.bt_login);
		assertEquals("用户名或密码不能为空", host.waitForToast());
		host.type(R.id.ed_username, PHONE);
		host.click(R.id.bt_login);
		assertEquals("用户名或密码不能为空", host.waitForToast());
		host.type(R.id.et_password, "secret2");
		host.click(R.id.bt_login);
		// A wrong password keeps the user on LoginActivity and leaves auto-login off.
		assertEquals("用户名或密码错误", host.waitForToast());
		assertTrue(host.current instanceof LoginActivity);
		assertFalse(prefs().getBoolean("IsAuto", false));
	}

	@Test
	public void autoLoginOnNextStart() throws Exception {
		start();
		account();
		login("secret1");
		// restart mimics a process restart, so only the saved preferences carry the login over.
		restart();
		host.launch();
		host.waitFor(MainActivity_sliding.class);
		// 启动页直接进主界面，请求带保存的 token
		assertEquals("-1", Contacts.TOKEN);
		menu(R.id.tv_myinfo);
		assertMyData("老王餐馆", "成都", "金牛区", "蜀都大道3号");
		host.click(R.id.iv_back);
		// 登录页用保存的用户名和 MD5 密码自动登录
		host.current.startActivity(new Intent(host.current, LoginActivity.class));
		// LoginActivity logs in by itself with the saved name and hash; the new token shows that a
		// fresh login reached the backend.
		assertTrue(host.idleUntil(() -> PHONE.equals(Contacts.USERNAME) && host.current instanceof MainActivity_sliding, 20000));
		assertNotEquals("-1", Contacts.TOKEN);
	}

	@Test
	public void forgotPassword() throws Exception {
		start();
		account();
		host.click(R.id.tv_forgotPwd);
		host.waitFor(PwdZhaohui.class);
		host.type(R.id.mobile, PHONE);
		host.click(R.id.bt_hqyzm);
		assertEquals("已发送验证码，请耐心等待", host.waitForToast());
		host.type(R.id.code, Backend.lastCode(PHONE));
		host.type(R.id.newpwd, "newpwd1");
		host.type(R.id.oldpwd, "newpwd1");
		host.click(R.id.bt_tijiao);
		assertEquals("密码找回成功，请登录", host.waitForToast());
		// After recovery the old password is refused and the new one logs in.
		host.waitFor(LoginActivity.class);
		host.type(R.id.ed_username, PHONE);
		host.type(R.id.et_password, "secret1");
		host.click(R.id.bt_login);
		assertEquals("用户名或密码错误", host.waitForToast());
		login("newpwd1");
	}

	@Test
	public void forgotPasswordChecks() throws Exception {
		start();
		account();
		host.click(R.id.tv_forgotPwd);
		host.waitFor(PwdZhaohui.class);
		host.click(R.id.bt_hqyzm);
		assertEquals("手机号不能为空", host.waitForToast());
		// A ten-digit number gets the format message, and an unknown eleven-digit number gets the
		// not-registered message.
		host.type(R.id.mobile, "1380000000");
		host.click(R.id.bt_hqyzm);
		assertEquals("手机号码格式不正确", host.waitForToast());
		host.type(R.id.mobile, "13800000002");
		host.click(R.id.bt_hqyzm);
		assertEquals("该手机号未注册", host.waitForToast());
		host.click(R.id.bt_tijiao);
		assertEquals("验证码或手机号不能为空", host.waitForToast());
		host.type(R.id.mobile, PHONE);
		host.type(R.id.code, "1");
		// Length is checked before the match. "12345" against "123456" reports length, "1234567"
		// against "123456" reports a mismatch, and matching values go on to the code check.
		host.type(R.id.newpwd, "12345");
		host.type(R.id.oldpwd, "123456");
		host.click(R.id.bt_tijiao);
		assertEquals("密码长度不能少于6位", host.waitForToast());
		host.type(R.id.newpwd, "1234567");
		host.click(R.id.bt_tijiao);
		assertEquals("两次密码输入不一致", host.waitForToast());
		host.type(R.id.newpwd, "123456");
		host.click(R.id.bt_tijiao);
		assertEquals("验证码错误", host.waitForToast());
		host.click(R.id.bt_fanhui1);
		host.waitFor(LoginActivity.class);
		// The account still logs in with the original password after the failed attempts.
		login("secret1");
	}

	@Test
	public void changePasswordFromMenu() throws Exception {
		start();
		account();
		login("secret1");
		menu(R.id.tv_pwd);
		host.waitFor(AlterPWD.class);
		host.type(R.id.alter_oldpwd, "secret1");
		host.type(R.id.alter_newpwd, "secret2");
		host.type(R.id.alter_confirmpwd, "secret2");
		host.click(R.id.bt_alter_sure);
		assertEquals("密码修改成功", host.waitForToast());
		host.waitFor(MainActivity_sliding.class);
		// The saved hash follows the change, and the backend accepts only the new password.
		assertEquals(MD5Utils.MD5("secret2"), prefs().getString("PASSWORD", ""));
		assertTrue(AppHost.api(false, "login", "username", PHONE, "pwd", MD5Utils.MD5("secret2")).contains("\"token\""));
		assertTrue(AppHost.api(false, "login", "username", PHONE, "pwd", MD5Utils.MD5("secret1")).contains("用户名或密码错误"));
	}

	@Test
	public void changePasswordChecks() throws Exception {
		start();
		account();
		login("secret1");
		menu(R.id.tv_pwd);
		host.waitFor(AlterPWD.class);
		host.click(R.id.bt_alter_sure);
		// The messages come in the order set by AlterPWD.onClick: empty fields, then length, then
		// mismatch. Only the server catches the wrong old password, and its msg text is shown.
		assertEquals("密码不能为空", host.waitForToast());
		host.type(R.id.alter_oldpwd, "wrong11");
		host.type(R.id.alter_newpwd, "12345");
		host.type(R.id.alter_confirmpwd, "12345");
		host.click(R.id.bt_alter_sure);
		assertEquals("密码长度不能少于6位", host.waitForToast());
		host.type(R.id.alter_newpwd, "123456");
		host.type(R.id.alter_confirmpwd, "1234567");
		host.click(R.id.bt_alter_sure);
		assertEquals("两次密码输入不一致", host.waitForToast());
		host.type(R.id.alter_confirmpwd, "123456");
		host.click(R.id.bt_alter_sure);
		assertEquals("原密码错误", host.waitForToast());
		// The failed attempt leaves the saved hash unchanged.
		assertEquals(MD5Utils.MD5("secret1"), prefs().getString("PASSWORD", ""));
		host.click(R.id.bt_alter_back);
		host.waitFor(MainActivity_sliding.class);
	}

	@Test
	public void myDataShowsAndSavesShop() throws Exception {
		start();
		account();
		login("secret1");
		menu(R.id.tv_myinfo);
		assertMyData("老王餐馆", "成都", "金牛区", "蜀都大道3号");
		host.type(R.id.shop_name4, "");
		host.click(R.id.bt_sure2);
		assertEquals("不能为空", host.waitForToast());
		host.type(R.id.shop_name4, "王记");
		select(R.id.city_name2, 1);
		// 原来的金牛区不在杭州，区选杭州的第一个
		assertEquals(0, ((Spinner) host.current.findViewById(R.id.area_name2)).getSelectedItemPosition());
		select(R.id.area_name2, 0);
		host.type(R.id.et_address3, "文一路9号");
		host.click(R.id.bt_sure2);
		assertEquals("亲,您的资料修改成功", host.waitForToast());
		host.waitFor(MainActivity_sliding.class);
		// Saving also updates the shop name stored under "BNAME".
		assertEquals("王记", prefs().getString("BNAME", ""));
		menu(R.id.tv_myinfo);
		assertMyData("王记", "杭州", "余杭区", "文一路9号");
		// 帐号在别的手机登录后这里的资料取不到：提示失败，进度框关掉
		host.click(R.id.iv_back);
		host.waitFor(MainActivity_sliding.class);
		// Logging in again through the API replaces the session this app holds. Loading the shop
		// details then fails, shows "获取失败" and must close the progress dialog.
		AppHost.api(false, "login", "username", PHONE, "pwd", MD5Utils.MD5("secret1"));
		menu(R.id.tv_myinfo);
		host.waitFor(UpdateMyData.class);
		assertEquals("获取失败", host.waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logoutFromMenu() throws Exception {
		start();
		account();
		login("secret1");
		menu(R.id.tv_logout);
		AlertDialog d = (AlertDialog) host.waitForDialog();
		// The negative button only closes the dialog; the positive one logs out.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(host.idleUntil(() -> !d.isShowing(), 20000));
		menu(R.id.tv_logout);
		((AlertDialog) host.waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(LoginActivity.class);
		// Logout turns auto-login off and clears the token, so the next start lands on
		// LoginActivity.
		assertFalse(prefs().getBoolean("IsAuto", true));
		assertEquals("-1", Contacts.TOKEN);
		// 旧 token 已失效
		assertTrue(AppHost.api(true, "getBusinessDetail").contains("登录已失效"));
		restart();
		host.launch();
		host.waitFor(LoginActivity.class);
	}

	private void start() throws Exception {
		Backend.reset();
		host.launch();
		host.waitFor(LoginActivity.class);
	}

	/** 开一个商户帐号（成都 金牛区），如短信验证码到了手机 */
	private static void account() throws Exception {
		AppHost.account(PHONE, "secret1", "老王餐馆", "成都", "金牛区", "蜀都大道3号");
	}

	private void login(String pwd) {
		host.type(R.id.ed_username, PHONE);
		host.type(R.id.et_password, pwd);
		host.click(R.id.bt_login);
		host.waitFor(MainActivity_sliding.class);
	}

	/** 侧边菜单没开时点主界面的 iv_showNav 打开，再点其中一项 */
	private void menu(int item) {
		// The menu toggles, so it is opened only when the item is not already visible; clicking
		// iv_showNav while the menu shows would hide it.
		if (!shown(item)) {
			host.click(R.id.iv_showNav);
		}
		assertTrue(host.idleUntil(() -> shown(item), 20000));
		host.click(item);
	}

	private boolean shown(int id) {
		View v = host.current.findViewById(id);
		return v != null && v.isShown();
	}

	/** 关掉所有界面，进程重启（Contacts 的静态值回到初值） */
	private void restart() {
		// Finishes the top screen until none is left, idling in between so each one is destroyed.
		while (host.current != null) {
			host.current.finish();
			host.idle(100);
		}
		Contacts.USERNAME = Contacts.TOKEN = Contacts.BID = Contacts.BNAME = Contacts.MOBILE = Contacts.Uid = "-1";
		Contacts.isLogin = false;
	}

	private void select(int spinner, int position) {
		Spinner s = (Spinner) host.current.findViewById(spinner);
		s.setSelection(position);
		// Waits until the spinner has no pending layout after the selection.
		assertTrue(host.idleUntil(() -> !s.isLayoutRequested(), 20000));
	}

	private void assertMyData(String name, String city, String district, String address) {
		host.waitFor(UpdateMyData.class);
		// Polls for up to 20 seconds because the details fill in after the screen opens. City and
		// district are matched among all visible texts, since they sit in spinners.
		assertTrue(host.idleUntil(() -> text(R.id.shop_name4).equals(name), 20000));
		assertTrue(host.idleUntil(() -> {
			List<String> t = AppHost.texts(host.current.getWindow().getDecorView());
			return t.contains(city) && t.contains(district);
		}, 20000));
		assertEquals(address, text(R.id.et_address3));
	}

	private String text(int id) {
		return ((TextView) host.current.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return AppHost.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}
}
