package com.gm88.thirdskeleton;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gm88.gmutils.UCommUtil;

/**
 * Full-screen splash that start() shows: the first image for three seconds, then the second for
 * three seconds, then it closes.
 */
public class SDKTwoSplashDialog extends Dialog {
	private Context mContext;
	private ImageView mImageView;

	public SDKTwoSplashDialog(Context context) {
		super(context, UCommUtil.readResources(context, "sdk_dialog", "style"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(UCommUtil.readResources(mContext, "sdk_splash", "layout"));
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		mImageView = (ImageView) findViewById(UCommUtil.readResources(mContext, "sdk_imageView", "id"));
		mImageView.setImageResource(UCommUtil.readResources(mContext, "sdk_splash_one", "drawable"));
	}

	public void start() {
		this.show();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImageView.setImageResource(UCommUtil.readResources(mContext, "sdk_splash_two", "drawable"));
			}
		}, 3 * 1000);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 6 * 1000);
	}
}
