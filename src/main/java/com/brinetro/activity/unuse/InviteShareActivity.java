/*
 * Lets the user send an invitation link to QQ, Qzone, WeChat friends or WeChat Moments. onCreate
 * registers the activity with the application, initialises the share SDK and wires the click
 * handlers. Each share click rebuilds the shared params from the stored userId, fetches the
 * matching platform, attaches a listener and shares. A toast appears instead when the platform is
 * not valid or any step throws. The params field is shared by all share branches, so setParam must
 * run before any setter is called on it.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.brinetro.application.MyApplication;
import com.brinetro.util.Contacts;
import com.brinetro.util.ToastUtil;
import com.dravanix.activity.R;

import java.util.HashMap;

public class InviteShareActivity extends Activity implements View.OnClickListener {

	Button back_btn;
	RelativeLayout share_qzone;
	RelativeLayout share_qq;
	RelativeLayout share_xinlan;
	RelativeLayout share_qqweibo;
	RelativeLayout share_cicle;
	RelativeLayout share_qqweixin;
	/**
	 * One params object serves every platform; it is recreated on each click, so image data set
	 * for a WeChat share does not carry over to a later QQ or Qzone share.
	 */
	QQ.ShareParams params;

	Platform qzone;
	Platform qq;
	Platform weixin;
	Platform sina;
	Platform cicle;
	Platform qqweibo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_invite_share);
		// The SDK is initialised before init wires the handlers that call ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		init();
	}
	
	/**
	 * Four share rows and the back button get this activity as listener; onClick dispatches on
	 * these same ids.
	 */
	private void init() {
		share_qzone = (RelativeLayout) findViewById(R.id.share_qzone);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		share_qq = (RelativeLayout) findViewById(R.id.share_qq);
		share_qqweixin = (RelativeLayout) findViewById(R.id.share_qqweixin);
		share_cicle = (RelativeLayout) findViewById(R.id.share_cicle);
		share_qzone.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_cicle.setOnClickListener(this);
		share_qqweixin.setOnClickListener(this);
	}
	
	private void setParam(){
		params = new QQ.ShareParams();
		// The stored userId is turned into bytes and Base64-encoded into the u query parameter of
		// the invite link.
		byte[] info = MyApplication.getInstance().getSharedPreferences().getString("userId").getBytes();
		params.setTitle("智慧我家邀请您：");// 标题
		// The title URL, site URL, share URL and body text all carry the same reg?u= link built on
		// Contacts.IP_ADDRESS, re-encoding the userId each time.
		params.setTitleUrl(Contacts.IP_ADDRESS+"reg?u="+Base64.encodeToString(info, 0));// 标题链接
		params.setSite("智慧我家");
		params.setSiteUrl(Contacts.IP_ADDRESS+"reg?u="+Base64.encodeToString(info, 0));
		params.setUrl(Contacts.IP_ADDRESS+"reg?u="+Base64.encodeToString(info, 0));// url
		params.setText("使用智慧我家，买东西不用等，订座位不排队。好东西，爱分享，好友给您发出邀请，注册成为智慧我家会员！猛戳"+Contacts.IP_ADDRESS+"reg?u="+Base64.encodeToString(info, 0)+"，成功注册并下载智慧我家APP体验吧！");// 内容
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Matches the id passed to findViewById for back_btn in init, so this case closes the
		// screen.
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.share_qq:
			// Any exception from building params, looking up the platform or sharing is caught and
			// shown as a failure toast.
			try {
				setParam();
				qq = ShareSDK.getPlatform(
						InviteShareActivity.this,
						QQ.NAME);
				// When isValid is false, only the upgrade toast is shown and nothing is shared.
				if (qq.isValid()) {
					// The listener is attached before share so that this share's callbacks reach
					// it.
					setListener(qq);
					params.setShareType(4);
					qq.share(params);
				}else{
					ToastUtil.showToast(InviteShareActivity.this, "本地QQ版本过低，请升级后分享");
				}
			} catch (Exception e) {
				ToastUtil.showToast(InviteShareActivity.this, "分享失败");
			}
			break;
		case R.id.share_qqweixin:
			try {
				setParam();
				weixin = ShareSDK.getPlatform(
						InviteShareActivity.this,
						Wechat.NAME);
				if (weixin.isValid()) {
					setListener(weixin);
					// Only the two WeChat branches add a bitmap decoded from a drawable resource;
					// the QQ and Qzone branches share without image data.
					params.setImageData(BitmapFactory.decodeResource(
							getResources(), com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture));
					params.setShareType(4);
					weixin.share(params);
				}else{
					ToastUtil.showToast(InviteShareActivity.this, "本地微信版本过低，请升级后分享");
				}
			} catch (Exception e) {
				ToastUtil.showToast(InviteShareActivity.this, "分享失败");
			}
			break;
		case R.id.share_cicle:
			try {
				setParam();
				cicle = ShareSDK.getPlatform(
						InviteShareActivity.this,
						WechatMoments.NAME);
				if (cicle.isValid()) {
					setListener(cicle);
					params.setShareType(4);
					params.setImageData(BitmapFactory.decodeResource(
							getResources(), com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture));
					cicle.share(params);
				}else{
					ToastUtil.showToast(InviteShareActivity.this, "本地微信版本过低，请升级后分享");
				}
			} catch (Exception e) {
				ToastUtil.showToast(InviteShareActivity.this, "分享失败");
			}
			break;
		case R.id.share_qzone:
			try {
				setParam();
				qzone = ShareSDK.getPlatform(
						InviteShareActivity.this,
						QZone.NAME);
				  if (qzone.isValid()) {
					  	setListener(qzone);
						params.setShareType(4);
						qzone.share(params);
				 }else{
						ToastUtil.showToast(InviteShareActivity.this, "本地QQ空间版本过低，请升级后分享");
				  }
			} catch (Exception e) {
				ToastUtil.showToast(InviteShareActivity.this, "分享失败");
			}
			break;

		default:
			break;
		}
	}
	
	private void setListener(Platform platform){
		try {
			// onError and onCancel both show the failure toast, while onComplete is empty, so a
			// successful share gives no feedback.
			platform.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					ToastUtil.showToast(InviteShareActivity.this, "分享失败");
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					ToastUtil.showToast(InviteShareActivity.this, "分享失败");
				}
			});
		} catch (Exception e) {
			ToastUtil.showToast(InviteShareActivity.this, "分享失败");
		}
	}

}
