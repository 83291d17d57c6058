package com.velvivan.Utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

/**
 * Installed by every screen as the default uncaught exception handler: after a crash the app
 * starts again at the given screen in a fresh task, and the broken process ends.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Class<?> startScreen;

	public MyExceptionHandler(Context context, Class<?> startScreen) {
		this.context = context;
		this.startScreen = startScreen;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e("MyExceptionHandler", "Uncaught exception, restarting", exception);
		Intent intent = new Intent(context, startScreen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		Process.killProcess(Process.myPid());
	}
}
