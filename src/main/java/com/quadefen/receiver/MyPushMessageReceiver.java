/*
 * Handles the callbacks of the FrontiaPushMessageReceiver base class and mirrors their results
 * into the app's shared preferences. A successful bind registers the channel with the server
 * through addDevice and stores the push user and channel ids, and a successful unbind clears the
 * bind flag. Each incoming message is parsed as JSON. A logout message clears the stored session
 * keys and may open LoginAgainActivity, while a message carrying custom_content stores that value
 * as a message count and rebroadcasts it. Tapping a notification opens the message screen.
 */
package com.quadefen.receiver;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.brinetro.activity.my.MyMsgActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.activity.LoginAgainActivity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.BaiduUtils;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Baidu push service
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver
{

	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

	@Override
	public void onBind( Context context, int errorCode, String appid, String userId, String channelId, String requestId )
	{
		// Only errorCode 0 counts as a bind; any other code leaves the stored ids untouched.
		if( errorCode == 0 )
		{
			BaiduUtils.hasBind( context );
			// The server registration uses the channelId passed in, because the preference copy is
			// only written below.
			addDevice( channelId );
			BaiduUtils.setBind( context, true );
			MyApplication.getInstance().getSharedPreferences().setString( "PushUserId", userId );
			MyApplication.getInstance().getSharedPreferences().setString( "channelId", channelId );
			// Contacts.channelId keeps an in-memory copy next to the stored preference.
			Contacts.channelId = channelId;
		}

	}

	@Override
	public void onMessage( Context context, String message, String customContentString )
	{
		String messageString = message;
		JSONObject customJson = null;
		try
		{
			// An empty or null payload skips parsing but still reaches the final logout call.
			if( !TextUtils.isEmpty( messageString ) )
			{
				// The raw message is parsed, not customContentString; a payload that is not JSON
				// throws and is caught below.
				customJson = new JSONObject( messageString );
				if( customJson.has( "msgType" ) )
				{
					// Only msgType "logout" is acted on; any other msgType is ignored, and
					// custom_content is never read when msgType is present.
					if( "logout".equals( customJson.getString( "msgType" ) ) )
					{
						// Each session key is reset to an empty string only when it currently
						// holds a non-empty, non-null value.
						if( !"".equals( MyApplication.getInstance().getSharedPreferences().getString( "shopId" ) ) && MyApplication.getInstance().getSharedPreferences().getString( "shopId" ) != null )
							MyApplication.getInstance().getSharedPreferences().setString( "shopId", "" );

						// The re-login screen opens only while loginSign is non-empty: a message
						// field of "logout" passes type 1, any other value passes type 2, and a
						// missing message field opens nothing.
						if( !"".equals( MyApplication.getInstance().getSharedPreferences().getString( "loginSign" ) ) && MyApplication.getInstance().getSharedPreferences().getString( "loginSign" ) != null )
						{
							if( customJson.has( "message" ) )
								if( "logout".equals( customJson.getString( "message" ) ) )
									MyApplication.getInstance().currentActivity().startActivity( new Intent( MyApplication.getInstance().currentActivity(), LoginAgainActivity.class ).putExtra( "type", 1 ) );
								else
									MyApplication.getInstance().currentActivity().startActivity( new Intent( MyApplication.getInstance().currentActivity(), LoginAgainActivity.class ).putExtra( "type", 2 ) );
							// loginSign is cleared after the activity starts, so the check above
							// still saw the logged-in state.
							MyApplication.getInstance().getSharedPreferences().setString( "loginSign", "" );
						}

						if( !"".equals( MyApplication.getInstance().getSharedPreferences().getString( "userId" ) ) && MyApplication.getInstance().getSharedPreferences().getString( "userId" ) != null )
							MyApplication.getInstance().getSharedPreferences().setString( "userId", "" );

						if( !"".equals( MyApplication.getInstance().getSharedPreferences().getString( "mobile" ) ) && MyApplication.getInstance().getSharedPreferences().getString( "mobile" ) != null )
							MyApplication.getInstance().getSharedPreferences().setString( "mobile", "" );

						if( !"".equals( MyApplication.getInstance().getSharedPreferences().getString( "cartNums" ) ) && MyApplication.getInstance().getSharedPreferences().getString( "cartNums" ) != null )
							MyApplication.getInstance().getSharedPreferences().setString( "cartNums", "" );
					}
				}

				else if( !customJson.isNull( "custom_content" ) )
				{
					// This branch runs only for messages without msgType; a custom_content value
					// that is not a String throws ClassCastException, which is caught below.
					String myvalue = ( String )customJson.get( "custom_content" );
					String num = myvalue;
					MyApplication.getInstance().getSharedPreferences().setString( "msgnum", num );
					// The count is stored under msgnum and also broadcast with action "1" and
					// extra num for any registered listener.
					Intent mIntent = new Intent( "1" );
					mIntent.putExtra( "num", num );
					MyApplication.getInstance().getApplicationContext().sendBroadcast( mIntent );
				}
			}
		}
		catch( Exception e )
		{
			// Parse and cast failures are only printed, and execution continues to the call below.
			e.printStackTrace();
		}

		// Runs for every message, whether parsing succeeded, failed or was skipped.
		MyApplication.getInstance().logout( "onmessage:" + message );
	}

	@Override
	public void onNotificationClicked( Context context, String title, String description, String customContentString )
	{
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;

		MyApplication.getInstance().logout( title + ":" + description + ":" + customContentString );
		// The target is named by package and class strings, so the package string must match the
		// installed app for the launch to resolve.
		ComponentName componentName = new ComponentName( "com.dravanix.activity", "com.brinetro.activity.my.MyMsgActivity" );
		Intent intent = new Intent();
		// NEW_TASK is required because the activity is started from the application context.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.setComponent( componentName );

		Context con = context.getApplicationContext();
		con.startActivity( intent );
	}

	/**
	 * Tag results are ignored; all three tag callbacks have empty bodies.
	 */
	@Override
	public void onSetTags( Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId )
	{
	}

	@Override
	public void onDelTags( Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId )
	{

	}

	@Override
	public void onListTags( Context context, int errorCode, List<String> tags, String requestId )
	{
	}

	@Override
	public void onUnbind( Context context, int errorCode, String requestId )
	{
		// Only a successful unbind clears the bind flag and the stored ids.
		if( errorCode == 0 )
		{
			// 解绑定成功
			BaiduUtils.setBind( context, false );
			MyApplication.getInstance().getSharedPreferences().setString( "PushUserId", "" );
			MyApplication.getInstance().getSharedPreferences().setString( "ChannelId", "" );
		}
	}

	/**
	 * Appends content to BaiduUtils.logStringCache, prefixed with the current time, then opens
	 * MyMsgActivity; for example, cache "A" and content "B" at 09:05:03 give "A\n09-05-03: B".
	 */
	@SuppressLint( "SimpleDateFormat" )
	private void updateContent( Context context, String content, String customContentString )
	{
		String logText = "" + BaiduUtils.logStringCache;
		// A newline is added only when the cache already holds text, so the first entry has no
		// leading blank line.
		if( !logText.equals( "" ) )
		{
			logText += "\n";
		}

		String regEx = "[^0-9]";
		Pattern p = Pattern.compile( regEx );
		p.matcher( content );
		SimpleDateFormat sdf = new SimpleDateFormat( "HH-mm-ss" );
		logText += sdf.format( new Date() ) + ": ";
		BaiduUtils.logStringCache = logText + content;
		Intent intent = new Intent();
		intent.setClass( context.getApplicationContext(), MyMsgActivity.class );
		Context con = context.getApplicationContext();
		con.startActivity( intent );
	}

	/**
	 * Posts model, channelId, a sign and, only while loginSign is non-empty, the stored userId to
	 * Contacts.ADD_DEVICE.
	 */
	private void addDevice( final String channelId )
	{
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put( "model", "01" );
		mHashMap.put( "channelId", channelId );
		if( !TextUtils.isEmpty( MyApplication.getInstance().getSharedPreferences().getString( "loginSign" ) ) )
		{
			mHashMap.put( "userId", MyApplication.getInstance().getSharedPreferences().getString( "userId" ) );
		}
		// The signed text is channelId followed by "01"; userId is not part of it.
		mHashMap.put( "sign", MD5Util.createSign( channelId + "01" ) );
		AsyncRunner.getInstance().request( Contacts.ADD_DEVICE, "POST", mHashMap.entrySet(), new AsyncListener()
		{

			// Request failures are dropped without any handling.
			@Override
			public void onException( Object e )
			{
			}

			@Override
			public void onComplete( String values )
			{
				try
				{
					// The response is only passed to the logout call and is never parsed.
					MyApplication.getInstance().logout( "adddevice" + values );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		} );
	}

	/**
	 * 消息回执
	 */
	private void messageBack( final String msgId )
	{
		// Reports msgId to Contacts.PUSH_MESSAGE together with the stored loginSign and userId,
		// signing loginSign concatenated with msgId.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put( "loginSign", MyApplication.getInstance().getSharedPreferences().getString( "loginSign" ) );
		mHashMap.put( "userId", MyApplication.getInstance().getSharedPreferences().getString( "userId" ) );
		mHashMap.put( "msgId", msgId );
		mHashMap.put( "sign", MD5Util.createSign( MyApplication.getInstance().getSharedPreferences().getString( "loginSign" ) + msgId ) );
		AsyncRunner.getInstance().request( Contacts.PUSH_MESSAGE, "POST", mHashMap.entrySet(), new AsyncListener()
		{

			// Failures are ignored and the response is only passed to logout, as in addDevice.
			@Override
			public void onException( Object e )
			{

			}

			@Override
			public void onComplete( String values )
			{
				try
				{
					MyApplication.getInstance().logout( "adddevice" + values );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		} );
	}
}
