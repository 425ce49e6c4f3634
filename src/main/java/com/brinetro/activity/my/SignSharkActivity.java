/*
 * Activity that holds two fragments, SignInActivity and SharkActivity, in one container and
 * switches between them with a radio group. Each switch hides one fragment and shows the other,
 * adding it the first time it is needed. Leaving the shark tab calls unRegistSensor on it, and
 * returning to a shark fragment that was already added calls registSensor. Every hide, add and
 * show is its own committed transaction.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinetro.application.MyApplication;
import com.dravanix.activity.R;

public class SignSharkActivity extends Activity implements View.OnClickListener {

    private Button back_btn;
    private SignInActivity fra_sign;
    private SharkActivity fra_shark;
    private FragmentManager fm;
    private RadioGroup group;
    private RadioButton radio1;
    private RadioButton radio2;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        this.setContentView(R.layout.activity_signshark);

        context = this;

        fm = getFragmentManager();
        fra_sign = new SignInActivity();
        fra_shark = new SharkActivity();
        back_btn = (Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
        group = (RadioGroup)findViewById(R.id.rg_house);
        radio1 = (RadioButton)findViewById(R.id.rb_house1);
        radio2 = (RadioButton)findViewById(R.id.rb_house2);

        // 设置标签
        group.setOnCheckedChangeListener(l_radio);

        back_btn.setOnClickListener(this);

        // fra_sign was created just above, so on this path it is not yet added and the add branch
        // runs.
        if(fra_sign.isAdded()){
            fm.beginTransaction().show(fra_sign).commit();

        }else{
            fm.beginTransaction().add(R.id.fl_house_content, fra_sign).commit();
            fm.beginTransaction().show(fra_sign).commit();

        }
        // Set after l_radio is registered, so if radio1 was not already checked, this fires
        // l_radio with rb_house1.
        radio1.setChecked(true);
    }

    /**
     * Keyed on the id of the newly checked button; any id other than rb_house1 and rb_house2 does
     * nothing.
     */
    private RadioGroup.OnCheckedChangeListener l_radio = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.rb_house1:
                    fra_shark.unRegistSensor();

                    fm.beginTransaction().hide(fra_shark).commit();

                    if(fra_sign.isAdded()){
                        fm.beginTransaction().show(fra_sign).commit();

                    }else{
                        fm.beginTransaction().add(R.id.fl_house_content, fra_sign).commit();
                        fm.beginTransaction().show(fra_sign).commit();

                    }
                    break;
                case R.id.rb_house2:

                    fm.beginTransaction().hide(fra_sign).commit();

                    // registSensor is called here only when the fragment was added earlier; the
                    // first switch to this tab only adds and shows it.
                    if(fra_shark.isAdded()){
                        fra_shark.registSensor();
                        fm.beginTransaction().show(fra_shark).commit();

                    }else{
                        fm.beginTransaction().add(R.id.fl_house_content, fra_shark).commit();
                        fm.beginTransaction().show(fra_shark).commit();

                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
                finish();
                break;

            default:
                break;
        }
    }
}
