/*
 * Lets the user put a photo into one of three punch-in templates, preview it, and upload the
 * rendered result. The photo path and organization come from intent extras. decodePhoto loads a
 * downsampled, rotated bitmap and keeps retrying through the handler while decoding fails. After
 * 300 ms, initRunnable sizes the templates from the right container's width and shows template 0.
 * Thumbnail clicks in TemplateAdapter call switchTemplate, which rebinds two template views and
 * slides the old one out through the left container and the new one in through the right. The
 * share button is blocked until the location response (request 10126) sets located; it then
 * renders the right container to a JPEG, sends request 10121, and uploads the file with the
 * returned key and token, after which onUploadComplete opens DiaryShareActivity.
 */
package com.garremex.checkin.activity.diary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.common.ActivityCallback;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.UploadItem;
import com.garremex.checkin.common.UploadManager;
import com.garremex.checkin.model.diary.CreateDiaryResp;
import com.garremex.checkin.model.diary.PunchInLocation;
import com.garremex.checkin.model.diary.Template;
import com.garremex.checkin.view.ImageMoveView;

import java.io.File;
import java.util.ArrayList;

public class PunchInTemplateSelectActivity extends XBaseActivity implements ActivityCallback {

    /**
     * During a switch this holds the outgoing template; templateContainerRight holds the current
     * one.
     */
    RelativeLayout templateContainerLeft;
    private RelativeLayout templateContainerRight;
    /**
     * Index into both templates and templateViews; the adapter reads it to mark the selected
     * thumbnail and to ignore clicks on it.
     */
    int currentTemplateIndex = 0;
    ArrayList<Template> templates = new ArrayList<Template>();

    Handler handler = new Handler();
    private String photoUrl;
    Bitmap photoBitmap;
    TextView captionText;
    ImageMoveView photoView;
    private RecyclerView templateList;
    /**
     * Built lazily by ensureTemplateViews in the same order as templates, so index i names the
     * same template in both lists.
     */
    ArrayList<View> templateViews;
    LayoutInflater inflater;
    View inputPanel;
    EditText inputEdit;
    TextView titleText;
    private String savedImagePath;
    private int orgId;
    private String orgName;
    private TextView locationView;
    private boolean uploading = false;
    private boolean located = false;
    private CreateDiaryResp diaryResp;
    /**
     * Shown until a successful location response replaces it; every bindTemplate copies the
     * current value into the bound template.
     */
    private String locationText = "定位中";

    private View loadingView;
    ImageView loadingIcon;
    private View highlightView;
    View confirmButton;
    /**
     * One third of the right container's width, and templates are sized 3 by 4 units. For example,
     * a width of 1080 gives unitSize 360 and a template of 1080×1440.
     */
    protected int unitSize;

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        // The icon is looked up again on each call and the rotate animation restarts, so repeated
        // calls stay harmless.
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.mmt_animation_loading_rotate));
    }

    // Shows the first template once the containers have been laid out
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                // Read here, after a delay, because before layout getWidth returns 0, which would
                // size every template to 0×0.
                unitSize = templateContainerRight.getWidth() / 3;
                ensureTemplateViews();
                View view = templateViews.get(currentTemplateIndex);
                bindTemplate(view, currentTemplateIndex, false);
                // The container is cleared first so only the current template stays inside it.
                templateContainerRight.removeAllViews();
                templateContainerRight.addView(view);
            }
        }
    };

    // Decoding reschedules this runnable itself while the photo is not readable yet
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                // decodePhoto posts this runnable again whenever it returns null, so retries
                // continue every 200 ms until the file decodes or the activity finishes.
                photoBitmap = decodePhoto();
                // photoView stays null until bindTemplate has run, so an early success only stores
                // the bitmap and bindTemplate shows it later.
                if (photoBitmap != null && photoView != null) {
                    photoView.setImageBitmap(photoBitmap);
                    confirmButton.setEnabled(true);
                }
            }
        }
    };

    private void hideLoadingView() {
        // The check keeps repeated calls from replaying the fade on a view that is already hidden.
        if (loadingView.getVisibility() == View.VISIBLE) {
            // Visibility drops to GONE before the fade starts, and the listener sets GONE again
            // when the fade ends.
            loadingView.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.mmt_activity_fade_out);
            loadingView.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mmt_activity_punch_in_template_select);
        initViews();
    }

    private void initViews() {
        setOnClickListener(R.id.title_backup);
        setOnClickListener(R.id.title_share);
        setOnClickListener(R.id.input_cancel);

        confirmButton = findViewById(R.id.title_share);
        // Stays disabled until a photo is shown; bindTemplate, retryRunnable and onSuccess enable
        // it again.
        confirmButton.setEnabled(false);
        inflater = LayoutInflater.from(this);
        photoUrl = getIntent().getStringExtra("photoUrl");
        orgName = getIntent().getStringExtra("orgName");
        orgId = getIntent().getIntExtra("orgId", 0);

        RopUtils.sendScanBroadcast(this, photoUrl);

        // Must be found before decodePhoto, because a failed decode calls showLoadingView, which
        // uses loadingView.
        loadingView = findViewById(R.id.loading_view);
        // May return null and schedule retryRunnable, in which case the bitmap shows up later.
        photoBitmap = decodePhoto();
        templateList = (RecyclerView) findViewById(R.id.diary_templates);
        inputPanel = findViewById(R.id.bottom_panel);

        setOnClickListener(R.id.input_clear);
        setOnClickListener(R.id.input_confirm);
        inputEdit = (EditText) findViewById(R.id.input_diary_text);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only for non-blank input; whitespace alone keeps it disabled.
                findViewById(R.id.input_confirm).setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleText = (TextView) findViewById(R.id.title_text);
        templateContainerLeft = (RelativeLayout) findViewById(R.id.diary_main_content);
        templateContainerRight = (RelativeLayout) findViewById(R.id.template_container_right);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        templateList.setLayoutManager(linearLayoutManager);
        // Filled only when empty; the order must match the layouts inflated in
        // ensureTemplateViews.
        if (templates.size() == 0) {
            templates.add(new Template(0, R.drawable.punch_template_city));
            templates.add(new Template(0, R.drawable.punch_template_wine));
            templates.add(new Template(0, R.drawable.punch_template_speaker));
        }

        if (templateAdapter == null) {
            templateAdapter = new TemplateAdapter(this);
        }
        templateList.setAdapter(templateAdapter);
        requestLocation();
        // The 300 ms delay gives templateContainerRight time to be laid out so initRunnable reads
        // a real width.
        handler.postDelayed(initRunnable, 300);
    }

    final Bitmap decodePhoto() {
        Bitmap rBitmap = null;
        // Get the dimensions of the bitmap
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photoUrl, bitmapOptions);
        int imageHeight = bitmapOptions.outHeight;
        int imageWidth = bitmapOptions.outWidth;
        // The sample size is the larger ceiling of the image-to-screen ratios and applies only
        // when both exceed 1. For example, a 4000×3000 image on a 1080×1920 screen gives
        // widthRatio 4 and heightRatio 2, so inSampleSize is 4.
        int heightRatio = (int) Math.ceil(imageHeight / (float) RopUtils.getHeight(this));
        int widthRatio = (int) Math.ceil(imageWidth / (float) RopUtils.getWidth(this));
        if (heightRatio > 1 && widthRatio > 1) {
            bitmapOptions.inSampleSize = heightRatio > widthRatio ? heightRatio
                    : widthRatio;
        }

        bitmapOptions.inJustDecodeBounds = false;
        int angle = RopUtils.readPictureDegree(photoUrl);
        Bitmap bitmap = BitmapFactory.decodeFile(photoUrl, bitmapOptions);
        // A null decode shows the spinner and retries in 200 ms, and null is returned for now.
        if (bitmap == null) {
            showLoadingView();
            handler.postDelayed(retryRunnable, 200);
        } else {
            hideLoadingView();
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Builds a rotated, filtered copy using the orientation angle read from the file.
            rBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }

        return rBitmap;
    }

    final void ensureTemplateViews() {
        if (templateViews == null) {
            templateViews = new ArrayList<View>();
            // The left container is passed only to supply layout params (attachToRoot false); the
            // same three views are reused on every switch.
            templateViews.add(inflater.inflate(R.layout.mmt_punch_in_template_city_left, templateContainerLeft, false));
            templateViews.add(inflater.inflate(R.layout.mmt_punch_in_template_wine_left, templateContainerLeft, false));
            templateViews.add(inflater.inflate(R.layout.mmt_punch_in_template_speaker, templateContainerLeft, false));
        }
    }

    /**
     * Resizes the template to 3×4 units, then fills in the location, photo, organization and date.
     * Case 2 has no break, so position 2 and any higher position also run the default branch: the
     * highlight animation, the caption, the user name and the avatar. Positions 0 and 1 stop after
     * the date.
     */
    private void bindTemplate(View templateView, int position, boolean playAnim) {

        View templateContainer = templateView.findViewById(R.id.diary_main_content);
        ViewGroup.LayoutParams lp = templateContainer.getLayoutParams();
        lp.height = unitSize * 4;
        lp.width = unitSize * 3;
        templateContainer.setLayoutParams(lp);

        // locationView and photoView are overwritten on each bind, so they end up pointing at the
        // most recently bound template view.
        locationView = (TextView) templateView.findViewById(R.id.location);
        locationView.setText(locationText);
        TextView dateText = (TextView) templateView.findViewById(R.id.date);
        photoView = (ImageMoveView) templateView.findViewById(R.id.photo);
        if (photoBitmap != null) {
            photoView.setImageBitmap(photoBitmap);
            confirmButton.setEnabled(true);
        }

        StringBuilder userBuilder = new StringBuilder(mApp.getUName());
        if (orgId != 0) {
            TextView orgNameText = (TextView) templateView.findViewById(R.id.organization_name);
            orgNameText.setText(orgName);
            orgNameText.setVisibility(View.VISIBLE);
            // For example, user name "A" and organization "B" give "A · B".
            userBuilder.append(" · " + orgName);
        }

        switch (position) {
            case 0:
                String date = DateUtil.formatCurTime(DateFormat.YYMMDDHHMMSS);
                dateText.setText(date);
                break;
            case 1:
                dateText.setText(DateUtil.formatCurTime(DateFormat.YYMMDDHHMMSS));
                break;
            case 2:
                dateText.setText(DateUtil.formatCurTime(DateFormat.MMDD_HHMM_CN));

            default:
                highlightView = templateView.findViewById(R.id.highlight);
                // Only switchTemplate passes true, and only for the template being switched to.
                if (playAnim) {
                    AnimatorSet mAnimatorSet;
                    ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(highlightView, "alpha", 0f, 1f);
                    ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(highlightView, "alpha", 1f, 0f);

                    fadeInAnimator.setDuration(500);
                    fadeOutAnimator.setDuration(500);
                    mAnimatorSet = new AnimatorSet();
                    // Fades in, then out, for 500 ms each, so the highlight ends at alpha 0 after
                    // one second.
                    mAnimatorSet.play(fadeInAnimator).before(fadeOutAnimator);
                    mAnimatorSet.play(fadeOutAnimator);
                    mAnimatorSet.start();
                }

                captionText = (TextView) templateView.findViewById(R.id.photo_caption);
                captionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caption opens the input panel only while template 2 is current.
                        if (currentTemplateIndex == 2) {
                            inputPanel.setVisibility(View.VISIBLE);
                            inputEdit.requestFocus();
                        }
                    }
                });
                captionText.setHint("点击此处输入文字");
                captionText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        findViewById(R.id.input_confirm).setEnabled(s.toString().trim().length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                TextView nameText = (TextView) templateView.findViewById(R.id.user_name);
                nameText.setText(userBuilder.toString());
                BaseImageLoader.setUrlDrawable((ImageView) templateView.findViewById(R.id.user_avatar), mApp.getHeaderViewUrl(), R.drawable.default_avatar);
                break;
        }
    }

    /**
     * Sends the stored coordinates; onSuccess handles the response as request 10126.
     */
    private void requestLocation() {
        initParam();
        mParams.put("v", "2.0.0");
        mParams.put("latitude", mApp.getLatitude() + "");
        mParams.put("longitude", mApp.getLongitude() + "");
        sendRequest(10126, mParams, false);
    }

    /**
     * Called only after the rendered JPEG is saved. orgId is sent only when nonzero, and the
     * response arrives as request 10121.
     */
    private void requestUpload() {
        initParam();
        mParams.put("v", "2.0.0");
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("latitude", mApp.getLatitude() + "");
        mParams.put("longitude", mApp.getLongitude() + "");
        if (orgId != 0) {
            mParams.put("orgId", orgId);
        }
        mParams.put("extFileName", "jpg");
        sendRequest(10121, mParams, false);
    }

    @Override
    public void onSuccess(Object response, int requestCode) {
        // Runs for every response, failed ones included, so the share button becomes usable again.
        findViewById(R.id.title_share).setEnabled(true);
        if (!isFail(response)) {
            super.onSuccess(response, requestCode);
            switch (requestCode) {
                case 10121: {
                    diaryResp = (CreateDiaryResp) response;
                    ArrayList<UploadItem> items = new ArrayList<UploadItem>();
                    // Uploads the single saved JPEG under the first returned key, passing this
                    // activity as the callback.
                    items.add(new UploadItem(diaryResp.keys.get(0), savedImagePath, false));
                    uploading = true;
                    UploadManager.upload(this, items, diaryResp.uptoken, false);
                }
                break;
                case 10126: {
                    PunchInLocation loc = (PunchInLocation) response;
                    if ("success".equals(loc.msg)) {
                        located = true;
                        // Falls back from street plus number, to district, to city, and finally to
                        // a fixed placeholder, each step taken only when the text so far is empty.
                        StringBuffer buffer = new StringBuffer(loc.street + loc.streetNumber);
                        if (buffer.length() == 0) {
                            buffer.append(loc.district);
                        }
                        if (buffer.length() == 0) {
                            buffer.append(loc.city);
                        }
                        if (buffer.length() == 0) {
                            buffer.append("未知");
                        }

                        locationText = buffer.toString();
                        // locationView is null until a template is bound; locationText keeps the
                        // result for later binds.
                        if (locationView != null) {
                            locationView.setText(buffer.toString());
                        }
                    }
                }
                default:
                    break;
            }
        } else if (requestCode == 10121) {
            // Only a failed 10121 hides the spinner; a failed location leaves located false, so
            // sharing stays blocked.
            hideLoadingView();
        }
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.title_backup:
                Intent intent = new Intent();
                intent.setClass(this, AlbumActivity.class);
                // Opens the album for a single image and handles the result under request code
                // 3021.
                intent.putExtra("max_select", 1);
                startActivityForResult(intent, 3021);
                break;
            case R.id.input_cancel:
                if (inputPanel.getVisibility() == View.VISIBLE) {
                    inputPanel.setVisibility(View.GONE);
                    hideKeyboard(inputEdit);
                }
                break;
            case R.id.input_confirm:
                hideKeyboard(inputEdit);
                inputPanel.setVisibility(View.GONE);

                // Writes into the caption of the most recently bound template, then empties the
                // input.
                captionText.setText(inputEdit.getText().toString());
                inputEdit.getText().clear();
                break;
            case R.id.input_clear:
                inputEdit.getText().clear();
                break;
            case R.id.title_share:
                // Sharing waits for a successful location response.
                if (!located) {
                    showToast("定位中,请稍等。。。");
                    return;
                }

                // Template 2 needs caption text before it can be shared.
                if (currentTemplateIndex == 2 && captionText.getText().toString().length() == 0) {
                    showToast("请输入文字内容");
                    return;
                }

                showLoadingView();
                findViewById(R.id.title_share).setEnabled(false);
                // Looked up inside the right container, so only the current template is rendered.
                RelativeLayout templateMainContent = (RelativeLayout) templateContainerRight.findViewById(R.id.diary_main_content);

                templateMainContent.setDrawingCacheEnabled(true);
                templateMainContent.buildDrawingCache();

                // This local shadows the photoBitmap field; it holds the rendered template, not
                // the photo.
                Bitmap photoBitmap = templateMainContent.getDrawingCache();
                if (photoBitmap != null) {
                    // The copy is taken before the cache is switched off, because switching it off
                    // releases the cache bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(photoBitmap);
                    templateMainContent.setDrawingCacheEnabled(false);
                    // The saved path is kept in savedImagePath for the upload in onSuccess and for
                    // onUploadComplete.
                    savedImagePath = DataMgr.getCahePath() + File.separator + RopUtils.getPhotoFileName();

                    Log.i("PunchIn",savedImagePath);
                    RopUtils.saveBitmap(savedImagePath, bitmap, Bitmap.CompressFormat.JPEG);
                    requestUpload();
                } else {
                    templateMainContent.setDrawingCacheEnabled(false);
                    showToast("生成图片异常，请清理内存后重试！");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 12345 is the request code used in onUploadComplete; an OK result is passed on and
            // this screen closes.
            case 12345:
                if (resultCode == RESULT_OK) {
                    this.setResult(RESULT_OK);
                    finish();
                }

                break;
            case 3021:
                // Cancelling the album closes this screen.
                if (resultCode != RESULT_OK) {
                    finish();
                    RopUtils.showOutAnim(this);
                    return;
                }
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra(
                        "img_list");
                // Only the first image is used, matching max_select 1.
                ImageItem item = list.get(0);
                photoUrl = item.imagePath;
                photoBitmap = decodePhoto();
                // Resets to template 0 and clears both containers; this needs templateViews to
                // have been built by initRunnable.
                View view = templateViews.get(0);
                bindTemplate(view, 0, false);
                templateContainerRight.removeAllViews();
                templateContainerLeft.removeAllViews();
                templateContainerRight.addView(view);
                currentTemplateIndex = 0;
                // Redraws the thumbnails so item 0 shows as selected.
                templateAdapter.notifyDataSetChanged();
            default:
                break;
        }
    }

    @Override
    public void onUploadComplete() {
        hideLoadingView();
        Intent intent = new Intent();
        intent.setClass(this, DiaryShareActivity.class);
        intent.putExtra("imagePath", savedImagePath);
        // Passes the saved JPEG path with diaryType 2.
        intent.putExtra("diaryType", 2);
        startActivityForResult(intent, 12345);
        finish();
        RopUtils.showInAnim(this);
    }

    @Override
    public void onUploadFailed() {

    }

    TemplateAdapter templateAdapter;

    /**
     * direction 0 means moving to a higher index. The current view is rebound without animation
     * and the target with the highlight; the target is bound last, so photoView, locationView and
     * captionText end up pointing at it.
     */
    public void switchTemplate(int position, int direction) {
        View targetTemplateView = templateViews.get(position);
        View currentTemplateView = templateViews.get(currentTemplateIndex);

        bindTemplate(currentTemplateView, currentTemplateIndex, false);
        bindTemplate(targetTemplateView, position, true);

        currentTemplateIndex = position;
        templateContainerRight.removeAllViews();
        templateContainerLeft.removeAllViews();
        // The new view goes to the right container and the old one to the left, and the two
        // containers then animate in opposite roles.
        templateContainerRight.addView(targetTemplateView);
        templateContainerLeft.addView(currentTemplateView);

        Animation leftAnim;
        Animation rightAnim;
        if (direction == 0) {
            leftAnim = AnimationUtils.loadAnimation(this, R.anim.mmt_punch_in_anim_push_left_out);
            rightAnim = AnimationUtils.loadAnimation(this, R.anim.mmt_punch_in_anim_push_left_in);
        } else {
            leftAnim = AnimationUtils.loadAnimation(this, R.anim.mmt_punch_in_anim_push_right_out);
            rightAnim = AnimationUtils.loadAnimation(this, R.anim.mmt_punch_in_anim_push_right_in);
        }
        templateContainerLeft.startAnimation(leftAnim);
        templateContainerRight.startAnimation(rightAnim);
    }

    /**
     * 打卡模板列表，点击切换模板，当前模板高亮
     */
    static class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {
        private final PunchInTemplateSelectActivity activity;

        TemplateAdapter(PunchInTemplateSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateHolder(activity.inflater.inflate(R.layout.photo_template_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, final int position) {
            holder.thumb.setImageResource(activity.templates.get(position).resId);
            // The selected state marks the thumbnail of the current template.
            holder.itemView.setSelected(position == activity.currentTemplateIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == activity.currentTemplateIndex) {
                        return;
                    }
                    activity.ensureTemplateViews();
                    // Clicking a higher index passes direction 0, otherwise 1. For example, going
                    // from 0 to 2 passes 0.
                    activity.switchTemplate(position, position > activity.currentTemplateIndex ? 0 : 1);
                    // A full refresh moves the selected mark from the old thumbnail to the new
                    // one.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return activity.templates.size();
        }

        static class TemplateHolder extends RecyclerView.ViewHolder {
            final ImageView thumb;

            TemplateHolder(View itemView) {
                super(itemView);
                thumb = (ImageView) itemView.findViewById(R.id.template_thumb);
            }
        }
    }
}
