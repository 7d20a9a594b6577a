package com.gm88.thirdskeleton;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.gm88.gmutils.UCommUtil;

/**
 * The full-screen splash of SDKOneSplashDialog with two images: start() shows the first for three
 * seconds, then the second for three seconds, then it closes.
 */
public class SDKTwoSplashDialog extends SDKOneSplashDialog {
	private ImageView mImageView;

	public SDKTwoSplashDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageView = findViewById(UCommUtil.readResources(getContext(), "sdk_imageView", "id"));
		mImageView.setImageResource(UCommUtil.readResources(getContext(), "sdk_splash_one", "drawable"));
	}

	@Override
	public void start() {
		this.show();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImageView.setImageResource(UCommUtil.readResources(getContext(), "sdk_splash_two", "drawable"));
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
