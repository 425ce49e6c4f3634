/*
 * Collects a reason for cancelling an order or asking for customer service, plus optional text and
 * pictures, and returns them to the caller. The reason buttons are created at runtime, and the
 * checked button's id becomes reasonId. On submit with pictures, UploadImageTask uploads all
 * selected paths in one request. On success it joins the returned server paths with commas and
 * calls back. Without pictures, back is called with an empty string.
 */
package com.brinetro.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinetro.adapter.ImageAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.http.UploadMessage;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取消订单 / 申请客服的理由: 选一个理由, 可填说明、可附图片.
 * 传入 processCode ("1" 卖家取消, "2" 买家取消, "4" 客服申请), processer, orderStatus, orderId, shopId;
 * 确定后以 resultCode 1 返回 reasonId、content、fileUrls (上传后的图片路径, 逗号分隔).
 */
public class GiveMeAReasonActivity extends Activity implements View.OnClickListener {

	/**
	 * The caller must compare the result code against CODE, not RESULT_OK.
	 */
	public static int CODE = 1;
	/**
	 * This has the same value as CODE but is used only as the picker's request code.
	 */
	private static final int SELECT_IMGS = 1;

	/** 取消订单的理由 */
	private static final String[] CANCEL_REASONS = { "不想买了", "信息填写错误", "商品缺货", "其他原因" };
	/** 申请客服的理由 */
	private static final String[] SERVICE_REASONS = { "商品质量问题", "商品与描述不符", "未收到商品", "其他原因" };

	private Button back_btn, submit_btn;
	private TextView title;
	private RadioGroup rg_reason;
	private EditText et_content;
	private GridView gv_image;
	private ImageAdapter adapter_image;
	private List<String> imageUrls = new ArrayList<String>();
	private Loading loading;
	private String reasonId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_give_reason);
		// Any processCode other than "4", including none, gives the cancel reasons.
		boolean isService = "4".equals(getIntent().getStringExtra("processCode"));
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(isService ? "申请客服" : "取消订单");
		et_content = (EditText) findViewById(R.id.et_content);
		rg_reason = (RadioGroup) findViewById(R.id.rg_reason);
		// 理由编号从 1 开始
		String[] reasons = isService ? SERVICE_REASONS : CANCEL_REASONS;
		for (int i = 0; i < reasons.length; i++) {
			RadioButton button = new RadioButton(this);
			// Example: picking the third cancel reason gives id 3, so reasonId becomes "3".
			button.setId(i + 1);
			button.setText(reasons[i]);
			rg_reason.addView(button);
		}
		rg_reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				reasonId = String.valueOf(checkedId);
			}
		});
		gv_image = (GridView) findViewById(R.id.gv_image);
		adapter_image = new ImageAdapter(this, imageUrls);
		gv_image.setAdapter(adapter_image);
		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 未满时第一格是添加
				if (!adapter_image.getIsFull() && position == 0) {
					Intent intent = new Intent(GiveMeAReasonActivity.this, SelectPictureActivity.class);
					// Asks only for the remaining slots. Example: with a MAX of 3 and 1 picture
					// chosen, the picker allows 2.
					intent.putExtra("intent_max_num", adapter_image.getMAX() - imageUrls.size());
					startActivityForResult(intent, SELECT_IMGS);
				}
			}
		});
		loading = new Loading(this);
		// The dialog cannot be dismissed, so the user cannot act while the upload runs.
		loading.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_btn:
			// reasonId stays empty until a button is checked.
			if (StringUtil.isEmpty(reasonId)) {
				ToastUtil.showToast(this, "请选择理由");
				return;
			}
			if (imageUrls.size() > 0) {
				new UploadImageTask().execute();
			} else {
				back("");
			}
			break;
		}
	}

	private void back(String fileUrls) {
		Intent intent = new Intent();
		intent.putExtra("reasonId", reasonId);
		intent.putExtra("content", et_content.getText().toString());
		intent.putExtra("fileUrls", fileUrls);
		// The result carries code CODE and the three extras. An empty fileUrls means no pictures.
		setResult(CODE, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_IMGS && resultCode == RESULT_OK) {
			ArrayList<String> temp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			// New picks are appended, so a second pick adds to the earlier pictures rather than
			// replacing them.
			imageUrls.addAll(temp);
			DataUtil.removeDuplicateWithOrder(imageUrls);
			adapter_image.refresh(imageUrls);
		}
	}

	// 上传图片, 成功后带着图片路径返回
	private class UploadImageTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			loading.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				// All pictures go in one request under /app/<userId>/order, with rename and
				// overwrite as query parameters. An exception leaves s null, which onPostExecute
				// reports as a network error.
				s = UploadMessage.uploadImagetoInfo(Contacts.UPFILL_ADDRESS + "?rename=true&overwrite=true&path=/app/"
						+ MyApplication.getInstance().getSharedPreferences().getString("userId") + "/order", imageUrls, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			loading.cancel();
			// On an empty result the screen stays open, so the user can submit again.
			if (StringUtil.isEmpty(result)) {
				ToastUtil.showToast(GiveMeAReasonActivity.this, "网络异常");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("code").equals("1")) {
					JSONArray array = jsonObject.getJSONArray("files");
					// Example: files with paths a and b give "a,b", with no trailing comma.
					StringBuilder path = new StringBuilder("");
					for (int i = 0; i < array.length(); i++) {
						path.append(array.getJSONObject(i).getString("path"));
						if (i < array.length() - 1) {
							path.append(",");
						}
					}
					back(path.toString());
				} else {
					// A server error only toasts. The screen stays open with the selections
					// intact.
					ToastUtil.showToast(GiveMeAReasonActivity.this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(GiveMeAReasonActivity.this, "数据解析异常!");
			}
		}
	}
}
