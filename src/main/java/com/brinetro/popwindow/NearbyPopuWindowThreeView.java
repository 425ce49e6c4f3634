/*
 * Drives a three-column cascading category picker in a popup: column one comes from setData, and
 * columns two and three are fetched from the server by parent id. A tapped row whose Spe_Id is the
 * empty string is final and goes to Callback. Any other row loads its children with loadTwo or
 * loadThree. Replies arrive through the listener and are passed as Messages to handler. The
 * handler swaps in the new list, toggles column visibility and shows error toasts. For example,
 * tapping a first-column row with Spe_Id "12" posts parentId 12, and each returned row gets id
 * "12".
 */
package com.brinetro.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.adapter.PopOneListAdapter;
import com.brinetro.adapter.PopThreeListAdapter;
import com.brinetro.adapter.PopTwoListAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PopOne;
import com.brinetro.bean.PopThree;
import com.brinetro.bean.PopTwo;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyPopuWindowThreeView extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private Callback mCallback;
	/**
	 * One list per column. The handler replaces twoDate and threeDate with each reply's list, so
	 * the adapters and onItemClick always index the list last shown.
	 */
	ArrayList<PopOne> oneDate = new ArrayList<PopOne>();
	ArrayList<PopTwo> twoDate = new ArrayList<PopTwo>();
	ArrayList<PopThree> threeDate = new ArrayList<PopThree>();
	Context context;
	ListView vOne, vTwo, vThree;
	TextView t1, t2;
	PopOneListAdapter oneAdapter;
	PopTwoListAdapter twoAdapter;
	PopThreeListAdapter threeAdapter;
	int position;

	/**
	 * Builds the three lists, each with its own adapter and this as the shared click listener.
	 * onItemClick tells them apart by comparing the AdapterView.
	 */
	public NearbyPopuWindowThreeView(Context context, String currentString,
			Callback mCallback) {
		super(context);
		this.context = context;
		this.mCallback = mCallback;
		oneDate.clear();
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popuwindow_three, null);
		t1 = (TextView) view
				.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_last_more_than_twohours);
		t2 = (TextView) view.findViewById(R.id.t2);
		vOne = (ListView) view.findViewById(R.id.one_list);
		oneAdapter = new PopOneListAdapter(context);
		oneAdapter.setData(oneDate);
		vOne.setAdapter(oneAdapter);
		vOne.setOnItemClickListener(this);
		vTwo = (ListView) view.findViewById(R.id.two_list);
		twoAdapter = new PopTwoListAdapter(context);
		twoAdapter.setData(twoDate);
		vTwo.setAdapter(twoAdapter);
		vTwo.setOnItemClickListener(this);
		vThree = (ListView) view.findViewById(R.id.three_list);
		threeAdapter = new PopThreeListAdapter(context);
		threeAdapter.setData(threeDate);
		vThree.setAdapter(threeAdapter);
		vThree.setOnItemClickListener(this);
		// A non-null background is set so the focusable popup can be dismissed by an outside
		// touch.
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	/**
	 * Only the first column is fed from outside; the other two come only from server replies.
	 */
	public void setData(ArrayList<PopOne> ones) {
		this.oneDate = ones;
		oneAdapter.setData(oneDate);
		oneAdapter.notifyDataSetChanged();
	}

	public interface Callback {
		void onOneListItemClick(PopOne popOne);

		void onTwoListItemClick(PopTwo popTwo);

		void onThreeListItemClick(PopThree popThree);

	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		if (a == vOne) {

			// An empty Spe_Id means the row has no sub-level, so it is reported as the final
			// choice instead of triggering a request.
			if (oneDate.get(position).getSpe_Id().equals("")) {
				mCallback.onOneListItemClick(oneDate.get(position));
				this.dismiss();
			} else {
				// While the request runs, column two is redrawn with its previous rows and column
				// three is hidden and cleared. The reply in handler case 1 then replaces column
				// two.
				if (twoDate.size() != 0) {
					t1.setVisibility(View.VISIBLE);
					vTwo.setVisibility(View.VISIBLE);
					t2.setVisibility(View.GONE);
					vThree.setVisibility(View.GONE);
					threeDate.clear();
					twoAdapter.setData(twoDate);
					twoAdapter.notifyDataSetChanged();

				}
				// A request is made on every tap of a non-final first-column row, even when the
				// same row was tapped before.
				loadTwo(this.oneDate.get(position).getSpe_Id());
			}

		} else if (a == vTwo) {
			
			// Same rule as column one: a row with an empty Spe_Id ends the selection.
			if ( 	twoDate.get(position).getSpe_Id().equals("")) {
				mCallback.onTwoListItemClick(twoDate.get(position));
				this.dismiss();
			}else{
				// When this row's third-level data is already present (its rows carry the row's
				// Spe_Id as their id) it is shown again and no request is made.
				if (threeDate.size() != 0 && threeDate.get(0).getId().equals(twoDate.get(position).getSpe_Id())) {
					t2.setVisibility(View.VISIBLE);
					vThree.setVisibility(View.VISIBLE);
					threeAdapter.setData(threeDate);
					threeAdapter.notifyDataSetChanged();
				}else{
					loadThree(this.twoDate.get(position).getSpe_Id());
				}
			}
			
			
			
		}else{
			// Reached only for the third list, whose rows are always reported as final, whatever
			// their Spe_Id.
			mCallback.onThreeListItemClick(threeDate.get(position));
			this.dismiss();
		}

	}

	/**
	 * Posts a sub-category request for parent idString and hands the parsed rows to handler as
	 * message 1. Failures become message 0 toasts.
	 */
	private void loadTwo(String idString) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		// The sign is derived from idString alone, so it must be built from the same value that is
		// sent as parentId.
		mHashMap.put("sign", MD5Util.createSign(idString));
		mHashMap.put("parentId", idString);

		AsyncRunner
				.getInstance()
				.request(
						Contacts.SHOPTYPE,
						"POST", mHashMap.entrySet(), new AsyncListener() {

							@Override
							public void onException(Object exceptionInfo) {

								// Transport failure: the columns stay as they were and only a
								// fixed error toast is shown.
								sendToHandler(0,
										"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");

							}

							@Override
							public void onComplete(String values) {
								// This reply's rows; the handler puts them in the shown list on
								// the main thread, so a failed reply leaves the second list as it was.
								final ArrayList<PopTwo> newTwo = new ArrayList<PopTwo>();

								try {
									JSONObject jsonObject = new JSONObject(
											values);

									// Only code "1" counts as success; any other code shows the
									// server's message text as a toast.
									if (jsonObject.getString("code").equals(
											"1")) {

										// shopTypeList is read as a string and parsed again, so
										// the field must hold a JSON array or its text form.
										JSONArray jsonArray = new JSONArray(
												jsonObject
														.getString("shopTypeList"));
										for (int i = 0; i < jsonArray.length(); i++) {
											PopTwo two = new PopTwo();
											// parentId becomes the row id. This is what the cached
											// third-column check in onItemClick compares against
											// the tapped row's Spe_Id.
											two.setId(jsonArray.getJSONObject(i)
													.getString("parentId"));
											two.setName(jsonArray
													.getJSONObject(i)
													.getString("shopTypeName"));
											two.setSpe_Id(jsonArray
													.getJSONObject(i)
													.getString("shopTypeId"));
											newTwo.add(two);
										}
										// The new list reaches the shown fields only inside
										// handler, on the thread that created this popup.
										handler.obtainMessage(1, newTwo).sendToTarget();

									} else {

										sendToHandler(0,
												jsonObject.getString("message"));
									}

								} catch (Exception e) {
									e.printStackTrace();
									sendToHandler(0, "数据解析异常!");
								}

							}

						});

	}

	/**
	 * Same request as loadTwo; the reply's rows replace the third column.
	 */
	private void loadThree(String idString) {
		// Builds the same parameters as loadTwo, keyed on the second-column row's Spe_Id.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("sign", MD5Util.createSign(idString));
		mHashMap.put("parentId", idString);
		AsyncRunner
				.getInstance()
				.request(
						Contacts.SHOPTYPE,
						"POST", mHashMap.entrySet(), new AsyncListener() {

							@Override
							public void onException(Object exceptionInfo) {
								sendToHandler(0,
										"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}

							@Override
							public void onComplete(String values) {
								// As in loadTwo, rows are collected in a new list and passed to
								// handler, so a failed reply leaves column three untouched.
								final ArrayList<PopThree> newThree = new ArrayList<PopThree>();
								try {
									JSONObject jsonObject = new JSONObject(
											values);

									if (jsonObject.getString("code").equals(
											"1")) {

										JSONArray jsonArray = new JSONArray(
												jsonObject
														.getString("shopTypeList"));
										for (int i = 0; i < jsonArray.length(); i++) {
											PopThree popthree = new PopThree();
											popthree.setId(jsonArray
													.getJSONObject(i).getString(
															"parentId"));
											popthree.setName(jsonArray
													.getJSONObject(i)
													.getString("shopTypeName"));
											popthree.setSpe_Id(jsonArray
													.getJSONObject(i)
													.getString("shopTypeId"));
											newThree.add(popthree);
										}

										// Message 2 carries the third-column rows; handler casts
										// msg.obj back to ArrayList of PopThree.
										handler.obtainMessage(2, newThree).sendToTarget();

									} else {

										sendToHandler(0,
												jsonObject.getString("message"));
									}

								} catch (Exception e) {
									e.printStackTrace();
									sendToHandler(0, "数据解析异常!");
								}
							}

						});

	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the popup. All view
	 * and list changes happen there, apart from the listener callbacks.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj is the text given to sendToHandler.
			case 0:
				Toast.makeText(context, msg.obj.toString(), 1000)
						.show();
				break;

			case 1:
				// Showing a new second column always hides column three and empties threeDate, so
				// a stale third level is never shown under new second-level rows.
				t1.setVisibility(View.VISIBLE);
				vTwo.setVisibility(View.VISIBLE);
				t2.setVisibility(View.GONE);
				vThree.setVisibility(View.GONE);
				threeDate.clear();
				// The cast holds because only loadTwo sends message 1, with an ArrayList of
				// PopTwo.
				twoDate = (ArrayList<PopTwo>) msg.obj;
				twoAdapter.setData(twoDate);
				twoAdapter.notifyDataSetChanged();
				break;

			case 2:
				t2.setVisibility(View.VISIBLE);
				vThree.setVisibility(View.VISIBLE);
				// Column two is left as is, so the user can pick another second-level row and load
				// its children.
				threeDate = (ArrayList<PopThree>) msg.obj;

				threeAdapter.setData(threeDate);
				threeAdapter.notifyDataSetChanged();
				
				
				break;

			default:
				break;

			}
		}

	};

	/**
	 * Wraps a text message for handler; callers use key 0, which the handler shows as a toast.
	 */
	public void sendToHandler(int key, String o) {
		Message msg = handler.obtainMessage();
		msg.what = key;
		msg.obj = o;
		handler.sendMessage(msg);
	}

}
