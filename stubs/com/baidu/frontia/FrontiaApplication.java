// Stand-in for the Baidu Frontia SDK (com.baidu.frontia.FrontiaApplication): the Application base class the SDK asks apps to extend.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	public static void initFrontiaApplication(Context context) {
	}
}
