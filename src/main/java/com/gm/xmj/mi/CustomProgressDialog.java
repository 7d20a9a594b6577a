/*
 * Loading dialog that shows a percentage bar and a restart button and cannot be dismissed by the
 * user. The owner calls show(), which runs onCreate to inflate the layout, then pushes values
 * through setContent; tapping restart hands control back through the DoRestart given to the
 * constructor.
 */
package com.gm.xmj.mi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

	private ImageView mImageView;
	private AnimationDrawable mAnimation;
	private Context mContext;

	private int mResid;
	private String mLoadingTip;
	private LinearLayout mLoadingLL;
	private TextView mLoadingTv;
	private String oldLoadingTip;
	private int count = 0;

	private TextView mTvRst;
	private DoRestart mDoRestart;

	private ProgressBar numberProgressBar;

	public CustomProgressDialog(Context context, DoRestart mDoRestart) {
		super(context, R.style.sdk_dialog);
		this.mContext = context;
		this.mDoRestart = mDoRestart;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

	}

	/**
	 * Left empty so the back key cannot dismiss the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * The views exist only after onCreate has run, so call this after show(); e.g. 42 sets the bar
	 * to 42 and the label to "42%".
	 */
	public void setContent(int value) {
		numberProgressBar.setProgress(value);
		mLoadingTv.setText(value + "%");
	}

	private void initView() {
		setContentView(R.layout.progress_dialog);

		mLoadingTv = findViewById(R.id.loadingTv);
		mLoadingLL = findViewById(R.id.progress_dialog_ll);
		numberProgressBar = findViewById(R.id.progress_bar);
		mTvRst = findViewById(R.id.progress_dialog_restart);
		mTvRst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				mDoRestart.doRes();
			}
		});
	}

}
