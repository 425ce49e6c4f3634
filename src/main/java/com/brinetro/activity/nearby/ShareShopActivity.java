/*
 * Lets the user share a shop page to QQ, QZone, WeChat chat or WeChat Moments through ShareSDK.
 * onCreate registers the activity with the application, initializes ShareSDK, then init fills an
 * editable message with the shop name from the launching intent. Each share click rebuilds the
 * share parameters from the current message text and the intent's shop_id, checks that the
 * platform is valid, attaches a result listener and shares. An invalid platform or any exception
 * ends in a toast instead.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.brinetro.application.MyApplication;
import com.brinetro.util.ToastUtil;
import com.dravanix.activity.R;

import java.util.HashMap;

public class ShareShopActivity extends  Activity  implements View.OnClickListener{

	Button back_btn,share_qzone,share_qqweibo,share_xinlan,share_qq,share_qqweixin,share_cicle;
	
	Platform qq,weixin,cicle,sina,qqweibo,qzone;
	
	QQ.ShareParams params;
	
	 EditText share_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the application's activity list so it can be handled together with
		// the others.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_share_shop);
		
		 // Must run before any click, since every share case calls ShareSDK.getPlatform.
		 ShareSDK.initSDK(this);
		 
		 init();
	
	}
	
	private void init(){
		
		share_detail=(EditText)findViewById(R.id.share_detail);
		share_qzone=(Button)this.findViewById(R.id.share_qzone);
		back_btn=(Button)this.findViewById(R.id.back_btn);
		share_qq = (Button)this.findViewById(R.id.share_qq);
		share_qqweixin =(Button)this.findViewById(R.id.share_qqweixin);
		share_cicle = (Button)this.findViewById(R.id.share_cicle);
		
		share_qzone.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_cicle.setOnClickListener(this);
		share_qqweixin.setOnClickListener(this);
		
		// The message stays editable, and setParam reads its text at share time, so user edits are
		// what gets shared.
		share_detail.setText("嘿嘿，我发现一个挺不错的商家哦，商品丰富，价格实惠，服务到位，【" + getIntent().getStringExtra("shop_name") + "】，快来围观它呗");
	
		}
	
	
	//设置分享
		private void setParam(){ 
			
		    // A new params object is made on every click, so image data set for a WeChat share
		    // does not carry over to a later QQ share.
		    params = new QQ.ShareParams();
			params.setTitle("智慧我家：");
			// Every URL field is built from the shop_id extra, e.g. shop_id "42" gives
			// .../pages/shop/42.html; if the extra is absent, toString throws and onClick's catch
			// shows the failure toast.
			params.setTitleUrl("http://mall.shop.example/pages/shop/"+getIntent().getStringExtra("shop_id").toString()+".html");
			params.setSite("智慧我家");
			params.setSiteUrl("http://mall.shop.example/pages/shop/"+getIntent().getStringExtra("shop_id").toString()+".html");
			params.setUrl("http://mall.shop.example/pages/shop/"+getIntent().getStringExtra("shop_id").toString()+".html");
			// The shared text is the message followed directly by the page URL, with no separator.
			params.setText(share_detail.getText().toString()+"http://mall.shop.example/pages/shop/"+getIntent().getStringExtra("shop_id").toString()+".html");
			
			
		}
		
	
	

	@Override
	public void onClick(View v) {
		try {
		// Ids not listed here fall through the switch with no effect.
		switch (v.getId()) {
	
		
		case R.id.back_btn:
			finish();
			break;
		case R.id.share_qq:
			
			setParam();
			qq = ShareSDK.getPlatform(ShareShopActivity.this,QQ.NAME);
			// When the platform reports invalid, nothing is shared and the user is asked to
			// upgrade the app.
			if(qq.isValid()){
				// The listener is attached before share so the result callbacks reach this
				// activity.
				setListener(qq);
				params.setShareType(Platform.SHARE_WEBPAGE);
				qq.share(params);
				
			}else{
				
				ToastUtil.showToast(ShareShopActivity.this,"本地QQ版本过低，请升级后分享");
			}
			break;
		case R.id.share_qqweixin:
			
			setParam();
			
			weixin = ShareSDK.getPlatform(ShareShopActivity.this,Wechat.NAME);
			if(weixin.isValid()){
				setListener(weixin);
				// Only the two WeChat cases attach a decoded drawable as image data; QQ and QZone
				// share without one.
				params.setImageData(BitmapFactory.decodeResource(getResources(), com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture));
				params.setShareType(Platform.SHARE_WEBPAGE);
				weixin.share(params);
				
			}else{
				ToastUtil.showToast(ShareShopActivity.this,"本地微信版本过低，请升级后分享");
			}
			break;
		case R.id.share_cicle:
			
			setParam();
			cicle = ShareSDK.getPlatform(ShareShopActivity.this,WechatMoments.NAME);
			if(cicle.isValid()){
				setListener(cicle);
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setImageData(BitmapFactory.decodeResource(getResources(), com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture));
				cicle.share(params);
				
			}else{
				ToastUtil.showToast(ShareShopActivity.this,"本地微信版本过低，请升级后分享");
			}
			break;
		case R.id.share_qzone:
			
			setParam();
			qzone = ShareSDK.getPlatform(ShareShopActivity.this,QZone.NAME);
			if(qzone.isValid()){
				setListener(qzone);
				params.setShareType(Platform.SHARE_WEBPAGE);
				qzone.share(params);
				
			}else{
				ToastUtil.showToast(ShareShopActivity.this,"本地QQ空间版本过低，请升级后分享");
			}
			break;
		
		}
		
		
		}catch (Exception e) {
			// Catches failures from building parameters or starting a share, such as a missing
			// shop_id.
			ToastUtil.showToast(ShareShopActivity.this,"分享失败");
		}
		
		
	}

	
	//分享回调
	private void setListener(Platform platform){
		
		try {
			// onError and onCancel both report failure, and only onComplete reports success.
			platform.setPlatformActionListener(new PlatformActionListener() {
				
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					ToastUtil.showToast(ShareShopActivity.this,"分享失败");
				}
				
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					ToastUtil.showToast(ShareShopActivity.this,"分享成功");
				}
				
				public void onCancel(Platform arg0, int arg1) {
					ToastUtil.showToast(ShareShopActivity.this,"分享失败");
				}
			});	
		}catch (Exception e) {
		
			ToastUtil.showToast(ShareShopActivity.this,"分享失败");
		}
	
		
		
	}
	
}
