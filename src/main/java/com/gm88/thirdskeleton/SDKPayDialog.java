/*
 * Builds its whole view by resource name in the host app's package: the sdk_dialog style, the
 * sdk_pay_dialog layout, and ids for the product, the price and the two buttons. A missing name
 * looks up as 0, so the layout and the ids must exist. The caller gets its answer only through
 * onSelectCallback.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmutils.UCommUtil;

/**
 * Shows the product and its price and lets the player choose Alipay or WeChat; either choice
 * closes the dialog.
 */
public class SDKPayDialog extends Dialog {

	public interface onSelectCallback {
		void selectAli();

		void selectWC();
	}

	private Activity mActivity;
	private SDKPayInfoBean mPayInfo;
	private onSelectCallback mCallback;

	public SDKPayDialog(Activity activity, SDKPayInfoBean payInfo, onSelectCallback callback) {
		// If the app has no sdk_dialog style, the id is 0, and Dialog then uses its default theme.
		super(activity, UCommUtil.readResources(activity, "sdk_dialog", "style"));
		mActivity = activity;
		mPayInfo = payInfo;
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the findViewById calls below, or they return null.
		setContentView(UCommUtil.readResources(mActivity, "sdk_pay_dialog", "layout"));
		((TextView) findViewById(UCommUtil.readResources(mActivity, "sdk_pay_product", "id")))
				.setText(mPayInfo.getProductName());
		((TextView) findViewById(UCommUtil.readResources(mActivity, "sdk_pay_price", "id")))
				.setText("￥" + mPayInfo.getProductPrice());
		// Every click handler dismisses the dialog first and then calls the callback. Anything the
		// callback opens therefore appears with this dialog already gone.
		findViewById(UCommUtil.readResources(mActivity, "sdk_pay_ali", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mCallback.selectAli();
			}
		});
		findViewById(UCommUtil.readResources(mActivity, "sdk_pay_wc", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mCallback.selectWC();
			}
		});
	}
}
