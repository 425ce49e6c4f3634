/*
 * Lets the user pick one of six categories in a grid and reorder that category's labels in a
 * drag-sortable list. setData fills the first category's labels and the six tab names. Tapping a
 * tab rewrites the label list through setItemsData, and a drop moves one label within that same
 * list. Both header buttons simply leave through onBackPressed.
 */
package com.brinetro.activity.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brinetro.activity.ParentActivity;
import com.brinetro.adapter.LableEditAdapter;
import com.brinetro.adapter.TabAdapter;
import com.brinetro.drag.DragSortListView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HomeMakeActivity extends ParentActivity implements View.OnClickListener{
	private DragSortListView lv_drag;
	private GridView gv_type;
	private LableEditAdapter adapter;
	private TabAdapter adapter_type;
	/**
	 * Labels of the selected category, shared by the list adapter, the drop listener and
	 * setItemsData.
	 */
	private List<String> items=new ArrayList<String>();
	private List<String> types=new ArrayList<String>();
	private TextView cancel;
	private TextView confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homemake);
		initHomeUI();
	}
	protected void initHomeUI() {
		cancel = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_open);
		confirm = (TextView) findViewById(R.id.tv_comfirm);
		lv_drag  = (DragSortListView) findViewById(R.id.lv_homemake);
		gv_type = (GridView) findViewById(R.id.gv_type);
		// Must run before the adapters are built so they start with the first category and all six
		// tabs.
		setData();
		adapter = new LableEditAdapter(this,items);
		lv_drag.setAdapter(adapter);
		lv_drag.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				// Remove then insert at the target: moving 0 to 2 in A,B,C,D gives B,C,A,D.
				String shop = items.remove(from);
				items.add(to,shop);
				adapter.refresh(items);
			}
		});
		lv_drag.setDragScrollProfile(ssProfile);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		adapter_type = new TabAdapter(this,types);
		gv_type.setAdapter(adapter_type);
		gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The list is rewritten in place and the adapter told to redraw; the tab adapter
				// receives the selected position.
				setItemsData(pos);
				adapter.notifyDataSetChanged();
				adapter_type.update(pos);
			}
		});
	}
	/**
	 * Positions follow the tab order in types, 0 to 5, and any other position leaves the list as
	 * it was; each branch clears first so labels never pile up.
	 */
	private void setItemsData(int pos){
		if (pos==0) {
			items.clear();
			items.add("服务中心");
			items.add("公告通知");
			items.add("社区公益");
			items.add("社区文化");
			items.add("活动召集");
			items.add("社区周边");
			items.add("社区物业");
		}else if(pos == 1){
			items.clear();
			items.add("换锁");
			items.add("清洁");
			items.add("维修");
			items.add("搬家");
			items.add("装修");
			items.add("回收");
			items.add("配送");
			items.add("保姆");
			items.add("钟点工");
			items.add("园林盆栽");
			items.add("家居定制");
		}else if(pos == 2){
			items.clear();
			items.add("餐饮美食");
			items.add("日用百货");
			items.add("生鲜食品");
			items.add("休闲娱乐");
		}else if(pos == 3){
			items.clear();
			items.add("买房");
			items.add("卖房");
			items.add("租房");
			items.add("出租");
		}else if(pos == 4){
			items.clear();
			items.add("手机充值");
			items.add("游戏币充值");
			items.add("机票");
			items.add("酒店");
			items.add("彩票");
			items.add("保险");
			items.add("电影票");
			items.add("租车");
		}else if(pos == 5){
			items.clear();
			items.add("医院");
			items.add("保健");
			items.add("美容");
			items.add("体检");
		}
	
	}
	/**
	 * The labels match setItemsData(0), so the screen opens on the first tab's list.
	 */
	private void setData() {
		items.clear();
		items.add("服务中心");
		items.add("公告通知");
		items.add("社区公益");
		items.add("社区文化");
		items.add("活动召集");
		items.add("社区周边");
		items.add("社区物业");
		
		types.clear();
		types.add("社区");
		types.add("家政");
		types.add("商圈");
		types.add("房屋");
		types.add("便民");
		types.add("健康");
	}
	private DragSortListView.DragScrollProfile ssProfile =
		    new DragSortListView.DragScrollProfile() {
		        @Override
		        public float getSpeed(float w, long t) {
		            // Above 0.8 the speed jumps to the item count times 1000, giving 7000 for
		            // seven labels; at or below it the speed rises linearly, giving 5 at 0.5.
		            if (w > 0.8f) {
		                // Traverse all views in a millisecond
		                return ((float) adapter.getCount()) / 0.001f;
		            } else {
		                return 10.0f * w;
		            }
		        }
		    };
	@Override
	public void onClick(View v) {
		// Cancel and confirm act the same and go back, with the new order held only in memory.
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_open:
			onBackPressed();
			break;
        case R.id.tv_comfirm:
        	onBackPressed();
			break;
			
		default:
			break;
		}
		
	}
	
}
