/*
 * Full-screen dialog that shows one splash image, chosen by landscape or portrait orientation, and
 * closes itself three seconds after start. Its style, layout, view id and images are all looked up
 * by name through UCommUtil.
 */
package com.gm88.thirdskeleton;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gm88.gmutils.UCommUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SDKOneSplashDialog extends Dialog {
	private Timer mTimer;
	private Context mContext;
	public SDKOneSplashDialog(Context context) {
		// The dialog style is resolved by name at run time, so an sdk_dialog style must exist
		// among the app's resources.
		super(context,UCommUtil.readResources(context, "sdk_dialog", "style"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call has to precede the
		// setContentView in initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initView();
		

	}

	private void initView() {
		
		View layout = LayoutInflater.from(mContext).inflate(UCommUtil.readResources(mContext, "sdk_splash","layout"), null);
		setContentView(layout);
		// A transparent window background, so only the layout's image shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		ImageView mImageView = layout.findViewById(UCommUtil.readResources(mContext, "sdk_imageView","id"));
		if (UCommUtil.getIsLandScape(mContext)) {
			mImageView.setImageResource(UCommUtil.readResources(mContext, "splash_landscape" , "drawable" ));
		}else {
			mImageView.setImageResource(UCommUtil.readResources(mContext, "splash_portrait", "drawable"));
		}
		
	}

	public void start(){
		this.show();
		mTimer = new Timer();
		// The task dismisses the dialog and then cancels its own Timer, so the timer thread ends
		// after its single run at 3000 ms.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				SDKOneSplashDialog.this.dismiss();
				mTimer.cancel();
			}
		}, 3*1000);
		
	}
}
