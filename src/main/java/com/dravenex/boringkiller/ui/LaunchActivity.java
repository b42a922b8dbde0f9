/*
 * Shows a splash background chosen by the hour of day, then runs LaunchRunnable after one second
 * through a Handler.
 */
package com.dravenex.boringkiller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.widget.LinearLayout;

import com.dravenex.boringkiller.R;

/**
 * 启动界面
 */
public class LaunchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读入内容文件
		setContentView(R.layout.launch);
		LinearLayout imageView = (LinearLayout) findViewById(R.id.imageView);
		int layoutId = R.drawable.launch_2;
		Time time = new Time();
		time.setToNow();
		int hour = time.hour;
		// Hours 6 to 11 use launch_0 and hours 12 to 19 use launch_1; hours 20 to 5 keep launch_2,
		// so 5:30 shows launch_2.
		if (hour >= 6 && hour < 12) {
			layoutId = R.drawable.launch_0;
		} else if (hour >= 12 && hour < 20) {
			layoutId = R.drawable.launch_1;
		}
		imageView.setBackgroundResource(layoutId);

		/* 新建一个Handler对象 1秒后执行 */
		new Handler().postDelayed(new LaunchRunnable(this), 1000);
	}

}
