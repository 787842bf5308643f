/*
 * DownloadView whose start and end callbacks do nothing; only onInitResult acts, passing its
 * result code and the stored Context to DownloadManager.showDownloadError.
 */
package app.data2;

import android.content.Context;

import com.mitara.music.mvp.views.DownloadView;

public class InitDownloadView implements DownloadView{
  public Context context;
  public InitDownloadView(Context context){
    this.context = context;
  }
  @Override
  public void onInitDownload() {

  }

  @Override
  public void onInitDownloadEnd() {

  }

  @Override
  public void onInitResult(int result) {
    DownloadManager.showDownloadError(context, result);
  }
}
