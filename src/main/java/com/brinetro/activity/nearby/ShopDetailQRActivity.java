/*
 * Shows a QR code for the shop whose id and name arrive as intent extras. initUI sets the title
 * from "shop_name" and calls getQRPhoto. getQRPhoto builds a URL from Contacts.IP_ADDRESS plus the
 * Base64 of the shop id, adding "&house" when the "house" extra is non-empty. It strips all
 * whitespace and has EncodingHandler render the string into the ImageView; an empty shop id leaves
 * the image blank.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.util.Contacts;
import com.brinetro.zxing.EncodingHandler;
import com.google.zxing.WriterException;
import com.dravanix.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopDetailQRActivity extends Activity implements OnClickListener {

	TextView title;
	ImageView qr;
	Button back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shop_qr);
		initUI();
	}
	
	private void initUI() {
		back_btn=(Button) findViewById(R.id.back_btn);
		title=(TextView) findViewById(R.id.title);
		qr=(ImageView) findViewById(R.id.qr);
		back_btn.setOnClickListener(this);
		title.setText(getIntent().getStringExtra("shop_name"));
		getQRPhoto();
	}
	
	private void getQRPhoto(){
		// Despite its name, this boolean is true when the id is empty, and in that case no QR code
		// is drawn.
		boolean shop_id = getIntent().getStringExtra("shop_id").equals("");
		try {
			if (!shop_id) {
				// getBytes uses the platform default charset, and those bytes are what gets
				// Base64-encoded into the s parameter.
				byte[] getshop_id =getIntent().getStringExtra("shop_id").getBytes();
				String house;
				if(TextUtils.isEmpty(getIntent().getStringExtra("house"))){
					house=Contacts.IP_ADDRESS
							+ "reg?s="+ Base64.encodeToString(getshop_id, Base64.DEFAULT);
				}else{
					house=Contacts.IP_ADDRESS
							+ "reg?s="+ Base64.encodeToString(getshop_id, Base64.DEFAULT)+"&house";
				}
				
				
				
				String content=house.replaceAll(" ", "") ;
				// Base64.DEFAULT appends line breaks; strip all whitespace from the QR content
				if (content != null){
					// Replacing every match of this pattern with "" deletes all whitespace runs,
					// so the encoded payload becomes a single unbroken line.
					String regEx = "\\s*|\t|\r|\n";
					Pattern p= Pattern.compile(regEx);
					Matcher m=p.matcher(content);
					content=m.replaceAll("");
				}
				// A WriterException from encoding is only printed, which leaves the ImageView
				// empty.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
						content, 300,1);
				qr.setImageBitmap(qrCodeBitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

}
