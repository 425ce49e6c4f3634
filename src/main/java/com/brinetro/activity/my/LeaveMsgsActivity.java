/*
 * Shows the messages left on one order, whose id comes from the launching intent, as a paged list.
 * Pull-to-refresh reloads it from page one, and scrolling to the bottom fetches the next page.
 * Each page is requested by POST and parsed in the request callback, then handed to the handler,
 * which makes every change to leavemsgs, the adapter, the loading dialog and the refresh view.
 * page, isLoad and totalspage together decide when another page may be requested. Tapping an
 * attachment swaps the list for a full-screen zoom view, and back closes that view before it
 * closes the screen.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomCarouse.ZoomCarouseCallback;
import com.welretor.app.view.ZoomImageView;
import com.brinetro.adapter.LeaveMsgAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.LeaveMsg;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, pull-to-refresh, list scrolling, attachment taps
 * from the adapter and image requests from the zoom view.
 */
public class LeaveMsgsActivity extends Activity implements View.OnClickListener, RefreshableView.PullToRefreshListener, AbsListView.OnScrollListener, LeaveMsgAdapter.Callback, ZoomCarouse.ZoomCarouseCallback 
{
	
	ListView msgs_list;
	LeaveMsgAdapter adapter;
	RefreshableView refreshableView;//刷新的视图
	Button back;
	ZoomCarouse zoomCarouse;
	/**
	 * Reused by the zoom view; setCallBack clears it and adds exactly one URL per tap.
	 */
	List<String> url_list;//保存图片url的集合
	/**
	 * True while the zoom view is visible and the list layout is hidden; onBackPressed reads it.
	 */
	boolean isShow = false;
	LinearLayout show_l;//非放大图片页面
	ImageLoader imageLoader;
	
	List<LeaveMsg> leavemsgs;
	/**
	 * One-based page number sent as currentPage; onScroll raises it before a load-more request,
	 * and handler case 0 lowers it again if that request fails.
	 */
	int page = 1;
	int pagesize = 10;
	/**
	 * Set while a load-more request is in flight so later scroll events cannot start a second one;
	 * handler cases 0 and 1 clear it.
	 */
	boolean isLoad = false;
	/**
	 * Holds the server's totalCount, the total number of messages rather than a page count;
	 * onScroll compares it with page*pagesize.
	 */
	int totalspage;
	Loading loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_leave_msgs);
		initUI();
	}
	
	@Override
	public void onBackPressed() 
	{
		if(!isShow){
			finish();
		}
		else
		{
			zoomCarouse.setVisibility(View.GONE);
			show_l.setVisibility(View.VISIBLE);
			isShow = false;
		}
	}
	
	private void initUI()
	{
		loading = new Loading(this);
		imageLoader = new ImageLoader(this, "shop");
		url_list = new ArrayList<String>();
		leavemsgs = new ArrayList<LeaveMsg>();
		adapter = new LeaveMsgAdapter(this);
		zoomCarouse = (ZoomCarouse) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_to_node_desc_format);
		show_l = (LinearLayout) findViewById(R.id.show_l);
		back = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back.setOnClickListener(this);
		msgs_list = (ListView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_its_switch);
		refreshableView=(RefreshableView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_voice_mode);
		refreshableView.setOnRefreshListener(this, 0);
		adapter.setCallBack(this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(leavemsgs);
		msgs_list.setOnScrollListener(this);
		msgs_list.setAdapter(adapter);
		zoomCarouse.setZoomCarouseCallback(this);
		page = 1;
		// Type 0 clears the current rows before the first page loads.
		loadLeaveMessages(0);
	}
	
	private void loadLeaveMessages(final int type) 
	{
		// Message 20 is queued before the request starts, so the handler clears old rows before
		// any page result, which arrives later through the same queue.
		if(type == 0)
		{
			sendToHandler(20, "");
		}
		sendToHandler(2, "");
		HashMap<String,Object> mHashMap=new HashMap<String, Object>();
        mHashMap.put("terminalId", MyApplication.terminalID);
        mHashMap.put("model", MyApplication.model);
        mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
        mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
        mHashMap.put("orderId", getIntent().getStringExtra("orderId"));
        mHashMap.put("pageSize", pagesize);
        mHashMap.put("currentPage", page);
        // The signature is built from the same login sign, terminal id, user id and order id that
        // are sent in the request.
        mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.terminalID, MyApplication.getInstance().getSharedPreferences().getString("userId"), getIntent().getStringExtra("orderId")));
        AsyncRunner.getInstance().request(Contacts.IP_ADDRESS+"shopapp/Order/getOrderMessageByOrderId.do", "POST", mHashMap.entrySet(),
        new AsyncListener()
        {
			@Override
			public void onException(Object exceptionInfo) 
			{
                // Routing the error through the handler lets case 0 show it, finish the refresh
                // animation, close the loading dialog and undo a load-more page increment.
                sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			@Override
			public void onComplete(String values) 
			{
                try {
                	JSONObject jsonObject=new JSONObject(values);
                    // Only code "1" counts as success; any other value shows the server's own
                    // message text.
                    if(jsonObject.getString("code").equals("1"))

                    {
                    	totalspage = jsonObject.getInt("totalCount");
                    	List<LeaveMsg> pageLeaveMsgs = new ArrayList<LeaveMsg>();
                    	// Reading the field as a string first means an empty value gives an empty
                    	// page instead of reaching getJSONArray.
                    	String arr = jsonObject.getString("erpOrderMessageList");
                    	if(arr != null && !"".equals(arr))
                    	{
                    		JSONArray array = jsonObject.getJSONArray("erpOrderMessageList");
                        	
                            if(array.length()>0)
                            {
                            	for (int i = 0; i < array.length(); i++) 
                            	{
                            		LeaveMsg leaveMsg = new LeaveMsg();
                            		leaveMsg.setDetail(array.getJSONObject(i).getString("content"));
                                	leaveMsg.setTime(array.getJSONObject(i).getString("createTime"));
                                	leaveMsg.setTitle(array.getJSONObject(i).getString("createName"));
                                	// attach is kept as one string; setCallBack splits it on
                                	// commas when an attachment is tapped.
                                	leaveMsg.setUrls(array.getJSONObject(i).getString("attach"));
                                    pageLeaveMsgs.add(leaveMsg);
                                }
                            }
                    	}
                        // An empty page still goes through case 1, so the loading dialog and
                        // refresh indicator are closed.
                        handler.sendMessage(handler.obtainMessage(1, pageLeaveMsgs));
                    }else{
                        sendToHandler(0, jsonObject.getString("message"));
                    }
                    
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                    sendToHandler(0, "数据解析异常!");
                }
			}
        });
    
	}
	
	
	/**
	 * Codes used here: 0 error text, 2 show loading, 20 clear list; code 1 carries a page list and
	 * is sent directly instead.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Built by the activity's field initializer, so it runs on that thread's looper, and every UI
	 * change below happens there.
	 */
	private Handler handler = new Handler() 
	{
		
        public void handleMessage(android.os.Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what) {

            case 0:
            	// Only a failed load-more, which has isLoad set, steps page back, so the next
            	// scroll retries the same page; a failed refresh leaves page at 1.
            	if(isLoad && page > 1) page--;
            	isLoad = false;
                ToastUtil.showToast(LeaveMsgsActivity.this, msg.obj.toString());
                refreshableView.finishRefreshing();
                loading.cancel();
                break;
            
            case 1:
            	isLoad = false;
            	// Pages are appended in arrival order; for a refresh, case 20 has already emptied
            	// the list.
            	leavemsgs.addAll((List<LeaveMsg>) msg.obj);
            	adapter.update(leavemsgs);
                // The toast appears only when the whole list is empty, not for an empty later
                // page.
                if(leavemsgs.size()==0)
                {
                    ToastUtil.showToast(LeaveMsgsActivity.this, "暂无留言数据");
                }
                adapter.notifyDataSetChanged();
                refreshableView.finishRefreshing();
                loading.cancel();
                break;
            case 2:
            	loading.show();
            	break;
            case 20:
            	// There is no break here; control falls into default, which only breaks.
            	leavemsgs.clear();
            	adapter.update(leavemsgs);
            	adapter.notifyDataSetChanged();
             default:
                 break;
            }
        }

        
    };
    
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;		
		default:
			break;
		}
	}
	
	//刷新接口
	@Override
	public void onRefresh() {
		// Restarts paging at page one; type 0 clears the old rows first.
		page = 1;
		loadLeaveMessages(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Requires more than one row, so a list with zero or one item never triggers load-more.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) 
		{
		    boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

		      if(loadMore) 
		      {
		          // Example with totalCount 25 and pagesize 10: at page 1, 10<25 so page 2 loads;
		          // at page 2, 20<25 so page 3 loads; at page 3, 30<25 fails and paging stops.
		          if(!isLoad && page*pagesize < totalspage)
		          {
		        	  page++;
		        	  // isLoad is set before the request so further scroll callbacks during the
		        	  // request are ignored.
		        	  isLoad = true;
		              loadLeaveMessages(1);
		          }
		      }
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	@Override
	public void setCallBack(int position, int number) 
	{
		LeaveMsg l = leavemsgs.get(position);
		// attach holds comma-separated paths and number picks one; for "a.jpg,b.jpg" and number 1
		// the URL is FILE_ADDRESS + "/200" + "b.jpg".
		String url = Contacts.FILE_ADDRESS+"/200"+l.getUrls().split(",")[number];
		isShow = true;
		url_list.clear();
		url_list.add(url);
		// The zoom view then holds a single image, and the list layout is hidden until back is
		// pressed.
		zoomCarouse.setContentData(url_list);
		zoomCarouse.setVisibility(View.VISIBLE);
		show_l.setVisibility(View.GONE);
	}
	
	//放大图片
	@Override
	public void setItemContent(ZoomImageView view, int position, String tag) 
	{
		// The zoom view passes the image URL as tag; the position, turned into a string, goes to
		// the loader along with the target view.
		imageLoader.DisplayImage(tag, position+"", this, view);
	}
	@Override
	public void onItemSelected(int postion) {
		
	}
}
