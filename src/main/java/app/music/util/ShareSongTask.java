/*
 * Builds and starts a song share on a background thread while a progress dialog is shown.
 * onPreExecute shows the dialog. doInBackground fetches the share data and URL from ShareHelper2
 * and downloads a cover bitmap. onPostExecute dismisses the dialog and then shows an error toast
 * or starts a share activity. Cancelling the dialog cancels the task through cancelListener.
 */
package app.music.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.data2.ShareHelper2;

import com.ixderex.music.model.ShareMusic;

import mitara.app.SmartisanProgressDialog;

public class ShareSongTask extends AsyncTask<String, Void, Object[]>{
	public Context context;
	public long songId;
	public String artist;
	public String songTitle;
	public String extraText;
	public String imageUrl;
	public SmartisanProgressDialog progressDialog;
	/**
	 * 0 when the six-argument constructor is used; the value 1 suppresses starting a share
	 * activity when the URL is valid.
	 */
	public int shareTarget;
	
	public ShareSongTask(Context context, long songId, String artist, String songTitle, String extraText, String imageUrl) {
		this(context, songId, artist, songTitle, extraText, imageUrl, 0);
	}
	
	public ShareSongTask(Context context, long songId, String artist, String songTitle, String extraText, String imageUrl, int shareTarget) {
		progressDialog = new SmartisanProgressDialog(context);
		// Field initializers run before this constructor body, so cancelListener is already set
		// when it is attached here.
		progressDialog.setOnCancelListener(cancelListener);
		this.context = context;
		this.songId = songId;
		this.artist = artist;
		this.songTitle = songTitle;
		this.extraText = extraText;
		this.imageUrl = imageUrl;
		this.shareTarget = shareTarget;
	}

	@Override
	public Object[] doInBackground(String... params) {
		// Slots: [0] is the share URL or the cancel marker, [1] is the item URL, and [2] is the
		// cover bitmap.
		Object[] result = new Object[3];
		if(isCancelled()){
			result[0] = "TASK_CANCEL_MSG";
			return result;
		}
		ShareMusic shareMusic = ShareHelper2.getInstance().getShareMusic(context, songId, artist);
		String songUrl = ShareHelper2.getInstance().getShareSongUrl(shareMusic, songTitle, extraText);
		result[0] = songUrl;
		result[1] = shareMusic.mItemUrl;
		Bitmap bitmap;
		try {
			// Any download exception falls back to a bundled default image, so slot [2] is filled
			// on every non-cancelled run.
			bitmap = HttpUtils.downloadBitmap(imageUrl);
		} catch(Exception e) {
			Logger.error("ShareSongTask getBitmap Exception:" + e.getMessage());
			bitmap = BitmapFactory.decodeResource(context.getResources(), com.mitara.music.R.drawable.jrskb_roll_add_default);
		}
		result[2] = bitmap;
		
		return result;
	}

	@Override
	public void onPostExecute(Object[] result) {
		super.onPostExecute(result);
		String resultMsg = (String)result[0];
		if("TASK_CANCEL_MSG".equals(resultMsg)){//任务取消时不做处理
			Logger.debug("ShareSongTask canceled.");
			return;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		Intent intent;
		// An empty URL shows the web-permission toast, and the failure marker string shows the
		// info-error toast; neither case starts an activity.
		if (TextUtils.isEmpty(resultMsg)) {
			ToastManager.getInstance().createToastFromResource(context, com.mitara.music.R.string.ui_text_need_web_permission, Toast.LENGTH_SHORT).show();
		} else {
			String musicUrl = (String)result[1];
			Bitmap bitmap = (Bitmap)result[2];
			if("GET_SHARE_SONG_FAIL".equals(resultMsg)){
				ToastManager.getInstance().createToastFromResource(context, com.mitara.music.R.string.obtain_info_exception, Toast.LENGTH_SHORT).show();
			}else if(1 != shareTarget){
				// When that package is installed, the helper's direct share intent carries the
				// bitmap and item URL; otherwise a plain chooser gets only title, artist and URL.
				boolean isWXSupport = MusicUtils2.isPackageInstalled(context, "com.tencent.mm");
				if(isWXSupport){
					intent = ShareHelper2.getInstance().getShareIntent(context, songTitle, artist, resultMsg, bitmap, musicUrl);
				}else{
					intent = ShareHelper2.getInstance().createShareChooser(context, songTitle, artist, resultMsg);
				}
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// The constructor always creates a dialog, so normally this only shows the existing one.
		if(progressDialog == null){
			progressDialog = new SmartisanProgressDialog(context);
		}
		progressDialog.show();
	}
	
	public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			Logger.debug("ProgressDialog canceled.");
			// The guard means a task that is already cancelled or finished is left alone, so no
			// second toast appears; cancel(true) may interrupt the worker thread.
			if(!isCancelled() && getStatus() == Status.RUNNING){
				cancel(true);
				ToastManager.getInstance().createToastFromResource(context, com.mitara.music.R.string.user_canceled_share, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
