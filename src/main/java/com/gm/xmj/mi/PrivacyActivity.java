/*
 * Shows a full-screen consent screen whose text has three tappable links, each opening a policy
 * page in GMWebviewActivity. Refusing ends the process. Agreeing saves a flag in shared
 * preferences, opens OverSeaGameActivity, then notifies the game SDK, any registered
 * UserAgreeManager callback and the ad SDK. The back key is swallowed, so the screen can only be
 * left through one of the two buttons.
 */
package com.gm.xmj.mi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.UserAgreeManager;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    private TextView agree_TV;
    private TextView disagree_TV;
    private TextView content_TV;
    /**
     * Time in milliseconds of the last accepted agree tap; 0 until the first one.
     */
    private long mExitTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_yyb);

        // Hides the status and navigation bars; immersive sticky lets a swipe show them briefly
        // without leaving this mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // On API 28 and later the window may lay out into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        agree_TV = findViewById(R.id.yyb_privacy_agree);
        disagree_TV = findViewById(R.id.yyb_privacy_refuse);
        content_TV = findViewById(R.id.tv_content);
        agree_TV.setOnClickListener(this);
        disagree_TV.setOnClickListener(this);
        // The spans below use fixed character offsets into this string resource, so editing the
        // text means moving them too.
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.privacy_content));

        // Each link span passes its page address in the "url" extra that GMWebviewActivity reads.
        ClickableSpan userClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyActivity.this, GMWebviewActivity.class);
                intent.putExtra("url", "https://www.company.example/terms.html");
                PrivacyActivity.this.startActivity(intent);
            }

            // Keeps the default ClickableSpan drawing (underline and link colour).
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };

        ClickableSpan huaweiClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyActivity.this, GMWebviewActivity.class);
                intent.putExtra("url", "https://www.company.example/privacy_huawei.html");
                PrivacyActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };

        ClickableSpan miClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyActivity.this, GMWebviewActivity.class);
                intent.putExtra("url", "http://privacy.mi.com/xiaomigame-sdk/zh_CN/");
                PrivacyActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        // Ranges are start-inclusive, end-exclusive: 51–57 covers six characters. Each clickable
        // range also gets a colour span over the same range. An end past the text length makes
        // setSpan throw.
        builder.setSpan(userClickSpan, 51, 57, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFF87CEFA), 51, 57, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(huaweiClickSpan, 58, 64, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFF87CEFA), 58, 64, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(miClickSpan, 67, 79, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFF87CEFA), 67, 79, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);

        content_TV.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
        content_TV.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onClick(View v) {
        // System.exit(0) after finish() ends the whole process, not just this screen.
        if (v.getId() == disagree_TV.getId()) {
            finish();
            System.exit(0);
        }

        if (v.getId() == agree_TV.getId()) {
            // With mExitTime 0 the first tap always passes. A second tap within 2000 ms of an
            // accepted one returns here.
            if (System.currentTimeMillis() - mExitTime < 2000) {
                return;
            }
            saveBoolean("xiaomi_xmj_agreed_privacy",true);

            startActivity(new Intent(this, OverSeaGameActivity.class));
            finish();
            mExitTime = System.currentTimeMillis();
            // These run after the next activity has been requested, in this order: game SDK,
            // optional callback, ad SDK.
            MiCommplatform.getInstance().onUserAgreed(this);
            if (UserAgreeManager.getAgreeCallback() != null) {
                UserAgreeManager.getAgreeCallback().onAgreed(this);
            }
            MimoSdk.init(SDKCentral.getApplication());

        }
    }

    /**
     * commit() writes synchronously on the calling thread; its success result is ignored.
     */
    public void saveBoolean(String key, boolean value) {
        SharedPreferences sp = getSharedPreferences("guaimao_sharepreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    //设置返回键不起作用
    @Override
    public void onBackPressed() {
    }

}
