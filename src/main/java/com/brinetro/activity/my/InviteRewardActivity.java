/*
 * Shows the signed-in user's reward history and a reward ranking in two switchable panels. Each
 * panel fetches from its endpoint through AsyncRunner, using the same parameters and sign read
 * from the shared preferences. The listener parses the JSON into a new list and passes it by
 * message code to a Handler. Only that Handler changes the adapters' lists and the views. The
 * isRanking flag tells the scroll and pull-to-refresh callbacks which panel is active, and isLoad
 * with currentPage lets only one history load-more run at a time.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.adapter.RankingAdapter;
import com.brinetro.adapter.RewardAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.RankingReward;
import com.brinetro.bean.Reward;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, scroll and refresh listener, so each callback has to branch on
 * the view id or on isRanking.
 */
public class InviteRewardActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,RefreshableView.PullToRefreshListener{
	
	/**
	 * Handler codes for the ranking result; the history uses the literal codes 1 for success and 0
	 * for failure, and 20 and 21 clear the history and ranking lists.
	 */
	private static final int SUCCESS_RANK = 111;
	private static final int FAIL_RANK = 112;
	
	//返回键
	Button back_btn;
	//我的奖励
	RelativeLayout myreward_l_btn,paihan_l_btn;
	TextView myreward_line,paihan_line;
	LinearLayout ranking_reward_l,reward_history_l;
	/**
	 * True while the ranking panel is shown; onScroll and onRefresh read it to pick a panel.
	 */
	boolean isRanking = false;
	/**
	 * Set when a history load-more starts and cleared by each result message; onScroll returns
	 * early while it is set, so a page is not requested twice.
	 */
	boolean isLoad = false;	
	ListView list_reward;
	RewardAdapter item_list_reward;
	TextView friend_accout;
	TextView reward_score;
	/**
	 * History rows collected across pages; the reward adapter is given this same list.
	 */
	List<Reward> rewards;
	//本次请求的缓存列表
	RefreshableView refreshableView;//下拉刷新
	
	//排行
	RankingAdapter item_list_ranking;
	RefreshableView refreshable_view_ranking;//下拉刷新
	ListView list_ranking;
	/**
	 * Ranking rows, replaced as a whole by each ranking result.
	 */
	List<RankingReward> rankingRewards;
	
	TextView ranking_num;
	/**
	 * The 1-based history page that was last requested.
	 */
	int currentPage = 1;
	int  rangking_currentPage =1;
	/**
	 * The server's totals value times pageSize; onScroll compares it with currentPage*pageSize.
	 */
	int totalspages;
	int rangking_totalpages;
	
	int pageSize = 10;
	/**
	 * The ranking asks for 100 rows on one page, and rangking_currentPage is only ever set to 1,
	 * so the ranking never loads a second page.
	 */
	int rangking_pageSize = 100;
	
	/**
	 * Totals from the latest successful history response, shown by the handler only when they are
	 * not null.
	 */
	String reward_accout;
	String friends_all;
	//排行榜--我的排名
	String ranking_Str;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_invite_reward);
		initUI();
		
	}
	
	private void initUI() {
		
		rewards = new ArrayList<Reward>();
		rankingRewards = new ArrayList<RankingReward>();
		
		item_list_reward = new RewardAdapter();
		item_list_reward.setLayoutInflater(getLayoutInflater());
		item_list_reward.update(rewards);
		item_list_reward.notifyDataSetChanged();
		
		item_list_ranking = new RankingAdapter();
		item_list_ranking.setLayoutInflater(getLayoutInflater());
		item_list_ranking.update(rankingRewards);
		item_list_ranking.notifyDataSetChanged();
		
		ranking_reward_l = (LinearLayout) findViewById(R.id.ranking_reward);
		reward_history_l = (LinearLayout) findViewById(R.id.reward_history);
		
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// The second argument tells the two refreshable views apart, but onRefresh gets no id, so
		// the panel is chosen from isRanking.
		refreshableView.setOnRefreshListener(this, 0);
		
		back_btn = (Button)findViewById(R.string.nsdk_string_rg_no_gps);
		
		myreward_l_btn = (RelativeLayout)findViewById(R.id.myreward_l_btn);
		paihan_l_btn = (RelativeLayout)findViewById(R.id.paihan_l_btn);
		myreward_line = (TextView) findViewById(R.id.myreward_line);
		paihan_line = (TextView) findViewById(R.id.paihan_line);
		
		list_reward = (ListView) findViewById(R.id.list_reward);
		friend_accout = (TextView) findViewById(R.id.friend_accout);
		reward_score = (TextView) findViewById(R.id.reward_score);
		
		//排行列表
		refreshable_view_ranking = (RefreshableView) ranking_reward_l.findViewById(R.id.refreshable_view_ranking);
		refreshable_view_ranking.setOnRefreshListener(this,1);
		
		list_ranking = (ListView) ranking_reward_l.findViewById(R.id.list_ranking);
		ranking_num = (TextView) ranking_reward_l.findViewById(R.id.ranking_num);
		
		list_reward.requestFocus();
		list_reward.setAdapter(item_list_reward);
		list_reward.setFocusable(true);
		list_reward.setFocusableInTouchMode(true);
		// Both lists report scrolling to this activity; onScroll acts only for the history.
		list_reward.setOnScrollListener(this);
		
		list_ranking.setAdapter(item_list_ranking);
		list_ranking.setFocusable(false);
		list_ranking.setFocusableInTouchMode(false);
		list_ranking.setOnScrollListener(this);
		
		back_btn.setOnClickListener(this);
		
		myreward_l_btn.setOnClickListener(this);
		paihan_l_btn.setOnClickListener(this);
		
		// The history panel is shown first, so its first page loads with type 0, which clears the
		// list before the request.
		getRewardList(0);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.myreward_l_btn:
			isRanking = false;
			ranking_reward_l.setVisibility(View.GONE);
			list_ranking.setFocusable(false);
			list_ranking.setFocusableInTouchMode(false);
			reward_history_l.setVisibility(View.VISIBLE);
			list_reward.requestFocus();
			list_reward.setFocusable(true);
			list_reward.setFocusableInTouchMode(true);
			
			myreward_line.setVisibility(View.VISIBLE);
			paihan_line.setVisibility(View.GONE);
			currentPage =1;
			break;
		case R.id.paihan_l_btn:
			isRanking = true;
			
			reward_history_l.setVisibility(View.GONE);
			list_reward.setFocusable(false);
			list_reward.setFocusableInTouchMode(false);
			
			ranking_reward_l.setVisibility(View.VISIBLE);
			list_ranking.requestFocus();
			list_ranking.setFocusable(true);
			list_ranking.setFocusableInTouchMode(true);
			
			paihan_line.setVisibility(View.VISIBLE);
			myreward_line.setVisibility(View.GONE);
		
			// Each switch to the ranking tab fetches the ranking again and clears the shown list
			// first.
			getRankingList(0);
			break;
		}
	}

	
	/**
	 * 我的奖励
	 */
	private void getRewardList(final int type) {
		// Type 0 is a fresh load: message 20 is queued before the request, so it runs ahead of the
		// response message and empties rewards, which keeps case 1 from appending page one to old
		// rows. Type 1 is a load-more that appends.
		if(type==0){
			 sendToHandler(20, "");
		}
		HashMap<String, Object> mHashMap = new HashMap<String, Object>(); 
		mHashMap.put("terminalId",MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("currentPage",currentPage);
		mHashMap.put("pageSize",pageSize);
		// The sign comes from MD5Util.createSign over the stored loginSign and userId, and it is
		// sent together with both raw values.
		mHashMap.put("sign",MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.REWARD_MY, "POST", mHashMap.entrySet(),
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// Any code other than "1" sends the server's message to case 0; a
							// missing key makes getString throw, which ends in the parse-error
							// message.
							if(jsonObject.getString("code").equals("1")){
								// Example: totals "3" with pageSize 10 gives 30, so onScroll
								// fetches pages 2 and 3 and stops once currentPage*10 reaches 30.
								totalspages = Integer.valueOf(jsonObject.getString("totals"))*pageSize;
								reward_accout = String.valueOf(jsonObject.getString("totalcredits"));
								friends_all = String.valueOf(jsonObject.getString("members"));
								JSONArray jsonArray = new JSONArray(jsonObject.getString("rewardList"));
								
								// Parsed rows go into a list of this response first. The handler
								// appends them to rewards on the UI thread, so the adapter's list is
								// only changed on that thread.
								List<Reward> pageRewards = new ArrayList<Reward>();
								for (int i = 0; i < jsonArray.length(); i++) {
									Reward reward = new Reward();
									reward.setReward(jsonArray.getJSONObject(i).getString("credits"));
									reward.setSucess(jsonArray.getJSONObject(i).getString("userName"));
									reward.setTime(jsonArray.getJSONObject(i).getString("createTime"));
									
									pageRewards.add(reward);
								}
								handler.sendMessage(handler.obtainMessage(1, pageRewards));
							}else{
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
					private void getString(String string) {
					}
				});
	  }
	
	/**
	 * 排行榜
	 */
	private void getRankingList(final int type) {
		// Type 0 queues message 21 to clear the ranking list before the request. The parsed rows
		// are passed to the handler, which replaces rankingRewards with them on the UI thread.
		if(type==0){
			 sendToHandler(21, "");
		}
		HashMap<String, Object> mHashMap = new HashMap<String, Object>(); 
		mHashMap.put("terminalId",MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("currentPage",rangking_currentPage);
		mHashMap.put("pageSize",rangking_pageSize);
		mHashMap.put("sign",MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.REWARD_RANK, "POST", mHashMap.entrySet(),
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(FAIL_RANK, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// Unlike the history, no code field is checked here; a missing list
							// key throws and ends in FAIL_RANK.
							JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
							List<RankingReward> result = new ArrayList<RankingReward>();
							for (int i = 0; i < jsonArray.length(); i++) {
								RankingReward rankingReward = new RankingReward();
								rankingReward.setUserName(jsonArray.getJSONObject(i).getString("userName"));
								rankingReward.setReward(jsonArray.getJSONObject(i).getString("credits"));
								rankingReward.setNum(jsonArray.getJSONObject(i).getString("total"));
								// The rank is the row's position in the response, so the server's
								// order is the ranking. When the stored userId matches a row,
								// ranking_Str takes that position; otherwise it keeps its earlier
								// value.
								rankingReward.setRank(String.valueOf(i+1));
								if(MyApplication.getInstance().getSharedPreferences().getString("userId").equals(jsonArray.getJSONObject(i).getString("userId"))){
									ranking_Str = String.valueOf(i+1);
								}
								result.add(rankingReward);
							}
							handler.sendMessage(handler.obtainMessage(SUCCESS_RANK, result));
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(FAIL_RANK, "数据解析异常!");
						}
					}
					private void getString(String string) {
					}
				});
	  }
	
	/**
	 * Wraps a String in a message; cases 0 and FAIL_RANK toast it unless it is empty, while 20 and
	 * 21 ignore it.
	 */
	public void sendToHandler(int what,String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	
	
	/**
	 * Built with no Looper argument on the thread that constructs the activity, the main thread,
	 * so every list and view change in handleMessage runs there, in the order the messages were
	 * sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS_RANK:
				// 成功解析Message数据 显示在UI上
				isLoad = false;
				rankingRewards.clear();
				rankingRewards.addAll((List<RankingReward>) msg.obj);
				if(rankingRewards.size()>0){
					refreshable_view_ranking.setVisibility(View.VISIBLE);
					item_list_ranking.update(rankingRewards);
					item_list_ranking.notifyDataSetChanged();
					refreshable_view_ranking.finishRefreshing();
				}else{
					refreshable_view_ranking.setVisibility(View.GONE);
					ToastUtil.showToast(InviteRewardActivity.this, R.string.no_data);
				}
				
				// A null or empty ranking_Str, meaning no returned row matched the user, shows the
				// label >100.
				if("".equals(ranking_Str)||ranking_Str==null){
					ranking_num.setText(">100");
				}else{
					ranking_num.setText(ranking_Str);
				}
				
				
				break;
			case FAIL_RANK:
				// 解析Message数据 显示在UI上
				isLoad = false;
				if(!msg.obj.toString().equals("")&&msg.obj.toString()!=null){
					ToastUtil.showToast(InviteRewardActivity.this, msg.obj.toString());
				}
				ranking_num.setText(R.string.no_data);
				refreshable_view_ranking.setVisibility(View.GONE);
				refreshable_view_ranking.finishRefreshing();
				break;
			case 1:
				// 成功解析Message数据 显示在UI上
				isLoad = false;
				rewards.addAll((List<Reward>) msg.obj);
				// This checks all collected rows, so an empty later page keeps the list visible;
				// only an empty first load hides it and shows the no-data toast.
				if(rewards.size()>0){
					refreshableView.setVisibility(View.VISIBLE);
					item_list_reward.update(rewards);
					item_list_reward.notifyDataSetChanged();
					refreshableView.finishRefreshing();
				}else{
					refreshableView.setVisibility(View.GONE);
					ToastUtil.showToast(InviteRewardActivity.this, R.string.no_data);
				}
				
				if(friends_all!=null){
					friend_accout.setTextColor(getResources().getColor(R.color.gray));
					friend_accout.setText(String.format(getString(R.string.intergral_reward),friends_all));
				}
				if(reward_accout!=null){
					reward_score.setText(String.format(getString(R.string.total_reward),reward_accout));
				}
				
				break;
			case 20:
				// 清空奖励列表
				rewards.clear();
				item_list_reward.update(rewards);
				item_list_reward.notifyDataSetChanged();
				break;
				
			case 21:
				// 清空排行列表
				rankingRewards.clear();
				item_list_ranking.update(rankingRewards);
				item_list_ranking.notifyDataSetChanged();
				break;
			case 0:
				// 解析Message数据 显示在UI上
				if(isLoad&&currentPage>1){
					currentPage--;
				}
				isLoad = false;
				if(!msg.obj.toString().equals("")&&msg.obj.toString()!=null){
					ToastUtil.showToast(InviteRewardActivity.this, msg.obj.toString());
				}
				friend_accout.setTextColor(getResources().getColor(R.color.red));
				friend_accout.setText(R.string.no_data);
				reward_score.setText("");
				refreshableView.setVisibility(View.GONE);
				refreshableView.finishRefreshing();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//判断是滚动到底部      
		 if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount > 1){
		     //加载更多功能的代码 
			 if (isLoad) return;
			 if(!isRanking){
				// Example: currentPage 2 and totalspages 30 give 20 < 30, so page 3 is requested;
				// at page 3, 30 < 30 is false and loading stops.
				if(currentPage*pageSize<totalspages){
					currentPage+=1;
					isLoad=true;
					getRewardList(1);
				}    
			 }
		 }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh resets the active panel's page to 1 and reloads with type 0, which
		// clears that panel's list first.
		if(isRanking){
			rangking_currentPage = 1;
			getRankingList(0);
		}else{
			currentPage = 1;
			getRewardList(0);
		}
	}

}
