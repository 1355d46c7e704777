/*
 * Checks the update server for a newer build and downloads it. doInBackground fetches JSON from
 * url with getData and parses it into a Version. onPostExecute shows an update dialog only when
 * the reply succeeded, isNecessary is non-empty and the server versioncode beats the installed
 * one. Confirming calls processThread, which shows a progress dialog and runs downloadApk on a new
 * thread. downloadApk reports results to VersionHandler as codes 0, 1, 3 and 4; server errors are
 * sent as code 5. An isNecessary value of "1" marks a forced update, where declining exits the
 * process. The static isDownload flag lets cancelling the dialog stop the download loop.
 */
package com.cyledor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Shared between the download thread, which checks it before each read, and the dialog's
	 * cancel listener, which clears it. processThread sets it back to true before every download.
	 */
	static boolean isDownload = true;
	/**
	 * Holds the most recent download thread. The cancel listener clears isDownload only after this
	 * has been set.
	 */
	public static Thread mThread;
	VersionHandler mHandler;
	Context mContext;
	/**
	 * Written by doInBackground and read by onPostExecute. It is null when the fetch returned no
	 * body.
	 */
	Version version ;
	String url;
   
	public VersionTask(String url, Context c, VersionHandler h) {
		this.url = url;
		mContext = c;
		mHandler = h;
	}

	/**
	 * Reads headers by index until getHeaderField returns null. The LinkedHashMap keeps server
	 * order, and a header without a key is stored under a null key.
	 */
	public static Map<String, String> getHttpResponseHeader(
			HttpURLConnection http) {
		Map<String, String> header = new LinkedHashMap<String, String>();
		for (int i = 0;; i++) {
			String value = http.getHeaderField(i);
			if (value == null)
				break;
			header.put(http.getHeaderFieldKey(i), value);
		}
		return header;
	}

	public static String getMacAddress(Context c) {
		WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null: wifi.getConnectionInfo();
		String macAddress = (info == null) ? null : info.getMacAddress();
		// When the Wi-Fi service or its connection info is missing, a fixed placeholder address is
		// returned instead of null.
		return (!(macAddress==null))?macAddress:"00:00:00:00:00:00";
	}
	/**
	 * Returns null if the package lookup fails. downloadApk would then name the file
	 * "null_<vc>.apk".
	 */
	public static String getPackageName(Context c) {
		PackageInfo pinfo = null;
		String packageName = null;
		try {
			pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			packageName = pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}
	/**
	 * 得到当前的版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context c) {
		// Returns 0 if the lookup fails, so any positive server versioncode then counts as newer
		// in onPostExecute.
		PackageInfo pinfo = null;
		int versionCode = 0;
		try {
			pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns null only for null input. Malformed JSON or a missing field leaves a partly filled
	 * Version: success is set before md5 is read, so a reply missing a later field still reports
	 * success with that field unset.
	 */
	public static Version getVersionData(String jsonData) {
		Version version = null;
		if (null != jsonData) {
			version = new Version();
			try {
				JSONObject root = new JSONObject(jsonData);
				String status = root.getString("status");
				// Only the exact status "ok" reads the update fields. Any other status reads
				// errcode and errinfo instead.
				if (status.equals("ok")) {
					version.setSuccess(true);
					version.setMd5(root.getString("md5"));
					version.setUrl(root.getString("url"));
					version.setVc(root.getInt("newversioncode"));
					version.setIsNecessary(root.getString("isNecessary"));
					version.setUpdateintro(root.getString("updateintro"));
				} else {
					version.setSuccess(false);
					version.setErrorCode(root.getString("errcode"));
					version.setErrorInfo(root.getString("errinfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}
	/**
	 * Builds the update-check URL from appid, ptid and device details. The parameters follow a
	 * slash rather than a query mark. When test is true, a fixed URL is returned and the computed
	 * one is discarded.
	 */
	public static String getVersionInstall(Activity c, String appid,
                                                       String ptid,boolean test) {
		String macAddress = getMacAddress(c);
		String versionName = getVersionName(c);
		int versionCode = getVersionCode(c);
		// Network codes: 1 for Wi-Fi, 4 for any mobile network, 0 for anything else or no
		// connection.
		int networkType = 0;
		if (isWifi(c)) {
			networkType = 1;
		} else if (is3G(c)) {
			networkType = 4;
		} else {
			networkType = 0;
		}
		String cc = "CN";
		String url = "https://autoupdate.example/Common_AutoUpdate/checkUpdate/"
				+ "appid=" + appid
				+ "&"
				+ "path="
				+ ptid
				+ "&"
				+ "mac="
				+ macAddress
				+ "&"
				+ "appversion="
				+ versionName
				+ "&"
				+ "versionnow="
				+ versionCode
				+ "&" + "nt=" + networkType + "&" + "cc=" + cc;
		
		if (test) {
			return "https://autoupdate.example/Common_AutoUpdate/checkUpdate/"
					+ "appid=100097"
					+ "&"
					+ "path="
					+ "999999"
					+ "&"
					+ "mac="
					+ "02:00:00:00:00:01"
					+ "&"
					+ "appversion="
					+ "1.0"
					+ "&"
					+ "versionnow="
					+ "1"
					+ "&" + "nt=" + "1" + "&" + "cc=" + "CN";
		}
		return url;
	}

	/**
	 * Returns null on lookup failure, which then appears as the text "null" in the appversion
	 * parameter.
	 */
	public static String getVersionName(Context c) {
		PackageInfo pinfo = null;
		String versionName = null;
		try {
			pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Collects the stream in 1024-byte chunks and decodes the bytes with the platform default
	 * charset. If reading throws, the empty string created first is returned instead of null.
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
		String result = null;
		try {
			result = new String();
			ByteArrayOutputStream total = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;

			// Read response until the end
			while ((len = is.read(buffer)) > 0) {
				total.write(buffer, 0, len);
			}

			return total.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean is3G(Context c) {
		boolean is3g = false;
		ConnectivityManager mCon = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = mCon.getActiveNetworkInfo();
		// Any active network of TYPE_MOBILE counts, whatever its generation.
		is3g = (activeNetInfo != null)
				&& (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) ? true
				: false;
		return is3g;
	}

	public static boolean isWifi(Context c) {
		boolean isWifi = false;
		ConnectivityManager mCon = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = mCon.getActiveNetworkInfo();
		isWifi = (activeNetInfo != null)
				&& (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) ? true
				: false;
		return isWifi;
	}

	/**
	 * Runs on the thread started by processThread and reports its outcome only through handler
	 * messages. Messages: 0 for no external storage, 1 for a non-200 reply or any exception, 3
	 * with the file path when the MD5 matches, 4 on an MD5 mismatch. The progress dialog is always
	 * dismissed in the finally block.
	 */
	private static void downloadApk(Version v, Context c,
                                               VersionHandler h, ProgressDialog progressDialog) {
		InputStream is = null;
		FileOutputStream fos = null;
	
		
		try {
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				Message msg = h.obtainMessage();
				msg.what = 0;
				h.sendMessage(msg);// 通知没有插入sd卡
				return;
			}

			Log.i("tag", "downloadApk-->" + Thread.currentThread().getName());
			URL url = new URL(v.getUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Charset","UTF-8");
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.setRequestProperty("Connection", "Keep-Alive");

			conn.connect();
			printResponseHeader(conn);
			int code = conn.getResponseCode();
			// getContentLength is -1 when the server sends no length. Then no file's length can
			// match and the APK is always downloaded again.
			int length = conn.getContentLength();
			progressDialog.setMax(length);
			int len = 0;
			byte[] buffer = new byte[4096];
		
			String path = Environment
					.getExternalStorageDirectory().getPath();
			// Files go in an apkPath folder on external storage, named from the package name and
			// the new versioncode, for example com.a.b_12.apk.
			File file = new File(path + "//apkPath//");
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(file, getPackageName(c) + "_"
					+ v.getVc() + ".apk");

			System.out.println("v.getMd5()=>"+v.getMd5());
			System.out.println("MD5Util.getFileMD5(f)=>"+MD5Util.getMd5(f.getAbsolutePath()));
			// An existing file is reused only if its size equals the reported length and its MD5
			// matches. A missing file has length 0, so it is always downloaded.
			if (!((f.length() == length) && v.getMd5().equals(
					MD5Util.getMd5(f.getAbsolutePath())))) {
				int downloadLen = 0;
				// Opening the stream truncates any earlier partial file before the response code
				// is checked.
				fos = new FileOutputStream(f);
				System.out.println("code=>" + code);
				System.out.println("length=>" + length);
				if (code == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					System.out.println("isDownload=>" + isDownload);
					// 每读取若干次才更新一次进度
					int readCount = 0;
					// isDownload is checked before each read, so a cancel stops the loop after the
					// chunk in progress.
					while (isDownload
							&& (len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						downloadLen = downloadLen + len;
						System.out.println("downloadLen=>" + downloadLen);
						// The post-increment makes this fire on every 22nd read, at most 22 × 4096
						// = 90112 bytes between progress updates.
						if (readCount++ > 20) {
							progressDialog.setProgress(downloadLen);// 为进度条设置进度
							readCount = 0;
						}
					}
					System.out.println("v.getMd5()=>"+v.getMd5());
					System.out.println("MD5Util.getFileMD5(f)=>"+MD5Util.getFileMD5(f));
					// After a cancel, neither 3 nor 4 is sent, so the handler hears nothing and
					// only the dialog is dismissed.
					if (isDownload
							&& v.getMd5().equals(
									MD5Util.getMd5(f
											.getAbsolutePath()))) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = f.getAbsolutePath();
						h.sendMessage(msg);
					} else if (isDownload) {
						Message msg = new Message();
						msg.what = 4;
						h.sendMessage(msg);
					}
				} else {
					// 网络连接错误
					Message msg = h.obtainMessage();
					msg.what = 1;
					h.sendMessage(msg);
				}
			} else {
				// 已下载的安装包完整，直接安装
				Message msg = new Message();
				msg.what = 3;
				msg.obj = f.getAbsolutePath();
				h.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception, including a bad URL or a storage write error, is reported as the
			// network error code 1.
			h.sendEmptyMessage(1);
		} finally {
			// The finally block also runs on the early return for missing storage, so the dialog
			// never stays open.
			progressDialog.dismiss();
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.e("oooo", "关闭流出错");
			}
		}
	}

	public static void printResponseHeader(HttpURLConnection http) {
		Map<String, String> header = getHttpResponseHeader(http);
		for (Map.Entry<String, String> entry : header.entrySet()) {
			String key = (entry.getKey() != null ? entry.getKey() + ":"
					: "");
		}
	}

	/**
	 * Must run on the UI thread, because it builds and shows the dialog. For a forced update ("1")
	 * the dialog cannot be cancelled, so that download cannot be stopped from the UI.
	 */
	public static void processThread(final Context mContext,
			final Version newVersion, final VersionHandler handler) {

		ProgressDialog progressDialog;// 控制信息对话框

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在下载，请稍等......");
		progressDialog.setIndeterminate(false);
		if(newVersion.getIsNecessary().equals("1"))
		progressDialog.setCancelable(false);
        progressDialog.show();
		// The flag is reset before the thread starts, so a cancel from an earlier download does
		// not end this one immediately.
		isDownload = true;
		 mThread = new Thread() {
				public void run() {
					Log.i("tag", "run()-->" + Thread.currentThread().getName());
					downloadApk(newVersion, mContext, handler, progressDialog);
				}
			};
			mThread.start();
       // The listener is attached after the thread starts. Cancelling only clears the flag;
       // downloadApk then exits its loop and dismisses the dialog.
       progressDialog.setOnCancelListener(new OnCancelListener(){

		@Override
		public void onCancel(DialogInterface dialog) {
			Log.e("11", "1111111111111111");
			if(mThread!=null)
			VersionTask.isDownload=false;
		}
	   	
       });
		Log.i("tag", "processThread()-->" + Thread.currentThread().getName());
	}
	@Override
	protected Void doInBackground(Void... params) {

		 // Runs off the UI thread. A failed fetch makes getData return null, which leaves version
		 // null.
		 version = getVersionData(getData(url));
		
		return null;
	}

	/**
	 * Uses a 20 s connect timeout and a 60 s read timeout and follows redirects. It returns the
	 * body only for HTTP 200; any other status or any exception returns null.
	 */
	public String getData( String url) {
		String result = null;

		try {
			HttpGet request = new HttpGet(url);
			BasicHttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					20 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpProtocolParams
					.setUserAgent(
							httpParameters,
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; "
									+ ".NET CLR 2.0.50727; .NET CLR 3.5.30729; "
									+ ".NET CLR 3.0.30729; MASM; .NET4.0C; .NET4.0E)");

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response;
			// Serializes execute calls that share this task instance.
			synchronized (this) {
				response = client.execute(request);
			}

			// Check if server response is valid
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			if (HttpURLConnection.HTTP_OK == statusCode) {
				// Pull content stream from response
				HttpEntity entity = response.getEntity();
				result = inputStreamToString(entity
						.getContent());
			} else {
				Log.i("MLAndroid",
						"Failed to retrieve article - invalid HTTP status code: "
								+ statusCode);
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.i("MLAndroid", "Failed to retrieve json: ", e);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Nothing is shown when version is null or isNecessary is empty. The dialog appears only
		// when the server code is higher, for example 5 against an installed 4.
		if (version != null) {
			if (version.isSuccess()) {
				if (!version.getIsNecessary().equals("")) {
					if (version.getVc() > getVersionCode(mContext)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("更新");
						builder.setMessage(version.getUpdateintro());
						builder.setCancelable(false);
						// For a forced update, any key event ends the process. Otherwise every key
						// is consumed, so keys never close the non-cancelable dialog.
						builder.setOnKeyListener(new DialogInterface.OnKeyListener(){

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (version.getIsNecessary().equals("1")) {
							  		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
									      System.exit(0);
									      return true;
									}else{
										System.exit(0);
										return false;
									}	
								}
								return true;
							}
							
						});
						builder.setPositiveButton("确定",
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The confirm button starts the download with the handler
										// given to the constructor, which receives its result
										// codes.
										processThread(mContext,
												version, mHandler);
									}

								});
						builder.setNegativeButton("取消",
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining a forced update ends the process. An optional
										// update just closes the dialog.
										if (version.getIsNecessary().equals("1")) {
											      System.exit(0);
										}else{
											  dialog.dismiss();
										}
							
									}

								});
			
						builder.show();

					}

				}
			} else {
				// A server-side failure goes to VersionHandler as code 5, which shows this text as
				// a toast.
				Message msg = new Message();
				msg.what = 5;
				msg.obj = "ErroCode为"
						+ version.getErrorCode() + ",error info ："
						+ version.getErrorInfo();
				mHandler.sendMessage(msg);
			}
		}
	}

}
