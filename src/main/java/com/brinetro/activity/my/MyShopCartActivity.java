/*
 * Shows the cart fragment in its own screen inside fl_shopcart, built with false for its non-home
 * mode.
 */
package com.brinetro.activity.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.brinetro.activity.ShoppingCartActivity;
import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

/**
 * 购物车页: 在独立页面里放首页购物车的 Fragment (非首页模式, 显示返回键)
 */
@SuppressLint("NewApi")
public class MyShopCartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_shopcart);
		// The fragment is added only on first creation. After recreation the FragmentManager
		// restores the one already added, so adding again would stack a second cart.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fl_shopcart, new ShoppingCartActivity(false)).commit();
		}
	}
}
