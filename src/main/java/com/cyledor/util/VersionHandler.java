/*
 * Turns the status codes sent by VersionTask's download into UI actions on the handler's thread.
 * Codes 0, 1 and 4 show fixed toasts and 5 shows the text in msg.obj. Code 3 opens the package
 * installer on the file path in msg.obj and then ends the process. Any other code is ignored.
 */
package com.cyledor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

public class VersionHandler extends Handler{
	private Context mContext;
	
	public VersionHandler(Context c){
		this.mContext=c;
	}

	public void handleMessage(Message msg){
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			Toast.makeText(mContext, "没有插入sd卡", Toast.LENGTH_SHORT).show();
			break;
       case 1:
			Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			// msg.obj must be the absolute path of the downloaded APK. downloadApk sends exactly
			// that with code 3.
			Uri uri = Uri.fromFile(new File((String)msg.obj));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			// The process ends right after the installer activity is started, so no code after
			// this point runs.
			System.exit(0);
			break;
		case 4:
			Toast.makeText(mContext, "md5错误", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(mContext, msg.obj+"", Toast.LENGTH_SHORT).show();
			break;

		}
	}
}
