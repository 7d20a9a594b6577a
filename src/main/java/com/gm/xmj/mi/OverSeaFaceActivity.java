/*
 * Entry screen: it registers itself in BaseActivity, asks for storage and phone-state permissions,
 * and calls GM.init either straight away when requestPermissions returns true or later when
 * onRequestPermissionsResult reports success. A GM listener reacts to message codes: 100 calls
 * GM.login, 200 opens OverSeaGameActivity with the URL carried in msg.obj, and 500 finishes this
 * screen. Tapping the main image repeats the permission check and then calls GM.login.
 */
package com.gm.xmj.mi;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm.xmj.mi.permission.PermissionUtils;
import com.gm.xmj.mi.permission.request.IRequestPermissions;
import com.gm.xmj.mi.permission.request.RequestPermissions;
import com.gm.xmj.mi.permission.requestresult.IRequestPermissionsResult;
import com.gm.xmj.mi.permission.requestresult.RequestPermissionsResultSetApp;
import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;

public class OverSeaFaceActivity extends BaseActivity {

	ImageView imageView;
	
	IRequestPermissions requestPermissions = RequestPermissions.getInstance();
	IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//init listener
		GM.setListener(new GmListener() {
            @Override
            public void onCallBack(final Message msg) {
                switch (msg.what) {
                    case 100:
                        GM.login();
                        break;
                    case 200: // gmGameURL
                        // Wrapped in runOnUiThread so the game screen is started on the main
                        // thread, whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String gameURL = (String) msg.obj;

                                Intent intent = new Intent(OverSeaFaceActivity.this,
                                        OverSeaGameActivity.class);
                                intent.putExtra("gameUrl", gameURL);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 500:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
		
		// Stored so OverSeaGameActivity can finish this screen when the user exits the game.
		BaseActivity.setFaceActivity(this);
		
		setContentView(R.layout.demo_activity);
		imageView = findViewById(R.id.img_main);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A false result skips login; the user's answer to the prompt is handled in
				// onRequestPermissionsResult.
				boolean result = requestPermissions();
				if(!result){
					return;
				}
					
				GM.login();
			}
			
		});
		
		// When requestPermissions returns false, GM.init is left to onRequestPermissionsResult
		// instead of running here.
		boolean result = requestPermissions();
		if(!result){
			return;
		}
		
		GM.init(this);
	}

	private boolean requestPermissions(){
		String[]permissions = new  String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE};

		return requestPermissions.requestPermissions(this,permissions, PermissionUtils.ResultCode1);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A false result leaves GM.init uncalled and shows a long toast asking the user to grant
		// the app permissions.
		boolean result = requestPermissionsResult.doRequestPermissionsResult(this,permissions,grantResults);
		if(result){
			GM.init(this);
		}else{
			Toast.makeText(this,"请给APP授权，否则功能无法正常使用！", Toast.LENGTH_LONG).show();
		}
	}



	private void toast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
