/*
 * RecyclerView holder for a diary comment, showing either an image or a video with a cover image.
 * For video holders, setData loads the cover and sets the cover height and the video view's width
 * and height to 95 percent of RopUtils.getWidth. It then calls loadVideo, which plays a cached
 * file from DataMgr or starts a download through the app's HTTP client, with this holder as the
 * callback under request type 1200. The IHttpResponse callbacks clear isLoading and, on success,
 * play the file. recycle cancels a pending download, deletes its partial file and destroys the
 * player. setStatus lets the owner pause (1) or destroy (2) the player.
 */
package com.garremex.checkin.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.DeviceInfo;
import com.pridatra.common.ILog;
import com.pridatra.net.http.FileResponseHandler;
import com.pridatra.net.http.IHttpResponse;
import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.view.TextureVideoView;
import com.garremex.checkin.view.WaterMarkVideoView;

import java.io.File;

@SuppressLint("NewApi")
public class ViewHolderDiaryItem extends RecyclerView.ViewHolder  implements IHttpResponse{
	public WaterMarkVideoView mVideoView;
	ImageView  log_iv;
	TextView log_des;
	private String videoUrl;
	XBaseActivity mContext;
	LinearLayout container;
	Click mClick;
	/**
	 * True while a download is pending. It stops loadVideo from starting a second request and
	 * tells recycle there is something to cancel.
	 */
	boolean isLoading;
	boolean isVideo;
	String videoPath;
	
	public ViewHolderDiaryItem(XBaseActivity context,View itemView,boolean isVideo) {
		super(itemView);
		this.mContext = context;
		container = (LinearLayout)itemView;
		log_iv = (ImageView) itemView.findViewById(R.id.log_iv);
		log_des = (TextView) itemView.findViewById(R.id.log_des);
		// Image-only holders never assign mVideoView, which is why pause, recycle and setStatus
		// check it for null.
		if(isVideo){
			mVideoView = (WaterMarkVideoView) itemView.findViewById(R.id.watermark_video_view);
			mClick = new Click();
			itemView.findViewById(R.id.icon_video).setOnClickListener(mClick);
			itemView.findViewById(R.id.video_view).setOnClickListener(mClick);
		}
		this.isVideo = isVideo;
		ILog.d("new ViewHolderDiaryItem======");
	}
	public void setData(SimpleCommentEntity entity) {
		ILog.d("setData=============");
		if(isVideo){
			videoUrl = entity.videoFileName;
			// Without a cover image the video branch hides the cover and never calls loadVideo.
			if(entity.videoImgFileName!=null&&entity.videoImgFileName.length()>0){
				log_iv.setVisibility(View.VISIBLE);
				BaseImageLoader.loadWebImage(mContext, log_iv, R.drawable.defualt_image_logo, entity.videoImgFileName, new FillSpace(log_iv.getLayoutParams()));
				// Passive load: with byMan false a missing file is downloaded only on wifi.
				loadVideo(false);
				// For a width of 1080 this gives 1080*95/100 = 1026, used for the cover height and
				// for both sides of the video view.
				log_iv.getLayoutParams().height = RopUtils.getWidth(mContext)*95/100;
				mVideoView.getLayoutParams().height = mVideoView.getLayoutParams().width= log_iv.getLayoutParams().height;
			}else{
				log_iv.setVisibility(View.GONE);
			}
		}else{
			if(entity.imageUrl!=null&&entity.imageUrl.length()>0){
				log_iv.setVisibility(View.VISIBLE);
				BaseImageLoader.loadWebImage(mContext, log_iv, R.drawable.defualt_image_logo, entity.imageUrl, new FillSpace(log_iv.getLayoutParams()));
			}else{
				log_iv.setVisibility(View.GONE);
			}
		}
		log_des.setVisibility(View.GONE);
	}
	
	// Plays the cached video if present, otherwise downloads it (only on wifi unless requested by the user)
	private void loadVideo(boolean byMan){
		if(videoUrl!=null){
		File f = DataMgr.getVideoFile(videoUrl);
		// A file that already exists is treated as complete and played at once.
		if (f.exists()) {
			videoPath = f.getAbsolutePath();
			mVideoView.setDataSource(videoPath);
			play();
		} else if(!isLoading){
			ILog.d("download videoUrl==="+videoUrl);
			// Off wifi, only a user tap (byMan true) starts the download.
			if(DeviceInfo.isWifi(mContext)||byMan){
			mContext.mBaseApp.mHttpClient.get(mContext, videoUrl, null, new FileResponseHandler(f,
					(IHttpResponse) this, 1200));
			isLoading =true;
			}
		}
		}
	}
	private void play(){
		ILog.d("new play============");
		if(videoPath!=null){
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.play();
		}
	}
	protected void pause() {
		if(mVideoView!=null){
		if (mVideoView.getStat() == TextureVideoView.State.PLAY) {
			mVideoView.pause();
		}
		}
	}
	

	class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(R.id.icon_video == v.getId()){
					// An uninitialized player has no source yet, so the tap loads the video with
					// the user's consent; otherwise it resumes playback.
					if (TextureVideoView.State.UNINITIALIZED == mVideoView.getStat()) {
						loadVideo(true);
					} else {
						play();
					}
					
			}
			else if(R.id.video_view == v.getId()){
				// Tapping the playing video pauses it.
				pause();
			}
			
		}
		
	}
	public void recycle(){
		ILog.d("new ViewHolderDiaryItem============");
		// Only a pending download needs cleanup. The partial file is deleted because loadVideo
		// would otherwise find it and play it as if it were cached.
		if (isLoading) {
			isLoading =false;
			mContext.mBaseApp.mHttpClient.cancelRequests(mContext, true);
			if(videoUrl!=null){
				File f = DataMgr.getVideoFile(videoUrl);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		
		if(mVideoView!=null){
			mVideoView.destroy();
		}
	}
	
	 // Scales images narrower than the target width up to that width and adjusts the view height
	 public class FillSpace extends BitmapTransformation {
		 ViewGroup.LayoutParams mParams;
			public FillSpace(android.view.ViewGroup.LayoutParams params) {
				super(mContext);
				mParams = params;
			}

			@Override
			public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
					int outHeight) {
				ILog.d("out w="+outWidth+" ;h="+outHeight);
				ILog.d("toTransform"+toTransform.getWidth()+" ;h="+toTransform.getHeight());
				int imgWidth = toTransform.getWidth();
				// Only images narrower than the target are widened. For example, 540x300 with
				// outWidth 1080 gives a height of 300*1080/540 = 600, so the bitmap becomes
				// 1080x600 and the view's height param is set to 600. Wider images are returned
				// unchanged.
				if(imgWidth<outWidth){
					int imgHeight = toTransform.getHeight();
					mParams.height = imgHeight*outWidth/imgWidth;
					toTransform = Bitmap.createScaledBitmap(toTransform,outWidth, mParams.height, true);
				}
				  
				return toTransform;
			}

			@Override
			public String getId() {
				// Glide uses this id in its cache keys for the transformed result.
				return "garremex";
			}

		}


	@Override
	public void onFailure(Throwable throwable, int errorCode) {
		// Clearing the flag lets a later tap or bind retry the download.
		isLoading =false;
	}

	@Override
	public void onSuccess(Object obj, int reqType, PanResponseHandler.MessageData data) {
		
	}
	@Override
	public void onSuccess(Object obj, int reqType) {
		isLoading =false;
		// Only the request type that loadVideo passed to FileResponseHandler is handled here.
		if (1200 == reqType) {
			ILog.d("download success===");
			File f = (File) obj;
			if (f.exists()) {
				videoPath = f.getAbsolutePath();
				mVideoView.setDataSource(videoPath);
				play();
			}
		}
	}
	public void setStatus(int st) {
		if(isVideo&&mVideoView!=null){
		// 1 pauses and 2 destroys the player; any other value, and image-only holders, are
		// ignored.
		if(st == 1){
			pause();
		}else if(st == 2){
			mVideoView.destroy();
		}
		}
	}

}
