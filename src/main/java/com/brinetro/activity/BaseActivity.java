/*
 * Builds a five-tab home screen: initHomeUI inflates the layout, wires the bottom icons to
 * onClick, creates one fragment per tab and adds the home fragment. onClick turns a tap into
 * setTab, which hides the fragment at pre_index through hideTab, swaps the icons and shows or adds
 * the chosen fragment, so pre_index must always name the fragment currently visible. The cart
 * badge is redrawn from the "cartNums" preference on setup and on every resume. The back key is
 * intercepted so the app exits only after two presses within two seconds, and an update service is
 * started on create.
 */
package com.brinetro.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.navisdk.R;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MyAccountActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.service.MyPushService;
import com.brinetro.service.UpdateVersionService;
import com.brinetro.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BaseActivity extends ParentActivity implements View.OnClickListener {
    ImageView mBut1, mBut3, mBut4, mButClassify, mButSteward;
    Button is_msg, cart_num_text;
    /**
     * True only between onServiceConnected and unBindService, so unbinding is attempted only for a
     * live binding.
     */
    boolean flag = false;
    UpdateVersionService updateVersionService;
    private FragmentManager fm;
    private ShoppingCartActivity fra_car;
    private MyAccountActivity fra_me;
    private GuanjiaActivity fra_guan;
    private ClassifyActivity fra_cla;
    private HomeActivityNew fra_home;
    /**
     * Index of the tab shown now, 0 to 4; it starts at 0 because initHomeUI shows the home
     * fragment first, and hideTab relies on it to know which fragment to hide.
     */
    private int pre_index = 0;
    private Context context;
    String card_num;

    protected void initHomeUI() {
        setContentView(R.layout.nsdk_layout_rg_hud_view);
        startLocation();
        fm = getFragmentManager();
        is_msg = (Button) findViewById(R.string.nsdk_string_rp_lack_of_some_data);
        mBut1 = (ImageView) findViewById(R.string.nsdk_string_rg_space_search_failed);
        mBut3 = (ImageView) findViewById(R.string.nsdk_string_rp_toast_fail_dest4_deviate);
        mBut4 = (ImageView) findViewById(R.string.nsdk_string_rp_toast_fail_too_close);
        mButClassify = (ImageView) findViewById(R.string.nsdk_string_rp_toast_fail_dest2_deviate);
        mButSteward = (ImageView) findViewById(R.string.nsdk_string_rp_toast_fail_dest3_deviate);
        cart_num_text = (Button) findViewById(R.string.nsdk_string_rp_toast_fail_dest5_deviate);

        mBut1.setOnClickListener(this);
        mBut3.setOnClickListener(this);
        mBut4.setOnClickListener(this);
        mButClassify.setOnClickListener(this);
        mButSteward.setOnClickListener(this);

        // setCartNums needs cart_num_text, so it runs only after the view lookups above.
        setCartNums();

        // Each tab fragment is created once and kept; later switches hide and show these same
        // instances instead of recreating them.
        fra_car = new ShoppingCartActivity();
        fra_cla = new ClassifyActivity();
        fra_guan = new GuanjiaActivity();
        fra_home = new HomeActivityNew();
        fra_me = new MyAccountActivity();

        // Only the home fragment is added at start; the others are added on their first selection
        // in setTab.
        fm.beginTransaction().add(R.string.nsdk_string_rp_lack_data_tips, fra_home).commit();
        fm.beginTransaction().show(fra_home).commit();
    }

    /**
     * Hides the badge when the stored count is empty, missing or not positive; otherwise it shows
     * the badge and caps the text at "99+". For example, "7" shows 7, "150" shows 99+, and "0"
     * hides the badge.
     */
    public void setCartNums() {
        // The empty-string test comes first because "".equals(null) is false, so a null value
        // falls through to the second test.
        if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("cartNums"))
                || MyApplication.getInstance().getSharedPreferences().getString("cartNums") == null) {
            cart_num_text.setVisibility(View.GONE);
        } else {
            card_num = MyApplication.getInstance().getSharedPreferences().getString("cartNums");
            if (Integer.parseInt(card_num) > 0) {
                cart_num_text.setVisibility(View.VISIBLE);
                if (Integer.parseInt(card_num) > 99) {
                    cart_num_text.setText("99+");
                } else {
                    cart_num_text.setText(card_num);
                }
            } else {
                cart_num_text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * GONE also removes the indicator from layout, unlike INVISIBLE.
     */
    public void setIsMsgShow(boolean isShow) {
        if (isShow) {
            is_msg.setVisibility(View.VISIBLE);
        } else {
            is_msg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置底部切换
     */
    private void setTab(int position) {
        // Selecting the tab already shown does nothing, which also keeps the cart from reloading
        // on a repeat tap.
        if (pre_index != position) {
            // All five icons are reset to their unselected images first, so only the icon chosen
            // below ends up highlighted.
            mBut1.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_end_point);
            mBut3.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_bg_above);
            mBut4.setImageResource(R.drawable.nsdk_drawable_rg_space_search_gas_station_normal);
            mButClassify.setImageResource(R.drawable.nsdk_drawable_rg_space_search_parking_normal);
            mButSteward.setImageResource(R.drawable.nsdk_drawable_rg_popup_pointer_button);
            // hideTab must run before pre_index is updated, since it hides the fragment named by
            // the old index.
            hideTab();
            switch (position) {
                case 0:
                    mBut1.setImageResource(R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled);
                    // A fragment already in the manager is just shown; otherwise it is added into
                    // the same container, which makes it visible.
                    if (fra_home.isAdded()) {
                        fm.beginTransaction().show(fra_home).commit();
                    } else {
                        fm.beginTransaction().add(R.string.nsdk_string_rp_lack_data_tips, fra_home).commit();
                    }
                    break;
                case 1:
                    mButClassify.setImageResource(R.drawable.nsdk_drawable_rg_space_search_refresh_disabled);
                    if (fra_cla.isAdded()) {
                        fm.beginTransaction().show(fra_cla).commit();
                    } else {
                        fm.beginTransaction().add(R.string.nsdk_string_rp_lack_data_tips, fra_cla).commit();
                    }

                    break;
                case 2:
                    mButSteward.setImageResource(R.drawable.nsdk_drawable_rg_progressbar_raster_first);
                    if (fra_guan.isAdded()) {
                        fm.beginTransaction().show(fra_guan).commit();
                    } else {
                        fm.beginTransaction().add(R.string.nsdk_string_rp_lack_data_tips, fra_guan).commit();
                    }
                    break;
                case 3:
                    mBut3.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_bg_below);
                    if (fra_car.isAdded()) {
                        fm.beginTransaction().show(fra_car).commit();
                        // The cart is reloaded here only when returning to an already added cart
                        // fragment, not on its first addition.
                        fra_car.loadShoppingCart(false);
                    } else {
                        fm.beginTransaction().add(R.string.nsdk_string_rp_lack_data_tips, fra_car).commit();
                    }
                    break;
                case 4:
                    mBut4.setImageResource(R.drawable.nsdk_drawable_rg_space_search_parking_disabled);
                    if (fra_me.isAdded()) {
                        fm.beginTransaction().show(fra_me).commit();
                    } else {
                        fm.beginTransaction().add(R.string.nsdk_string_rp_lack_data_tips, fra_me).commit();
                    }
                    break;
            }
            fm.beginTransaction().commit();
            // Recorded last so the next switch hides this fragment.
            pre_index = position;
        }
    }

    /**
     * Hides whichever fragment pre_index points at; an index outside 0 to 4 hides nothing.
     */
    private void hideTab() {
        switch (pre_index) {
            case 0:
                fm.beginTransaction().hide(fra_home).commit();
                break;
            case 1:
                fm.beginTransaction().hide(fra_cla).commit();
                break;
            case 2:
                fm.beginTransaction().hide(fra_guan).commit();
                break;
            case 3:
                fm.beginTransaction().hide(fra_car).commit();
                break;
            case 4:
                fm.beginTransaction().hide(fra_me).commit();
                break;
        }
    }


    /**
     * Sets only the icons for the given tab index, using the same selected images as setTab. It
     * neither switches fragments nor changes pre_index, so a caller that uses it alone leaves the
     * visible fragment as it was.
     */
    public void checkMenuItem(int index) {
        switch (index) {
            case 0:
                mBut1.setImageResource(R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled);
                mBut3.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_bg_above);
                mBut4.setImageResource(R.drawable.nsdk_drawable_rg_space_search_gas_station_normal);
                mButClassify.setImageResource(R.drawable.nsdk_drawable_rg_space_search_parking_normal);
                mButSteward.setImageResource(R.drawable.nsdk_drawable_rg_popup_pointer_button);
                break;
            case 1:
                mBut1.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_end_point);
                mBut3.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_bg_above);
                mBut4.setImageResource(R.drawable.nsdk_drawable_rg_space_search_gas_station_normal);
                mButClassify.setImageResource(R.drawable.nsdk_drawable_rg_space_search_refresh_disabled);
                mButSteward.setImageResource(R.drawable.nsdk_drawable_rg_popup_pointer_button);
                break;
            case 2:
                mBut1.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_end_point);
                mBut3.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_bg_above);
                mBut4.setImageResource(R.drawable.nsdk_drawable_rg_space_search_gas_station_normal);
                mButClassify.setImageResource(R.drawable.nsdk_drawable_rg_space_search_parking_normal);
                mButSteward.setImageResource(R.drawable.nsdk_drawable_rg_progressbar_raster_first);
                break;
            case 3:
                mBut1.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_end_point);
                mBut3.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_bg_below);
                mBut4.setImageResource(R.drawable.nsdk_drawable_rg_space_search_gas_station_normal);
                mButClassify.setImageResource(R.drawable.nsdk_drawable_rg_space_search_parking_normal);
                mButSteward.setImageResource(R.drawable.nsdk_drawable_rg_popup_pointer_button);
                break;
            case 4:
                mBut1.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_end_point);
                mBut3.setImageResource(R.drawable.nsdk_drawable_rg_route_desc_bg_above);
                mBut4.setImageResource(R.drawable.nsdk_drawable_rg_space_search_parking_disabled);
                mButClassify.setImageResource(R.drawable.nsdk_drawable_rg_space_search_parking_normal);
                mButSteward.setImageResource(R.drawable.nsdk_drawable_rg_popup_pointer_button);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The home, classify and account tabs switch at once; the steward and cart tabs first
        // check the "loginSign" preference.
        if (v.getId() == R.string.nsdk_string_rg_space_search_failed) {
            setTab(0);
        } else if (v.getId() == R.string.nsdk_string_rp_toast_fail_dest2_deviate) {
            setTab(1);
        } else if (v.getId() == R.string.nsdk_string_rp_toast_fail_dest3_deviate) {
            // Without a stored login sign, the login screen opens with request code 1 and the tab
            // stays as it was; onActivityResult then reloads the cart if it is attached.
            if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
                    || MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                startActivityForResult(intent, 1);
            } else {
                setTab(2);
            }
        } else if (v.getId() == R.string.nsdk_string_rp_toast_fail_dest4_deviate) {
            if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
                    || MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                startActivityForResult(intent, 1);
            } else {
                setTab(3);
            }
        } else if (v.getId() == R.string.nsdk_string_rp_toast_fail_too_close) {
            setTab(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置屏幕切换为竖屏
        super.onCreate(savedInstanceState);
        initHomeUI();
        // The update service is started rather than bound, so it is not tied to a binding from
        // this activity.
        startService(new Intent(this, UpdateVersionService.class));
    }

    /**
     * 绑定服务
     */
    private void bindService() {
        Intent intent = new Intent(this, UpdateVersionService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the service reference arrives
        // later through conn.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 服务连接，获取UpdateVersionService实例
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // The binder is cast to UpdateVersionService.MyBinder, and the service reference and
            // flag are set together.
            UpdateVersionService.MyBinder myBinder = (UpdateVersionService.MyBinder) arg1;
            updateVersionService = myBinder.getService();
            flag = true;
        }
    };

    /**
     * 解除绑定
     */
    private void unBindService() {
        // Unbinding only when flag is set avoids calling unbindService for a connection that was
        // never established, which Android rejects with an exception.
        if (flag) {
            unbindService(conn);
            flag = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is refreshed on each resume, so counts changed on other screens appear when
        // returning here; the activity is also registered with MyApplication.
        setCartNums();
        MyApplication.getInstance().addActivity(this);
    }

    public void onBackPressed() {
        if (MyApplication.tagStack.size() <= 1) {// 如果当前只有一个Activity在运行时，按返回键退出系统.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyApplication.getInstance().logout("load shopcar---");
        // The cart is reloaded after any returning activity, whatever the request or result code,
        // but only when its fragment is attached and a login sign is now stored.
        if (fra_car != null) {
            if (fra_car.isAdded()) {
                if (!TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))) {
                    fra_car.loadShoppingCart(false);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Set for two seconds after the first back press; a second press within that window exits.
     */
    private boolean isExit = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back events are always consumed here. The down event returns true without action, and
        // only the up event counts as a press, so one physical press triggers exitBy2Click once;
        // other keys go to the default dispatch.
        boolean b = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                exitBy2Click();
            }
        } else {
            b = super.dispatchKeyEvent(event);
        }
        return b;
    }

    private boolean exitBy2Click() {
        boolean b = true;
        // The first press only arms the window, with a toast and a Timer that clears isExit after
        // 2000 ms; that reset runs on the Timer's own thread.
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(BaseActivity.this, "再按一次退出程序");
            Timer tExitF = new Timer();
            tExitF.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // A press while isExit is still true asks MyApplication to exit the app and finishes
            // this activity.
            MyApplication.getInstance().AppExit(context);
            b = false;
            finish();
        }
        return b;
    }


    @Override
    protected void onDestroy() {
        // The push service is stopped with the application context before the activity is torn
        // down.
        MyPushService.actionStop(getApplicationContext());
        super.onDestroy();
    }
}
