/*
 * Lets the user pick up to a limit of pictures from the device's image store and returns their
 * file paths to the caller. onCreate reads the limit, loads every image row into images, and then
 * binds the grid. onItemClick toggles an item's isSelected flag and keeps the selected path list
 * in step with it. The adapter draws each check mark from isSelected, so the selection lives both
 * on the ImageItem objects and in selected. The ok button returns selected with RESULT_OK; the
 * back button finishes without setting a result.
 */
package com.brinetro.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.brinetro.application.MyApplication;
import com.brinetro.photo.ImageItem;
import com.brinetro.util.ToastUtil;
import com.dravanix.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册选图: 最多选 intent_max_num 张, 确定后以 intent_selected_picture (本地路径列表) 返回 RESULT_OK
 */
public class SelectPictureActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button back_btn, btn_ok;
	private GridView gv_picture;
	private List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Paths in the order they were tapped; this is the list returned, and it must stay in step
	 * with every ImageItem's isSelected flag.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private PictureAdapter adapter;
	private int maxNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_picture);
		// Defaults to 1 when the caller passes no limit, so the picker then allows a single
		// picture.
		maxNum = getIntent().getIntExtra("intent_max_num", 1);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		gv_picture = (GridView) findViewById(R.id.gv_picture);
		// Runs before the adapter is attached, so the first layout already sees every row and no
		// later refresh is needed.
		loadImages();
		adapter = new PictureAdapter();
		gv_picture.setAdapter(adapter);
		gv_picture.setOnItemClickListener(this);
		// Needs btn_ok to be found first; at start it shows 0 out of maxNum, for example
		// "完成(0/3)".
		showCount();
	}

	/** 读取系统相册里的图片, 新的在前 */
	private void loadImages() {
		// The projection order matters: column 0 is read as the id and column 1 as the file path.
		// Rows are sorted newest first by DATE_ADDED.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// ContentResolver.query may return null, and in that case the grid is left empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			images.add(item);
		}
		cursor.close();
	}

	private void showCount() {
		btn_ok.setText("完成(" + selected.size() + "/" + maxNum + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = images.get(position);
		if (item.isSelected) {
			item.isSelected = false;
			selected.remove(item.imagePath);
		} else if (selected.size() >= maxNum) {
			ToastUtil.showToast(this, "最多选择" + maxNum + "张图片");
			return;
		} else {
			item.isSelected = true;
			selected.add(item.imagePath);
		}
		// Redraws the whole grid so that the tapped cell's check mark follows its new flag.
		adapter.notifyDataSetChanged();
		showCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_ok:
			Intent intent = new Intent();
			// The list goes out as is, so pressing ok with nothing chosen returns an empty list
			// rather than no extra.
			intent.putExtra("intent_selected_picture", selected);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_select_picture, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_picture);
				holder.check = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageItem item = images.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.imagePath, holder.image);
			// Both states are set every time because a recycled cell keeps the check visibility of
			// its previous position.
			holder.check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView image, check;
	}
}
