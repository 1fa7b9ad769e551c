/*
 * Shows a sharing panel for a diary entry and sends it to WeChat, WeChat Moments, QQ or Weibo
 * through Umeng's SHARE_MEDIA, in a mode picked by the "diaryType" intent extra. Mode 0 shares a
 * link from a serialized ShareContentItemEntity and lists the invited members in a horizontal
 * RecyclerView. Modes 1 and 2 share an image path, and mode 2 first fetches a remote image into
 * the cache directory. A spinning cover stays up until the image is local: ShareDelayRunnable
 * re-checks imagePath every 300 ms, the action-1200 download callbacks either swap in the local
 * file or cancel the wait, and hideLoadingView fades the cover out.
 */
package com.garremex.checkin.activity.diary;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.net.http.FileResponseHandler;
import com.garremex.checkin.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.db.MemberEntity;

import java.io.File;
import java.util.ArrayList;
import android.view.ViewGroup;
import com.pridatra.base.BaseImageLoader;

public class DiaryShareActivity extends XBaseActivity {
	/**
	 * Starts as an empty list so the adapter and the invite count never see null; only mode 0
	 * replaces it from the intent.
	 */
	ArrayList<MemberEntity> selectedMembers = new ArrayList<>();
	private RecyclerView shareChannelList;
	private View loadingView;
	private TextView inviteTipView;
	private ShareContentItemEntity shareData;
	ImageView progressImage;
	private int diaryType;
	LayoutInflater inflater;
	String imagePath;
	/**
	 * Created with no looper argument, so the Handler posts to the thread that built the activity,
	 * the UI thread, where the runnable may touch views.
	 */
	Handler handler = new Handler();
	/**
	 * One shared instance, so removeCallbacks in onFailure cancels exactly the check that
	 * postDelayed queued.
	 */
	private Runnable pendingRunnable = new ShareDelayRunnable(this);

	ImageView hintImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_diary_share);
		initView();
	}

	private void initView() {
		// A missing extra gives -1, which matches no branch below, so only the shared set-up runs
		// and the spinner stays up.
		diaryType = getIntent().getIntExtra("diaryType", -1);
		hintImage = (ImageView) findViewById(R.id.hintImage);

		setOnClickListener(R.id.closeView);
		setOnClickListener(R.id.weiboShareView);
		setOnClickListener(R.id.qqShareView);
		setOnClickListener(R.id.wxShareView);
		setOnClickListener(R.id.circleShareView);

		shareChannelList = (RecyclerView) findViewById(R.id.shareChannelList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		shareChannelList.setLayoutManager(layoutManager);

		loadingView = findViewById(R.id.loadingView);
		progressImage = (ImageView) findViewById(R.id.progressImg);
		Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progressbar);
		progressImage.startAnimation(rotateAnim);

		if (diaryType == 0) {
			shareData = (ShareContentItemEntity) getIntent().getSerializableExtra("shareData");
			selectedMembers = (ArrayList<MemberEntity>) getIntent().getSerializableExtra("selectMember");
			if (selectedMembers == null) {
				selectedMembers = new ArrayList<>();
			}
			inflater = LayoutInflater.from(this);

			findViewById(R.id.linkShareTipGroup).setVisibility(View.VISIBLE);
			inviteTipView = (TextView) findViewById(R.id.inviteTip);
			// The tip shows the size of the passed list, so three selected members give the count
			// 3.
			inviteTipView.setText("已经邀请" + selectedMembers.size() + "位学员阅读");

			// Set only in mode 0, after inflater and selectedMembers are ready, because the
			// adapter reads both from the activity.
			shareChannelList.setAdapter(new ShareMemberAdapterListener(this));

			hintImage.setVisibility(View.VISIBLE);

			hideLoadingView();
		} else if (diaryType == 1) {
			imagePath = getIntent().getStringExtra("imagePath");
			findViewById(R.id.linkShareTipGroup).setVisibility(View.GONE);
			findViewById(R.id.shareTip).setVisibility(View.GONE);
			findViewById(R.id.savePhotoImgTip).setVisibility(View.GONE);

			// A local image needs no download, so the first check 300 ms later normally hides the
			// cover at once.
			handler.postDelayed(pendingRunnable, 300);
		} else if (diaryType == 2) {
			imagePath = getIntent().getStringExtra("imagePath");
			findViewById(R.id.linkShareTipGroup).setVisibility(View.GONE);
			TextView savePhotoImgTip = (TextView) findViewById(R.id.savePhotoImgTip);
			savePhotoImgTip.setText("已保存至打卡历史中");
			savePhotoImgTip.setVisibility(View.VISIBLE);
			findViewById(R.id.shareTip).setVisibility(View.GONE);

			// Remote images are downloaded into the local cache before sharing
			if (imagePath.startsWith("http")) {
				// The cache file is named after the last path segment of the URL, so the same
				// image is reused across openings.
				File cachedFile = new File(getCachedImagePath());
				if (cachedFile.exists()) {
					imagePath = cachedFile.getAbsolutePath();
				} else {
					// The result arrives in onSuccess or onFailure with action 1200, which this
					// class handles.
					mBaseApp.mHttpClient.get(this, imagePath, null, new FileResponseHandler(cachedFile, this, 1200));
				}
			}
			// Posted in both cases; while imagePath still starts with "http", the runnable keeps
			// re-posting itself.
			handler.postDelayed(pendingRunnable, 300);
		}
	}

	void hideLoadingView() {
		// Acts only while the cover is visible, so a second call from onFailure after the runnable
		// already ran does nothing.
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			loadingView.startAnimation(anim);
			anim.setAnimationListener(new LoadingAnimationListener(this));
		}
	}

	private void shareToChannel(SHARE_MEDIA platform, String channel) {
		if (diaryType == 0) {
			// The channel string is appended straight to the share URL, so WeChat gets the URL
			// followed by "weixin".
			showShare(null, shareData.title, shareData.url + channel, shareData.text, shareData.url + channel, shareData.imagePath, 0, this, platform);
		} else if (imagePath.startsWith("http")) {
			// The download has not replaced the remote path yet, so the user is asked to wait
			// instead of sharing the URL.
			showToast("请稍等");
		} else {
			showShare(null, null, null, null, null, imagePath, 0, this, platform);
		}
	}

	@Override
	public void onSuccess(Object response, int action) {
		if (isFail(response)) {
			return;
		}
		super.onSuccess(response, action);
		switch (action) {
		case 1200:
			// A download that ends after the panel closed is ignored.
			if (isFinishing()) {
				return;
			}
			File file = (File) response;
			// Only an existing file replaces the path; otherwise imagePath stays remote, so
			// polling and the wait message continue.
			if (file.exists()) {
				imagePath = file.getAbsolutePath();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(Throwable error, int action) {
		super.onFailure(error, action);
		if (action == 1200) { // 下载失败：不再等，也不留下残缺的缓存
			// Without this, the exists check in initView would take a partial file for a finished
			// download on the next opening.
			new File(getCachedImagePath()).delete();
			// imagePath will stay remote now, so polling would otherwise never end.
			handler.removeCallbacks(pendingRunnable);
			hideLoadingView();
			showToast("图片下载失败");
		}
	}

	@Override
	public void treatClickEvent(int btnId) {
		super.treatClickEvent(btnId);
		switch (btnId) {
		case R.id.closeView:
			// Closing reports RESULT_OK, the same as the back key.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.wxShareView:
			shareToChannel(SHARE_MEDIA.WEIXIN, "weixin");
			break;
		case R.id.circleShareView:
			shareToChannel(SHARE_MEDIA.WEIXIN_CIRCLE, "weixincircle");
			break;
		case R.id.qqShareView:
			shareToChannel(SHARE_MEDIA.QQ, "qq");
			break;
		case R.id.weiboShareView:
			shareToChannel(SHARE_MEDIA.SINA, "weibo");
			break;
		}
	}

	private String getCachedImagePath() {
		// Keeps the text after the last separator; a path ending in "/photos/b.jpg" yields
		// "b.jpg", joined to the cache directory.
		String fileName = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
		return DataMgr.getCahePath() + File.separator + fileName;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
		finish();
		RopUtils.showOutAnim(this);

	}

	/**
	 * 加载界面淡出后停止转圈
	 */
	static class LoadingAnimationListener implements Animation.AnimationListener {
		private final DiaryShareActivity activity;

		LoadingAnimationListener(DiaryShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Stops the rotation started in initView once the fade-out finishes.
			activity.progressImage.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 图片准备好后收起加载界面，远程图片下载中时稍后再检查
	 */
	static class ShareDelayRunnable implements Runnable {
		private final DiaryShareActivity activity;

		ShareDelayRunnable(DiaryShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.isFinishing()) {
				return;
			}
			// A null path counts as ready, so the cover is hidden rather than polled forever.
			if (activity.imagePath != null && activity.imagePath.startsWith("http")) {
				activity.handler.postDelayed(this, 300);
			} else {
				activity.hideLoadingView();
			}
		}
	}

	/**
	 * 分享页中被邀请阅读的学员（头像和姓名）
	 */
	static class ShareMemberAdapterListener extends RecyclerView.Adapter<ShareMemberAdapterListener.MemberHolder> {
		private final DiaryShareActivity activity;

		ShareMemberAdapterListener(DiaryShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Uses the activity's inflater, which mode 0 creates before attaching this adapter.
			return new MemberHolder(activity.inflater.inflate(R.layout.share_member_item, parent, false));
		}

		@Override
		public void onBindViewHolder(MemberHolder holder, int position) {
			// Positions index straight into selectedMembers, whose size getItemCount reports.
			MemberEntity member = activity.selectedMembers.get(position);
			holder.name.setText(member.getMemberName());
			BaseImageLoader.setUrlDrawable(holder.avatar, member.getAvatarUrl(), R.drawable.default_avatar);
		}

		@Override
		public int getItemCount() {
			return activity.selectedMembers.size();
		}

		static class MemberHolder extends RecyclerView.ViewHolder {
			final ImageView avatar;
			final TextView name;

			MemberHolder(View itemView) {
				super(itemView);
				avatar = (ImageView) itemView.findViewById(R.id.member_avatar);
				name = (TextView) itemView.findViewById(R.id.member_name);
			}
		}
	}
}
