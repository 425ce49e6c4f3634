/*
 * A pop-up window with three list columns for picking a product category one level at a time. The
 * caller fills the first column with setData. A clicked row either ends the choice through the
 * Callback and closes the window, or asks the server for its child categories. Replies are parsed
 * in the AsyncListener and handed to the Handler by message code, and the Handler then shows and
 * fills the next column. Each level's rows live in oneDate, twoDate and threeDate, which
 * onItemClick indexes by click position.
 */
package com.brinetro.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 分类选择
 */
public class ProductPopWindowThreeView extends PopupWindow implements
		AdapterView.OnItemClickListener {

	Context context;

	/**
	 * Rows of the first column; setData replaces this reference with the caller's list.
	 */
	ArrayList<PopOne> oneDate = new ArrayList<PopOne>();
	/**
	 * Rows of the second column; the Handler swaps in each new reply under message code 1.
	 */
	ArrayList<PopTwo> twoDate = new ArrayList<PopTwo>();
	ArrayList<PopThree> threeDate = new ArrayList<PopThree>();

	ListView vOne;
	PopOneListAdapter oneAdapter;
	ListView vTwo;
	PopTwoListAdapter twoAdapter;
	ListView vThree;
	PopThreeListAdapter threeAdapter;

	int p;

	/**
	 * Headers that the Handler shows together with the second and third lists.
	 */
	TextView t1, t2;

	/**
	 * Receives the final choice; it is called without a null check, so a null callback fails on
	 * the first click that ends the choice.
	 */
	private Callback mCallback;

	/** 回调接口 */
	public interface Callback {
		/**
		 * Called for a first-column row whose id is empty, just before the window closes.
		 */
		public void onOneListItemClick(PopOne one);

		public void onTwoListItemClick(PopTwo two);

		public void onThreeListItemClick(PopThree three);
	}

	/**
	 * Message code 0 shows obj as a toast, 1 fills the second column and 2 fills the third; other
	 * codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, msg.obj.toString(), 1000).show();
				break;
			// A new second level hides the third column and empties its rows, so columns from an
			// earlier branch are not left showing.
			case 1:
				t1.setVisibility(View.VISIBLE);
				vTwo.setVisibility(View.VISIBLE);
				t2.setVisibility(View.GONE);
				vThree.setVisibility(View.GONE);
				threeDate.clear();
				twoDate = (ArrayList<PopTwo>) msg.obj;
				twoAdapter.setData(twoDate);
				twoAdapter.notifyDataSetChanged();
				break;
			// The second column is left as it is, so the user can still pick another row there.
			case 2:
				t2.setVisibility(View.VISIBLE);
				vThree.setVisibility(View.VISIBLE);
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
	 * Each adapter starts bound to the empty lists from the field initialisers, so nothing is
	 * shown until setData or a server reply arrives.
	 */
	public ProductPopWindowThreeView(Context context, String currentString,
			Callback callback) {
		super(context);

		this.context = context;
		mCallback = callback;
		oneDate.clear();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popuwindow_three, null);

		t1 = (TextView) view.findViewById(R.id.t1);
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

		// A non-null background together with setFocusable(true) lets a touch outside the window
		// or the back key dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
	}

	/**
	 * Call this before the window is used, because first-column clicks index into this list by
	 * position.
	 */
	public void setData(ArrayList<PopOne> one) {
		oneDate = one;
		oneAdapter.setData(oneDate);
		oneAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The column is found by comparing the clicked AdapterView with the three lists, and any
		// other parent is treated as the third column.
		if (parent == vOne) {

			// A non-empty id means the row has children. For example, id "12" sends a request with
			// parentId "12" and the window stays open, while id "" ends the choice here.
			if (!oneDate.get(position).getId().equals("")) {
				loadTwo(oneDate.get(position).getId());
			} else {

				mCallback.onOneListItemClick(oneDate.get(position));
				this.dismiss();

			}

		} else if (parent == vTwo) {

			// The same rule applies one level down, on the row's own category (Spe_Id): a non-empty
			// one loads its children as the third column, and an empty one ends the choice.
			if (!twoDate.get(position).getSpe_Id().equals("")) {
				loadThree(twoDate.get(position).getSpe_Id());
			} else {

				mCallback.onTwoListItemClick(twoDate.get(position));
				this.dismiss();
			}

		} else {

			// The third column has no deeper level, so every click on it is final.
			mCallback.onThreeListItemClick(threeDate.get(position));
			this.dismiss();
		}
	}

	/**
	 * Builds the request for the children of id; the sign is computed from id alone.
	 */
	private void loadTwo(String id) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("sign", MD5Util.createSign(id));
		mHashMap.put("parentId", id);
		AsyncRunner.getInstance().request(
				Contacts.SHOPTYPE,
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object obj) {
						// Network failures reach the user only as a toast, and the columns are
						// left unchanged.
						sendToHandler(0, "请求失败," + "可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,"
								+ "请检查你的网络.");
					}

					@Override
					public void onComplete(String resonse) {
						JSONObject jsonObject;
						// This reply's rows; the handler puts them in the shown list on the main
						// thread, so a failed reply leaves the second column as it was.
						final ArrayList<PopTwo> newTwo = new ArrayList<PopTwo>();
						try {
							jsonObject = new JSONObject(resonse);
							// Only code "1" counts as success; any other code shows the server's
							// own "message" text.
							if (jsonObject.getString("code").equals("1")) {
								JSONArray array = new JSONArray(jsonObject
										.getString("shopTypeList"));

								for (int i = 0; i < array.length(); i++) {
									PopTwo city = new PopTwo();
									// Each child's id is read from "parentId" and its Spe_Id from
									// "shopTypeId". That Spe_Id is what onItemClick later tests
									// for emptiness.
									city.setId(array.getJSONObject(i)
											.getString("parentId"));
									city.setName(array.getJSONObject(i)
											.getString("shopTypeName"));
									city.setSpe_Id(array.getJSONObject(i)
											.getString("shopTypeId"));
									newTwo.add(city);
								}
								// Message code 1 carries the new rows, which the Handler casts
								// back to ArrayList<PopTwo>.
								handler.obtainMessage(1, newTwo).sendToTarget();
							} else {
								sendToHandler(0,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A missing key or bad JSON in any row drops the whole reply, because
							// the rows are sent only after the loop finishes.
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * Same request to the same endpoint as loadTwo; the reply goes to message code 2 and fills the
	 * third column.
	 */
	private void loadThree(String id) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("sign", MD5Util.createSign(id));
		mHashMap.put("parentId", id);
		AsyncRunner.getInstance().request(
				Contacts.SHOPTYPE,
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object obj) {
						sendToHandler(0, "请求失败," + "可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,"
								+ "请检查你的网络.");
					}

					@Override
					public void onComplete(String resonse) {
						JSONObject jsonObject;
						// This reply's rows, handed to the handler as in loadTwo.
						final ArrayList<PopThree> newThree = new ArrayList<PopThree>();
						try {
							jsonObject = new JSONObject(resonse);
							if (jsonObject.getString("code").equals("1")) {
								JSONArray array = new JSONArray(jsonObject
										.getString("shopTypeList"));

								for (int i = 0; i < array.length(); i++) {
									PopThree city = new PopThree();
									city.setId(array.getJSONObject(i)
											.getString("parentId"));
									city.setName(array.getJSONObject(i)
											.getString("shopTypeName"));
									city.setSpe_Id(array.getJSONObject(i)
											.getString("shopTypeId"));
									newThree.add(city);
								}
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
	 * The Handler calls toString on obj for code 0, so info must not be null.
	 */
	public void sendToHandler(int what, String info) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = info;
		handler.sendMessage(msg);
	}

}
