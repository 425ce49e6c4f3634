/*
 * Opens MyMsgActivity on any broadcast and ignores the incoming intent's contents.
 */
package com.quadefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinetro.activity.my.MyMsgActivity;

/**
 * 直接被外部调用通知打开
 */
public class MessageReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		Intent resultIntent = new Intent( context, MyMsgActivity.class );
		// NEW_TASK lets a non-activity context start an activity, and SINGLE_TOP reuses an
		// instance already on top.
		resultIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
		context.startActivity( resultIntent );
	}
}
