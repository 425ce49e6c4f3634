/*
 * Shows the signed-in user's shopping cart as a fragment, grouped by shop, and lets the user
 * select, re-count, delete and check out items. loadShoppingCart fetches the cart from the server,
 * fills carts and cartItems_s, and posts a message to handler, whose case 1 inflates one row per
 * shop and per item and wires their listeners. Several lists indexed by shop and then by item
 * (models, checkboxes, count views, buttons, images) are kept in step, and update() walks them to
 * recompute subtotals, the checkout total and the button state whenever a checkbox changes. Count
 * changes and deletions go to the server through ChangeShoppingCart and delShoppingCart, whose
 * replies also come back through the handler; a successful delete removes the checked rows locally
 * rather than reloading. onStart triggers a reload whenever a login sign is stored.
 */
package com.brinetro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.activity.nearby.HomeActivity;
import com.brinetro.activity.nearby.LiveDetailActivity;
import com.brinetro.activity.nearby.ProductDetailActivity;
import com.brinetro.activity.nearby.ShoppingConfirmActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Cartid;
import com.brinetro.bean.ShoppingCart;
import com.brinetro.bean.ShoppingCartItem;
import com.brinetro.dialog.DelProductDialog;
import com.brinetro.dialog.ShoppingCartNumDialog;
import com.brinetro.fragment.BaseFragment;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the quantity dialog callback (setNum) and the delete dialog callback (delProduct);
 * both route into the server calls further down.
 */
@SuppressLint("NewApi")
public class ShoppingCartActivity extends BaseFragment implements View.OnClickListener,ShoppingCartNumDialog.Callback,DelProductDialog.DelCallback{
	private LinearLayout parent_layout,child_layout,ll_price,product_layout;
	LinearLayout shop_layout,error_layout;
	RelativeLayout r2;
	TextView shop_name,product_name,totals_price,edit,shop_in_btn;
	TextView product_price,product_item_price,product_item_org_price;//选中的商品价格
	Button back_btn,shopping_btn,del_btn,confirm_btn;
	Intent intent;
	float item_price;
	/**
	 * pos and position are written only by setNum; the per-row add and subtract handlers use their
	 * own captured indices instead.
	 */
	int pos,position,item_num;
	/**
	 * Per-shop selection boxes; index i here matches carts, cartItems_s, childCheckBox,
	 * parentPrice, parentTotal, list_layout and the other per-shop lists, and each removal in the
	 * handler's case 3 is applied to all of them at the same index.
	 */
	List<CheckBox> parentCheckBox = new ArrayList<CheckBox>();
	List<List<TextView>> numtxts_s;
	List<LinearLayout> list_layout;
	List<TextView> parentPrice;
	List<RelativeLayout> parentTotal;
	/**
	 * Per-item boxes grouped by shop: childCheckBox.get(i).get(j) belongs to
	 * cartItems_s.get(i).get(j); update, delete and checkout read the selection only from these
	 * boxes.
	 */
	List<List<CheckBox>> childCheckBox = new ArrayList<List<CheckBox>>();
	List<ShoppingCart> carts = new ArrayList<ShoppingCart>();
	List<List<ImageView>> productImgs;
	List<List<TextView>> numTvs;
	List<List<Button>> addBtns,decBtns;
	List<List<ShoppingCartItem>> cartItems_s;
	/**
	 * Cart ids of the checked items, rebuilt from the boxes each time delete or checkout is
	 * pressed and handed to the confirm screen as a Serializable extra.
	 */
	ArrayList<Cartid> cartids;
	/**
	 * Running total changed only by addTotalsPrice and decTotalsPrice and reset to zero on view
	 * creation and on every reload; update writes the price label from its own sum instead.
	 */
	float totals_amount = 0;
	boolean isEdit = false;
	DelProductDialog delDialog;
	CheckBox all_select,parent_box,child_box;
	DecimalFormat df;
	int selected = 0;
	int firstLoad = 0;
	int cartNums = 0,selectNums = 0;//cart的商品总数,cart中选择要购买的商品数量
	/**
	 * Tag put on the shop box of a shop whose allowAddOrder is false; select-all skips boxes
	 * carrying it.
	 */
	private static String CANBUY = "can";
	private String lat,lon;
	/**
	 * Cleared by update when any shop's checked subtotal is positive but below that shop's
	 * minimum; checkout is refused while it is false.
	 */
	private boolean isMinAmount = true;
	/**
	 * True when shown as a home tab: hides the back button, marks the host menu and calls setCart
	 * after count changes. Kept in the arguments Bundle so a recreated fragment gets it back.
	 */
	private boolean isHome = true;
	
	/**
	 * Request code for every activity started from here; onActivityResult only looks at this code.
	 */
	public static int CODE = 1001;
	Loading loading;
	ImageLoader imageLoader;
	
	public ShoppingCartActivity() {
	}
	
	/**
	 * Stores the flag in the arguments as well, because the system recreates fragments through the
	 * no-argument constructor and only the Bundle survives that.
	 */
	public ShoppingCartActivity(boolean isHome) {
		this.isHome = isHome;
		Bundle args = new Bundle();
		args.putBoolean("isHome", isHome);
		setArguments(args);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.activity_shoppingcart, container, false);
		// Arguments win over the field, defaulting to true when the key is missing, so after
		// recreation both constructors end with the same value.
		if(getArguments() != null)
			isHome = getArguments().getBoolean("isHome", true);
		imageLoader = new ImageLoader(getActivity(), "shoppingcart");
		totals_amount = 0;
		loading = new Loading(getActivity());
		loading.setCancelable(false);
		if(isHome)
			((BaseActivity)getActivity()).checkMenuItem(3);
		
		// Fresh lists for this view; loadShoppingCart and the handler replace them again before
		// use.
		parentCheckBox = new ArrayList<CheckBox>();
		childCheckBox = new ArrayList<List<CheckBox>>();
		carts =	new ArrayList<ShoppingCart>();
		cartids = new ArrayList<Cartid>();
		back_btn = (Button)  view.findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		cartItems_s = new ArrayList<List<ShoppingCartItem>>();
		
		shop_layout = (LinearLayout) view.findViewById(R.id.shop_layout);
		r2 = (RelativeLayout) view.findViewById(R.id.r2);
		confirm_btn = (Button)  view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
		del_btn =  (Button)  view.findViewById(R.id.del_btn);
		del_btn.setOnClickListener(this);
		ll_price = (LinearLayout) view.findViewById(R.id.ll_price);
		//去逛逛按钮
		shopping_btn =  (Button)  view.findViewById(R.id.shopping_btn);
		shopping_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),HomeActivity.class);
				startActivityForResult(intent, CODE);
			}
		});
		error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
		
		totals_price = (TextView)  view.findViewById(R.id.totals_price);
		all_select = (CheckBox)  view.findViewById(R.id.all_select);
		// Copies the select-all state onto every orderable shop box and each of its item boxes.
		// Setting a shop box in code fires only its check-change listener, not its click listener,
		// so the item boxes must be set here explicitly; each item change then calls update.
		all_select.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				for(int i = 0;i <parentCheckBox.size();i++){
					if(!CANBUY.equals(parentCheckBox.get(i).getTag())){
						parentCheckBox.get(i).setChecked(all_select.isChecked());
						for(CheckBox c : childCheckBox.get(i)){
							c.setChecked(all_select.isChecked());
						}
					}
					
				}
			}
		});
		edit = (TextView) view.findViewById(R.id.tv_shopcart_edit);
		edit.setOnClickListener(this);
		
		delDialog = new DelProductDialog(getActivity(),"确定从购物车中删除？");
		delDialog.setCallback(this);
		back_btn.setOnClickListener(this);
		if(isHome)
			back_btn.setVisibility(View.GONE);
		// Two-decimal formatter used for every price label, e.g. 7.5 becomes 7.50.
		df=(DecimalFormat) NumberFormat.getInstance();
		df.applyPattern("0.00");
		// Coordinates are read once per view creation, so every reload of this view sends the same
		// position.
		lat = Contacts.lat+"";
		lon = Contacts.lon+"";
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("myTest", "ShoppingCartActivity onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView and before the load in onStart, so the view starts with nothing
		// selected.
		all_select.setChecked(false);
		selected = 0;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Clears every per-shop list and the shop container, then asks the server for the cart; the
	 * result arrives on a network callback and is handed to the handler (what 1 on success, 0 on
	 * any failure), which rebuilds the rows. Passing false skips showing the loading dialog, which
	 * the handler still cancels.
	 */
	@SuppressLint("NewApi") 
	public void loadShoppingCart(boolean isShowload)
	{
		if(isShowload)
			loading.show();
		// cartNums is recounted from the response below by summing each item's nums.
		cartNums = 0;
		parentCheckBox.clear();
		childCheckBox.clear();
		carts =	new ArrayList<ShoppingCart>();
		cartids = new ArrayList<Cartid>();
		cartItems_s = new ArrayList<List<ShoppingCartItem>>();
		totals_amount = 0;
		item_price = 0;
		// These lists stay null until the handler first builds rows, hence the null checks.
		if(productImgs != null)
		productImgs.clear();
		if(numTvs != null)
		numTvs.clear();
		if(addBtns != null)
		addBtns.clear();
		if(decBtns != null)
		decBtns.clear();
		if(parentPrice != null)
		parentPrice.clear();
		if(parentTotal != null)
		parentTotal.clear();
		if(numtxts_s!=null){
			numtxts_s.clear();
		}
		if(list_layout != null)
		list_layout.clear();
		DecimalFormat dt=(DecimalFormat) NumberFormat.getInstance();
		dt.applyPattern("0.00");
		// totals_amount was just zeroed, so at this point the label shows 0.00.
		if(totals_amount <=0){
			totals_price.setText("0.00");
		}else{
			totals_price.setText(dt.format(totals_amount).toString());
		}
		shop_layout.removeAllViews();
		
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("latitude", lat );
		mHashMap.put("longitude", lon );	
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		// The signature is MD5Util.createSign over loginSign followed directly by userId, the same
		// two values sent as plain fields above.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign")+MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.CART_GOODS, "POST",mHashMap.entrySet(),  new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			
			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout("fragment get shopcar"+values);
					JSONObject jsonObject = new JSONObject(values);
					// Only code "1" counts as success; any other code shows the server's message,
					// and a missing field or bad number throws into the catch below, which reports
					// a parse error through what 0.
					if(jsonObject.getString("code").equals("1"))
					{
						JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							ShoppingCart cart = new ShoppingCart();							
							cart.setShop_Name(jsonArray.getJSONObject(i).getString("shopName"));
							cart.setShop_Id(jsonArray.getJSONObject(i).getString("shopId"));
							if(jsonArray.getJSONObject(i).has("templateId"))
								cart.setShopTemplateId(jsonArray.getJSONObject(i).getString("templateId"));
							// Any value other than "1" marks the shop as not orderable, which
							// later hides its boxes.
							if(jsonArray.getJSONObject(i).getString("allowAddOrder").equals("1"))
								cart.setAllowAddOrder(true);
							else {
								cart.setAllowAddOrder(false);
							}
							if(jsonArray.getJSONObject(i).has("range"))
								cart.setRange(jsonArray.getJSONObject(i).getString("range"));
							// An empty minAmount means no minimum (0); when the key is absent the
							// setter is not called at all.
							if(jsonArray.getJSONObject(i).has("minAmount")){
								if(StringUtil.isEmpty(jsonArray.getJSONObject(i).getString("minAmount"))){
									cart.setMinPrice(0);	
								}else{
									cart.setMinPrice(Float.parseFloat(jsonArray.getJSONObject(i).getString("minAmount")));
								}
							}
							// Shop and goods are appended in the same pass, so carts.get(i) and
							// cartItems_s.get(i) describe the same shop.
							carts.add(cart);
							JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("goods"));
							List<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
							for(int j = 0; j < jsonArray2.length(); j++)
							{
								ShoppingCartItem cartItem = new ShoppingCartItem();
								cartItem.setProduct_Id(jsonArray2.getJSONObject(j).getString("merchandiseId"));
								cartItem.setCart_Id(jsonArray2.getJSONObject(j).getString("cartId"));
								cartItem.setProduct_Name(jsonArray2.getJSONObject(j).getString("merchandiseName"));
								cartItem.setProduct_Num(jsonArray2.getJSONObject(j).getString("nums"));
								// Total piece count across all shops, e.g. goods with nums 2 and 3
								// give 5; later stored in preferences as cartNums.
								cartNums += Integer.parseInt(jsonArray2.getJSONObject(j).getString("nums"));
								cartItem.setProduct_Price(jsonArray2.getJSONObject(j).getString("price"));
								cartItem.setOrg_price(jsonArray2.getJSONObject(j).getDouble("mktprice"));
								// Image URL is FILE_ADDRESS, then "/200", then the picdefault
								// path.
								cartItem.setProduct_Img(Contacts.FILE_ADDRESS+"/200"+jsonArray2.getJSONObject(j).getString("picdefault"));
								cartItems.add(cartItem);
							}
							cartItems_s.add(cartItems);
						}
						
						sendToHandler(1, "成功");
					}
					else{
						sendToHandler(0, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
				
			}
		});
	}
	/**
	 * Recomputes everything that depends on the checkboxes: per-shop subtotal lines, the grand
	 * total, the checkout button and the stored piece count. It walks cartItems_s and
	 * childCheckBox in step, so both must have the same shape, which holds once the handler has
	 * built the rows. Example: a shop with minimum 30 and checked items 12.50 x2 and 3.00 x1 gets
	 * a subtotal of 28.00, shows a 2.00 shortfall, sets isMinAmount false and greys the checkout
	 * button.
	 */
	private void update()
	{
		int num_total_check = 0;
		float price_total_check = 0;
		// Reset on each pass; any one shop under its minimum turns it off for the whole cart.
		isMinAmount = true;
		for(int i = 0;i < cartItems_s.size();i++)
		{
			int number = 0;
			float price = 0;
			for(int j = 0;j< cartItems_s.get(i).size();j++)
			{
				int num = Integer.parseInt(cartItems_s.get(i).get(j).getProduct_Num());
				if(childCheckBox.get(i).get(j).isChecked())
				{
					num_total_check +=num;
					number +=num;
					price_total_check += Float.parseFloat(cartItems_s.get(i).get(j).getProduct_Price())*num;
					price += Float.parseFloat(cartItems_s.get(i).get(j).getProduct_Price())*num;
				}
			}
			
			// A shop with nothing checked (subtotal 0) hides its subtotal row; a positive subtotal
			// shows it, with the shortfall appended when under the shop's minimum.
			if(price>0){
				parentTotal.get(i).setVisibility(View.VISIBLE);
				if(price < carts.get(i).getMinPrice()){
					isMinAmount = false;
					parentPrice.get(i).setText("小计：￥"+df.format(price).toString()+"(还差"+df.format(carts.get(i).getMinPrice()-price)+"元起送)");
				}else{
					parentPrice.get(i).setText("小计：￥"+df.format(price).toString());
				}
			}else{
				parentTotal.get(i).setVisibility(View.GONE);
			}
		}
		totals_price.setText(df.format(price_total_check).toString());
		// The price bar is hidden in edit mode and when the checked total is zero, and shown
		// otherwise.
		if(isEdit){
			ll_price.setVisibility(View.GONE);
		}else if(price_total_check<=0){
			ll_price.setVisibility(View.GONE);
		}else{
			ll_price.setVisibility(View.VISIBLE);
		}
		// The checked piece count goes into the button label, e.g. 3 pieces give "去结算(3)"; the
		// button is red only when something is checked.
		if(num_total_check>0)
		{
			confirm_btn.setText("去结算("+num_total_check+")");
			confirm_btn.setBackgroundColor(getResources().getColor(R.color.red));
		}else{
			confirm_btn.setText("去结算");
			confirm_btn.setBackgroundColor(getResources().getColor(R.color.gray));
		}
		// Runs after the colour choice above, so being under a minimum wins and leaves the button
		// grey.
		if(!isMinAmount){
			confirm_btn.setBackgroundColor(getResources().getColor(R.color.gray));
		}
		// cartNums counts every piece in the cart, checked or not.
		MyApplication.getInstance().getSharedPreferences().setString("cartNums", cartNums+"");
		if(isHome)
			setCart();
		// With no pieces left the list is replaced by the empty view and edit mode is left, so the
		// next cart starts in checkout mode.
		if(cartNums<=0)
		{
			r2.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			del_btn.setVisibility(View.GONE);
			confirm_btn.setVisibility(View.VISIBLE);
			ll_price.setVisibility(View.VISIBLE);
			edit.setText("编辑");
			isEdit = false;
		}
	}
	/**
	 * Handles the back, delete, checkout and edit buttons; the rows and boxes have their own
	 * listeners.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
	    {
	         case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
	        	 getActivity().onBackPressed();
	             break;
	         case R.id.del_btn:
	        	 // Rebuilds the id list from the item boxes in shop-then-item order.
	        	 cartids.clear();
				for(int i = 0;i< childCheckBox.size();i++)
				{
					for(int j = 0;j < childCheckBox.get(i).size();j++)
					{
						if(childCheckBox.get(i).get(j).isChecked()){
							Cartid cartid = new Cartid();
							cartid.setCart_Id(cartItems_s.get(i).get(j).getCart_Id());
							cartids.add(cartid);
						}
					}
				}
				if(cartids.size() > 0)
				{
					// Negative indices tell delShoppingCart to keep the selection as it is, so
					// whatever is checked now gets deleted.
					delDialog.setPosition(-1,-1);
					delDialog.show();
				}
				else {
					ToastUtil.showToast(getActivity(), "请选择商品！");
				}
	        	break;
	         case R.id.confirm_btn:
	        	 cartids.clear();
				for(int i = 0;i< childCheckBox.size();i++)
				{
					for(int j = 0;j < childCheckBox.get(i).size();j++)
					{
						if(childCheckBox.get(i).get(j).isChecked()){
							Cartid cartid = new Cartid();
							cartid.setCart_Id(cartItems_s.get(i).get(j).getCart_Id());
							cartids.add(cartid);
						}
					}
				}
				if(cartids.size() > 0)
				{
					// A selection under any shop's minimum is refused here, after the ids were
					// gathered.
					if(!isMinAmount){
						Toast.makeText(getActivity(), "所选商品价格不能低于起送价", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent =new Intent(getActivity(),ShoppingConfirmActivity.class);
					Bundle payBundle = new Bundle();
					payBundle.putSerializable("cartids", cartids);
					intent.putExtras(payBundle);
					// The selection UI is reset before leaving; unchecking all_select in code
					// leaves the item boxes as they are, since its handler is a click listener.
					selected = 0;
					confirm_btn.setText("去结算");
					ll_price.setVisibility(View.GONE);
					all_select.setChecked(false);
					// The cart reloads in onStart when this screen comes back into view, not from
					// the result.
					startActivityForResult(intent, CODE);
				}
				else {
					ToastUtil.showToast(getActivity(), "请选择商品！");
				}
	        	break;
	         case R.id.tv_shopcart_edit:
	        	 // Toggles edit mode: editing shows the delete button and hides checkout and the
	        	 // price bar; finishing restores them. update also reads isEdit to keep the price
	        	 // bar hidden while editing.
	        	 if(isEdit)
	        	 {
	        		 del_btn.setVisibility(View.GONE);
		        	 confirm_btn.setVisibility(View.VISIBLE);
		        	 ll_price.setVisibility(View.VISIBLE);
	        		 edit.setText("编辑");
	        		 isEdit = false;
	        	 }
	        	 else {
	        		 del_btn.setVisibility(View.VISIBLE);
	        		 confirm_btn.setVisibility(View.GONE);
	        		 ll_price.setVisibility(View.GONE);
	        		 edit.setText("完成");
	        		 isEdit = true;
				}
	        	break;
	         default:
	             break;
	    }
	}
	
	//handler 消息处理
	@SuppressLint("NewApi") 
	private Handler handler = new Handler()
    {
        // Runs on the looper of the thread that created the fragment, so network callbacks reach
        // the views through here. what 0 is a load or count-update failure, 1 a finished load, 3 a
        // finished delete, 4 a failed delete; other values, including the 2 posted after a count
        // update succeeds, fall to default and do nothing.
        public void handleMessage(android.os.Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what) 
	        {
	                // Failure stores cartNums as it stands, hides the list and shows the error
	                // layout.
	                case 0:
	                {
	                	loading.cancel();
	                	MyApplication.getInstance().getSharedPreferences().setString("cartNums", cartNums+"");
	                	if(isHome)
	                		setCart();
	    				ToastUtil.showToast(getActivity(), msg.obj.toString());
	    				r2.setVisibility(View.GONE);
	    				error_layout.setVisibility(View.VISIBLE);
	    				break;
	                }
	                case 1:
			    	{			    		
			    		loading.cancel();
			    		MyApplication.getInstance().getSharedPreferences().setString("cartNums", cartNums+"");
			    		if(isHome)
			    			setCart();
			    		// Starts with nothing selected, so the price bar stays hidden and the
			    		// button shows no count until a box is checked.
			    		all_select.setChecked(false);
			    		ll_price.setVisibility(View.GONE);
			    		confirm_btn.setText("去结算");
			    		if(carts.size() > 0)
						{
			    		    r2.setVisibility(View.VISIBLE);
							error_layout.setVisibility(View.GONE);
							edit.setVisibility(View.VISIBLE);
							shop_layout.removeAllViews();
							// Every per-shop list is recreated here, so index i in each refers to
							// the i-th entry of carts.
							parentCheckBox = new ArrayList<CheckBox>();
							childCheckBox = new ArrayList<List<CheckBox>>();
							productImgs= new ArrayList<List<ImageView>>();
							numTvs= new ArrayList<List<TextView>>();
							addBtns= new ArrayList<List<Button>>();
							decBtns= new ArrayList<List<Button>>();
							numtxts_s = new ArrayList<List<TextView>>();
							list_layout = new ArrayList<LinearLayout>();
							parentPrice = new ArrayList<TextView>();
							parentTotal = new ArrayList<RelativeLayout>();
							for(int i = 0;i < carts.size();i++)
							{
								int total_num = 0;
								float total_price = 0;
								final LinearLayout product_layout;
								// final copies of i, and later j, are captured by the listeners,
								// which run after the loop has moved on.
								final int t = i;
								final List<CheckBox> cl = new ArrayList<CheckBox>();
								final List<ImageView> il = new ArrayList<ImageView>();
								final List<Button> ba = new ArrayList<Button>();
								final List<Button> bd = new ArrayList<Button>();
								final List<TextView> nt = new ArrayList<TextView>();
								
								parent_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.shoppingcart_item, null, false);
								
								final LinearLayout product_layout_p = (LinearLayout) parent_layout.findViewById(R.id.product_layout);
								product_layout = product_layout_p; 
								list_layout.add(product_layout);
								final CheckBox select_product = (CheckBox) parent_layout.findViewById(R.id.select_product);
								// Shops not allowing orders get hidden boxes and the CANBUY tag,
								// so select-all skips them.
								if(!carts.get(i).isAllowAddOrder()){
									select_product.setTag(CANBUY);
									select_product.setVisibility(View.GONE);
								}
								parentCheckBox.add(select_product);
								
								
								shop_in_btn = (TextView) parent_layout.findViewById(R.id.shop_in_btn);
								shop_name = (TextView) parent_layout.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
								final TextView tv_range = (TextView) parent_layout.findViewById(R.id.tv_range);
								// Range "0" shows the range notice; other values leave its
								// visibility as inflated.
								if("0".equals(carts.get(i).getRange())){
									tv_range.setVisibility(View.VISIBLE);
								}
								shop_name.setText(carts.get(i).getShop_Name());
								// The whole ShoppingCart is stored as the tag, so the click
								// handler reads template and shop id from the clicked view.
								shop_in_btn.setTag(carts.get(i));
								shop_in_btn.setOnClickListener(new View.OnClickListener() {							
									@Override
									public void onClick(View v) {
										DataUtil.goByShop(getActivity(), ((ShoppingCart)v.getTag()).getShopTemplateId(), ((ShoppingCart)v.getTag()).getShop_Id());
									}
								});
								
								final RelativeLayout product_total = (RelativeLayout)parent_layout.findViewById(R.id.rl_total);
								parentTotal.add(product_total);
								product_price = (TextView) parent_layout.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_20);
								parentPrice.add(product_price);
								
								TextView minAmount = (TextView)parent_layout.findViewById(R.id.shop_minAmount);
								// A minimum of 0 leaves the label as inflated.
								if(carts.get(i).getMinPrice()>0){
									minAmount.setText("起送价：￥"+carts.get(i).getMinPrice());
								}
								for(int j = 0;j < cartItems_s.get(i).size();j++)
								{
									child_layout= (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.shoppingcart_item_item, null, false);				
									final CheckBox select_item_product = (CheckBox) child_layout.findViewById(R.id.select_item_product);
									if(!carts.get(i).isAllowAddOrder()){
										select_item_product.setVisibility(View.GONE);
									}
									ImageView product_img = (ImageView) child_layout.findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_calc_mod_format);
								
									// {shop index, item index} as the view tag, e.g. the third
									// item of the first shop is {0, 2}; the image click reads it
									// back to find the product.
									final int[] tag = new int[2];
									tag[0] = i;
									tag[1] = j;
									child_layout.setTag(tag);
									product_img.setTag(tag);
									
									
									product_img.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											int [] tag = (int[]) v.getTag();
											// Shops with template "03" do not open a detail screen
											// from the image.
											if(!"03".equals(carts.get(tag[0]).getShopTemplateId())){
												intent = new Intent(getActivity(), LiveDetailActivity.class);
												intent.putExtra("product_id", cartItems_s.get(tag[0]).get(tag[1]).getProduct_Id());
												startActivityForResult(intent, CODE);
											}
											
										}
									});
									il.add(product_img);
									imageLoader.DisplayImage(cartItems_s.get(i).get(j).getProduct_Img(), "1", getActivity(),product_img);
									cl.add(select_item_product);
									product_name = (TextView) child_layout.findViewById(R.id.product_name);
									product_name.setText(cartItems_s.get(i).get(j).getProduct_Name());
									
									product_item_price = (TextView) child_layout.findViewById(R.id.product_item_price);
									product_item_org_price = (TextView) child_layout.findViewById(R.id.org_price);
									product_item_price.setText("￥"+ df.format(Float.parseFloat(cartItems_s.get(i).get(j).getProduct_Price())));
									// When the market price is above the sale price, the
									// struck-through original price is shown.
									if(cartItems_s.get(i).get(j).getOrg_price()>Double.valueOf(cartItems_s.get(i).get(j).getProduct_Price())){
										product_item_org_price.setText("￥"+ cartItems_s.get(i).get(j).getOrg_price());
										product_item_org_price.setVisibility(View.VISIBLE);
										product_item_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间横线
									}else{
										product_item_org_price.setVisibility(View.GONE);
									}
									final TextView product_item_num = (TextView) child_layout.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_wrong_coord);
									product_item_num.setText(cartItems_s.get(i).get(j).getProduct_Num());
									
									nt.add(product_item_num);
									
									// This pos shadows the field of that name; the add and
									// subtract handlers use it with t as the item's position.
									final int pos = j;
									
									Button addBtn = (Button) child_layout.findViewById(R.id.add);
									// Add: updates the model and the count label first, then
									// update() so totals reflect the new count, then sends the new
									// number to the server. The local change stays even when the
									// server call fails.
									addBtn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											int number = Integer.parseInt(cartItems_s.get(t).get(pos).getProduct_Num());
											cartItems_s.get(t).get(pos).setProduct_Num((number+1)+"");
											product_item_num.setText((number+1)+"");
											cartNums++;
											update();
											ChangeShoppingCart(""+(number+1), cartItems_s.get(t).get(pos).getCart_Id());
										}
									});
									ba.add(addBtn);
									
									Button dec = (Button) child_layout.findViewById(R.id.dec);
									dec.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											int number = Integer.parseInt(cartItems_s.get(t).get(pos).getProduct_Num());
											// A count of 1 is not lowered to 0; the delete dialog
											// opens for this one item instead.
											if(number>1)
											{
												cartItems_s.get(t).get(pos).setProduct_Num((number-1)+"");
												product_item_num.setText((number-1)+"");
												cartNums--;
												update();
												ChangeShoppingCart(""+(number-1), cartItems_s.get(t).get(pos).getCart_Id());
											}
											else {
												delDialog.setPosition(t,pos);
												delDialog.show();
											}
										}
									});
									bd.add(dec);
									
									final int k = j;
									total_num += Integer.valueOf(cartItems_s.get(t).get(k).getProduct_Num()).intValue();
									total_price += Integer.valueOf(cartItems_s.get(t).get(k).getProduct_Num()).intValue() *Float.valueOf(cartItems_s.get(t).get(k).getProduct_Price());
									
									// Any check change, from a tap or from code, recomputes
									// totals.
									select_item_product.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											update();
										}
									});
									
									// After a tap the shop box is checked only when every item box
									// in this shop is checked, e.g. 2 of 3 leaves it unchecked.
									// Checking it in code does not run its click listener, so the
									// items are not touched again.
									select_item_product.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											int d = 0;
											for(CheckBox tt: cl)
											{									
												if(tt.isChecked())
													d++;
											}
											if(d >= cl.size())
											{
												select_product.setChecked(true);
											}
											else {
												select_product.setChecked(false);
											}
											
											d = 0;
											// The select-all state is rewritten on every pass, so
											// the last pass decides: it ends checked only when the
											// count reaches the number of shop boxes.
											for(CheckBox cc : parentCheckBox)
											{										
												if(cc.isChecked())
													d++;
												if(d >= parentCheckBox.size())
												{
													all_select.setChecked(true);
												}
												else {
													all_select.setChecked(false);
												}
											}
										}
									});
									
									product_layout.addView(child_layout);
								}
								childCheckBox.add(cl);
								productImgs.add(il);
								addBtns.add(ba);
								decBtns.add(bd);
								numTvs.add(nt);
								// A tap on the shop box copies its state onto every item box of
								// this shop, then sets select-all the same way as the item
								// handler.
								select_product.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										for(CheckBox cc : cl)
										{
											cc.setChecked(select_product.isChecked());
										}
										int d = 0;
										for(CheckBox cc : parentCheckBox)
										{										
											if(cc.isChecked())
												d++;
											if(d >= parentCheckBox.size())
											{
												all_select.setChecked(true);
											}
											else {
												all_select.setChecked(false);
											}
										}
									}
								});
								select_product.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											update();
									}
								});
								
								shop_layout.addView(parent_layout);
							}
							// Only reached when carts is non-empty, so numTvs has an entry 0.
							MyApplication.getInstance().logout("numTv:"+numTvs.size()+":"+numTvs.get(0).size());
						}
						else{
							r2.setVisibility(View.GONE);
							error_layout.setVisibility(View.VISIBLE);
						}
						// Counts loads that reached this branch.
						firstLoad++;
			    		break;
			    	}
	                // Applies a successful delete locally instead of reloading: the checked boxes
	                // mark what was sent to the server. Shops are walked from the end so removing
	                // index i does not shift the shops still to visit, and each per-shop list
	                // loses index i together. A shop whose own box is checked is removed whole;
	                // otherwise only its checked items are removed, also from the end.
	                case 3:
	                {
	                	loading.cancel();
	                	ToastUtil.showToast(getActivity(), msg.obj.toString());
	                	cartids.clear();
	                	for(int i = parentCheckBox.size()-1;i>=0;i--)
	    				{
	    					if(parentCheckBox.get(i).isChecked()){
	    						carts.remove(i);
	    						shop_layout.removeViewAt(i);
	    						list_layout.remove(i);
	    						parentCheckBox.remove(i);
	    						childCheckBox.remove(i);
	    						productImgs.remove(i);
	    						MyApplication.getInstance().logout("numTv:"+numTvs.size()+":"+numTvs.get(i).size());
	    						numTvs.remove(i);
	    						addBtns.remove(i);
	    						decBtns.remove(i);
	    						parentPrice.remove(i);
	    						parentTotal.remove(i);
	    						cartItems_s.remove(i);
	    						MyApplication.getInstance().logout("shopcart parent check"+numTvs.size());
	    					}
	    					else{
	    						for(int j =childCheckBox.get(i).size()-1;j>=0;j--)
	    						{
	    							if(childCheckBox.get(i).get(j).isChecked()){
	    								cartItems_s.get(i).remove(j);
	    								// list_layout holds each shop's item container, so the
	    								// child view index matches the item index.
	    								list_layout.get(i).removeViewAt(j);
	    								childCheckBox.get(i).remove(j);
	    								if(numTvs.size()>i)
	    									numTvs.get(i).remove(j);
	    								productImgs.get(i).remove(j);
	    								addBtns.get(i).remove(j);
	    								decBtns.get(i).remove(j);
	    							}
	    						}
	    					}
	    				}
	                	all_select.setChecked(false);
	                	// Counts are rebuilt from what is left, and every surviving row's image,
	                	// add and subtract listeners are rebound with the new indices, since those
	                	// set while building captured positions that may have shifted.
	                	cartNums = 0;
	                	for(int i=parentCheckBox.size()-1;i>=0;i--){
							for(int j =0;j<childCheckBox.get(i).size();j++){
								final int parent = i;
								final int child = j;
								cartNums += Integer.parseInt(cartItems_s.get(parent).get(child).getProduct_Num());
								// Rebound image clicks open ProductDetailActivity with the product
								// id and name, whatever the shop's template.
								productImgs.get(i).get(j).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										intent = new Intent(getActivity(), ProductDetailActivity.class);
										intent.putExtra("product_id", cartItems_s.get(parent).get(child).getProduct_Id());
										intent.putExtra("product_name", cartItems_s.get(parent).get(child).getProduct_Name());
										intent.putExtra("shop_name", cartItems_s.get(parent).get(child).getProduct_Name());
										startActivityForResult(intent, CODE);
									}
								});
								
								addBtns.get(i).get(j).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										int number = Integer.parseInt(cartItems_s.get(parent).get(child).getProduct_Num());
										cartItems_s.get(parent).get(child).setProduct_Num((number+1)+"");
										if(numTvs.size()>parent)
											numTvs.get(parent).get(child).setText((number+1)+"");
										cartNums++;
										update();
										ChangeShoppingCart(""+(number+1),cartItems_s.get(parent).get(child).getCart_Id());
									}
								});
								decBtns.get(i).get(j).setOnClickListener(new View.OnClickListener() {							
									@Override
									public void onClick(View arg0) {
										int number = Integer.parseInt(cartItems_s.get(parent).get(child).getProduct_Num());
										if(number>1)
										{
											cartItems_s.get(parent).get(child).setProduct_Num((number-1)+"");
											if(numTvs.size()>parent)
												numTvs.get(parent).get(child).setText((number-1)+"");
											cartNums--;
											update();
											ChangeShoppingCart(""+(number-1),cartItems_s.get(parent).get(child).getCart_Id());
										}
										else {
											delDialog.setPosition(parent,child);
											delDialog.show();
										}
									}
								});
							}
						}
	                	// The refreshed count is stored before update, which stores it again and
	                	// redraws the totals.
	                	MyApplication.getInstance().getSharedPreferences().setString("cartNums", cartNums+"");
        				update();
	                	break;
	                }
	                case 4:
	                {
	                	// Delete failure only shows the message; the selection and rows stay as
	                	// they were.
	                	loading.cancel();	
	                	ToastUtil.showToast(getActivity(), msg.obj.toString());
	                	break;
	                }
	                default:
	                    break;
	        }
        }
    };
	
	/**
	 * Adds price to the running total and redraws the label: a total of 10 plus 5.5 shows 15.50
	 * with the price bar visible; zero or below shows 0.00 and hides the bar.
	 */
	public void addTotalsPrice(float price)
	{
		totals_amount +=price;
		if(totals_amount <=0){
			totals_price.setText("0.00");
			ll_price.setVisibility(View.GONE);
		}else{
			totals_price.setText(df.format(totals_amount).toString());		
			ll_price.setVisibility(View.VISIBLE);
		}
		item_price = 0;
		
	}
	/**
	 * The argument is added as given, so from a total of 10 an argument of -3 shows 7.00.
	 */
	public void decTotalsPrice(float price)
	{
		totals_amount +=price;
		if(totals_amount <=0){
			totals_price.setText("0.00");
			ll_price.setVisibility(View.GONE);
		}else{
			totals_price.setText(df.format(totals_amount).toString());		
			ll_price.setVisibility(View.VISIBLE);
		}
		item_price = 0;
		
	}
	/**
	 * Wraps the code and text in a pooled Message and queues it on handler, so view work happens
	 * on the handler's thread rather than the callback's.
	 */
	public void sendToHandler(int what, String msg)
	{
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	    
	}
	/**
	 * Dialog callback: sends the chosen count for the given cart id and keeps the two indices in
	 * pos and position.
	 */
	@Override
	public void setNum(String num,int currnet,int p,String id) {
		ChangeShoppingCart(num,id);
		pos = currnet;
	    position = p;
	}
	/**
	 * Sends a new count for one cart id; the signature covers loginSign, the id and the count.
	 * Success posts what 2 carrying the count, which the handler's switch does not act on; a
	 * server error or exception posts what 0, which shows the error layout.
	 */
	private void ChangeShoppingCart(final String num,String id)
	{
		
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cartId", id);
		mHashMap.put("nums", num);
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),id,num));
		AsyncRunner.getInstance().request(Contacts.CARTNUM_UPDATE, "POST",mHashMap.entrySet(),  new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			
			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout("change shopcar"+values);
					JSONObject jsonObject = new JSONObject(values);
					if(jsonObject.getString("code").equals("1"))
					{					
						sendToHandler(2, num);
					}
					else{
						sendToHandler(0, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}
				
			}
		});
	}
	/**
	 * Deletes the checked items on the server. With valid indices it first rewrites the selection
	 * so only that item is checked, plus its shop box when it is the shop's only item, because
	 * both the id list below and the local removal in case 3 read the checkboxes. Negative or
	 * out-of-range indices keep the current selection.
	 */
	private void delShoppingCart(int pos,int position)
	{
		loading.show();
		if(pos >=0 && position>=0&&pos<childCheckBox.size()&&position<childCheckBox.get(pos).size())
		{
			for(int i = 0;i < parentCheckBox.size();i++)
			{
				if(i!=pos)
					parentCheckBox.get(i).setChecked(false);
			}
			childCheckBox.get(pos).get(position).setChecked(true);
			if(childCheckBox.get(pos).size() <=1)
    		{
    			parentCheckBox.get(pos).setChecked(true);
    		}
    		else {
    			parentCheckBox.get(pos).setChecked(false);
			}
			for(int i = 0;i < childCheckBox.size();i++)
			{
				for(int j = 0;j < childCheckBox.get(i).size();j++)
				{
					if(i!=pos||j!=position)
						childCheckBox.get(i).get(j).setChecked(false);
				}
			}
		}
		MyApplication.getInstance().logout("shopcart del pos--"+pos+position);
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		StringBuilder builder = new StringBuilder();
		for(int i = 0;i< childCheckBox.size();i++)
		{
			for(int j = 0;j < childCheckBox.get(i).size();j++)
			{
				if(childCheckBox.get(i).get(j).isChecked()){
					builder.append(cartItems_s.get(i).get(j).getCart_Id());
					builder.append(",");
				}
			}
		}
		// Ids are joined with commas and the trailing one dropped, e.g. 11 and 12 give "11,12";
		// with nothing checked the string stays empty.
		if(builder.lastIndexOf(",")>=0)
			builder.deleteCharAt(builder.lastIndexOf(","));
		
		mHashMap.put("cartId", builder.toString());
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		// The signature covers loginSign and the joined id string.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),builder.toString()));
		AsyncRunner.getInstance().request(Contacts.CARTNUM_DEL, "POST",mHashMap.entrySet(),  new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				// Failures here use what 4, which only shows a toast, so the list is not replaced
				// by the error view.
				sendToHandler(4, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			
			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout("del shopcart"+values);
					JSONObject jsonObject = new JSONObject(values);
					if(jsonObject.getString("code").equals("1"))
					{
										
						sendToHandler(3, "删除成功");
					}
					else{
						sendToHandler(4, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(4, "数据解析异常!");
				}
				
			}
		});
	}
	/**
	 * For this request code and an OK result it returns when no login sign is stored and otherwise
	 * also ends, so a result changes nothing here; reloading is left to onStart.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);	
	  if (requestCode == CODE) {
		  if (resultCode == getActivity().RESULT_OK) {
			  if(TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign")))
			  {
				  return;
			  }
		  }
	  }
	}
	/**
	 * Delete dialog callback; delShoppingCart treats negative indices as keeping the current
	 * selection.
	 */
	@Override
	public void delProduct(int pos1,int pos2) {
		delShoppingCart(pos1, pos2);
	}
	
	/**
	 * Reloads the cart with the loading dialog each time the fragment starts while a login sign is
	 * stored; with none, the view keeps whatever it showed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		MyApplication.getInstance().logout("fragment shopcart start");
		if(!TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign")))
		{
			loadShoppingCart(true);
		}
	}
}
