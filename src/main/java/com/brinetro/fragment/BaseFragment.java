/*
 * Base fragment whose helpers reach the host activity; setCart and setIsShow cast it to
 * BaseActivity, so they require an attached BaseActivity host.
 */
package com.brinetro.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;

import com.brinetro.activity.BaseActivity;
import com.brinetro.application.MyApplication;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
	public static final int FLAG_ONE_SHOT = 1;

	/**
	 * Empty hook; subclasses may override it.
	 */
	public void updateArguments(String objects) {
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getActivity().getApplication();
	}
	
	public void setCart(){
		 ((BaseActivity) getActivity()).setCartNums();
	}
	
	public void setIsShow(boolean isShow){
		 ((BaseActivity) getActivity()).setIsMsgShow(isShow);
	}

	public interface BaseFragmentCallback {
	}

}
