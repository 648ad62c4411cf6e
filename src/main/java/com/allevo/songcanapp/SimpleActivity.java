/*
 * Base activity that reports page start and end to Umeng analytics on every resume and pause, and
 * builds custom styled dialogs for subclasses. Both dialog builders return an unshown dialog, so
 * the caller must call show(). Each button dismisses the dialog before it invokes the caller's
 * listener.
 */
package com.allevo.songcanapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class SimpleActivity extends Activity {

	@Override
	protected void onResume() {
		// The page name is fixed, so every subclass that keeps these overrides reports under the
		// same page. The onPageEnd call in onPause closes this page.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**
	 * 获取一个弹出样式的Dialog
	 * 
	 * @param okText
	 *            确定按钮的文字（右侧按钮）
	 * @param okListener
	 *            确定按钮监听
	 * @param cancelText
	 *            取消按钮文字（左侧按钮）
	 * @param cancelListener
	 *            取消按钮监听
	 * @param msg
	 *            Dialog内容
	 * @param titleId
	 *            标题资源id，为0时使用默认标题
	 * @return Dialog
	 */
	protected Dialog createSimpleOkCacelDialog(int okText, final android.view.View.OnClickListener okListener, 
			int cancelText,final android.view.View.OnClickListener cancelListener, 
			String msg,
			int titleId) {
		// Parameters are string resource ids, and 0 acts as "absent": a zero title falls back to
		// R.string.rrkd_tip, and a zero button text hides that button. For example, cancelText 0
		// with okText non-zero gives a dialog with only the right button.
		final Dialog dlg = new Dialog(SimpleActivity.this, R.style.rrkddlg_custom);
		dlg.setContentView(R.layout.custom_dialog);
		dlg.setCanceledOnTouchOutside(false);
		
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		dialogTitle.setText(titleId==0?R.string.rrkd_tip:titleId);
		
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(msg);
		
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		TextView dialogRightBtn = (TextView) dlg.findViewById(R.id.dialogRightBtn);
		
		// A hidden button gets no click listener, so its listener argument is ignored.
		if(cancelText==0){
			dialogLeftBtn.setVisibility(View.GONE);
		}else{
			dialogLeftBtn.setText(cancelText);
			dialogLeftBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener runs only while the dialog is still showing. After the first
					// tap dismisses it, a second tap does nothing, so the listener cannot fire
					// twice. A null listener just closes the dialog.
					if(dlg!=null && dlg.isShowing()){
						dlg.dismiss();
						if(cancelListener!=null)
							cancelListener.onClick(v);
					}
				}
			});
		}
		if(okText==0){
			dialogRightBtn.setVisibility(View.GONE);
		}else{
			dialogRightBtn.setText(okText);
			dialogRightBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dlg!=null && dlg.isShowing()){
						dlg.dismiss();
						if(okListener!=null)
							okListener.onClick(v);
					}
				}
			});
		}
		return dlg;
	}
	
	/**
	 * Uses the single-button layout and takes the message as a resource id rather than a String.
	 * The left button serves as OK and is never hidden, so okText should be a valid resource id.
	 */
	protected Dialog createSimpleOkDialog(int okText,final android.view.View.OnClickListener okListener, 
			int msgid,
			int titleId) {
		final Dialog dlg = new Dialog(SimpleActivity.this, R.style.rrkddlg_custom);
		dlg.setContentView(R.layout.custom_dialog_single);
		dlg.setCanceledOnTouchOutside(false);
		
		
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		dialogTitle.setText(titleId==0?R.string.rrkd_tip:titleId);
		
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(msgid);
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		
		dialogLeftBtn.setText(okText);
		dialogLeftBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dlg!=null && dlg.isShowing()){
					dlg.dismiss();
					if(okListener!=null)
						okListener.onClick(v);
				}
			}
		});
		return dlg;
	}
}
