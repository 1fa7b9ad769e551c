/*
 * Shows the entered card details laid out as one of four card designs, then turns the card into an
 * image and uploads it before moving on to sharing. Card content and picture paths come from
 * intent extras set by the edit screen, and entryPosition picks the layout. Pressing the share
 * button sends request 10152. When it succeeds, the card layout is captured to a JPEG named by the
 * returned key, and the image is uploaded with the returned token while a loading panel is shown.
 * Upload callbacks hide the panel, and on success VcardShareActivity opens. Its OK result closes
 * this screen with OK as well.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.common.ActivityCallback;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.UploadItem;
import com.garremex.checkin.common.UploadManager;
import com.garremex.checkin.model.coachcard.CoachCardEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * 名片信息预览页
 */
public class VcardPreviewActivity extends XBaseActivity implements ActivityCallback {
    private LayoutInflater inflater;
    private int cardType;
    private TextView nameText;
    private TextView phoneText;
    private TextView weixinText;
    private TextView emailText;
    private TextView addressText;
    private TextView sportText;
    private TextView positionText;
    private ImageView avatarView;
    private String personName;
    private String phoneNumber;
    private String weixinNumber;
    private String emailAddress;
    private String postalAddress;
    private String sportName;
    private String positionName;
    /**
     * These defaults are overwritten in initFromIntent by the extras, which the edit screen always
     * sends, possibly as empty text.
     */
    private String credit = "";
    private String orgName = "";
    private String orgId;
    private TextView creditText;
    private TextView orgNameText;
    private ImageView vcodeView;
    private ImageView orgLogoView;

    private final int ITEM_TYPE_ONE = 1;
    private final int ITEM_TYPE_TWO = 2;
    private final int ITEM_TYPE_THREE = 3;
    private LinearLayout cardContainer;

    private String avatarPath;
    private String vcodePath;
    private String cardImagePath;
    private View sharePanel;
    ImageView loadingIcon;
    private RelativeLayout cardLayout;
    private ImageView cardPhotoView;
    /**
     * Request code for the share screen. An OK result from it finishes this screen with OK.
     */
    private final int REQUEST_CODE_SHARE = 1001;
    private int entryPosition;
    private String orgLogoPath;
    private View shareButton;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vcard_preview);
        initFromIntent();
    }

    /**
     * 初始化
     */
    private void initFromIntent() {
        setOnClickListener(R.id.btn_left);
        setOnClickListener(R.id.btn_next);
        // Stored type, defaulting to ITEM_TYPE_ONE. The layout choice in buildCardView uses
        // entryPosition instead.
        cardType = getIntent().getIntExtra("type", ITEM_TYPE_ONE);

        avatarPath = getIntent().getStringExtra("avatar_path");
        vcodePath = getIntent().getStringExtra("vcode_path");
        orgLogoPath = getIntent().getStringExtra("org_logo_img");
        // Defaults to 0, the first card design, when the extra is missing.
        entryPosition = getIntent().getIntExtra("position", 0);
        personName = getIntent().getStringExtra("name");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        weixinNumber = getIntent().getStringExtra("weixinNumber");
        emailAddress = getIntent().getStringExtra("email");
        postalAddress = getIntent().getStringExtra("address");
        sportName = getIntent().getStringExtra("sportName");
        positionName = getIntent().getStringExtra("positionStr");
        credit = getIntent().getStringExtra("credit");
        orgName = getIntent().getStringExtra("organizationName");
        orgId = getIntent().getStringExtra("organizationId");


        inflater = LayoutInflater.from(this);
        cardContainer = (LinearLayout) findViewById(R.id.card_container);
        sharePanel = findViewById(R.id.share);
        shareButton = findViewById(R.id.btn_next);


        // Runs after the extras are read and cardContainer is found, because the card view depends
        // on both.
        buildCardView();
    }

    /**
     * 展示加载
     */
    public void showLoading() {
        // Makes the share overlay visible and fades in its loading icon while the card image
        // uploads.
        sharePanel.setVisibility(View.VISIBLE);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        loadingIcon.startAnimation(alphaAnimation);
    }

    /**
     * 隐藏分享面板
     */
    private void hideSharePanel() {
        // Only acts when the panel is visible. The panel is set to GONE at once and the fade-out
        // is started on it, and the listener sets GONE again when the animation ends.
        if (sharePanel.getVisibility() == View.VISIBLE) {
            sharePanel.setVisibility(View.GONE);
            Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
            sharePanel.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new HideAnimationListener2(VcardPreviewActivity.this));
        }
    }

    /**
     * 展示名片页
     */
    private void buildCardView() {
        // Positions 0, 1 and 2 each have their own layout, and any other value uses the fourth
        // layout, which has honor, avatar and QR-code views.
        View cardView = null;
        if (entryPosition == 0) {
            cardView = inflater.inflate(R.layout.card_item_one, cardContainer, false);
        } else if (entryPosition == 1) {
            cardView = inflater.inflate(R.layout.card_item_two, cardContainer, false);
        } else if (entryPosition == 2) {
            cardView = inflater.inflate(R.layout.card_item_three, cardContainer, false);
            orgNameText = (TextView) cardView.findViewById(R.id.org_name);
            orgLogoView = (ImageView) cardView.findViewById(R.id.org_logo_view);
            orgNameText.setText(orgName);
            // Shows the organization logo passed from the edit screen, or a default drawable in
            // its place.
            BaseImageLoader.setUrlDrawable(orgLogoView, orgLogoPath, R.drawable.bg_orglogo_default);

        } else {
            cardView = inflater.inflate(R.layout.card_item_four, cardContainer, false);
            creditText = (TextView) cardView.findViewById(R.id.honor);
            avatarView = (ImageView) cardView.findViewById(R.id.avatar);
            vcodeView = (ImageView) cardView.findViewById(R.id.card_vcode);
            creditText.setText(credit);
            // A newly picked avatar file is decoded at 100dp square. Otherwise the app's existing
            // header-image URL is loaded.
            if (avatarPath != null) {
                avatarView.setImageBitmap(BaseImageLoader.loadBitmapFromStream(this, true, avatarPath,
                        RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));

            } else {
                BaseImageLoader.setUrlDrawable(avatarView, mApp.getHeaderViewUrl(), R.drawable.bg_avatar_default);
            }

            vcodeView.setImageBitmap(BaseImageLoader.loadBitmapFromStream(this, true, vcodePath,
                    RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));

        }

        // These views are looked up on every layout, so each of the four layouts must define these
        // ids.
        positionText = (TextView) cardView.findViewById(R.id.position_name);
        nameText = (TextView) cardView.findViewById(R.id.name);
        phoneText = (TextView) cardView.findViewById(R.id.phone);
        sportText = (TextView) cardView.findViewById(R.id.sport_name);
        emailText = (TextView) cardView.findViewById(R.id.email_address);
        addressText = (TextView) cardView.findViewById(R.id.postal_address);
        cardPhotoView = (ImageView) cardView.findViewById(R.id.card_photo);
        cardLayout = (RelativeLayout) cardView.findViewById(R.id.card_layout);
        // Inflated with attachToRoot false and added here, so the card keeps the container's
        // layout params.
        cardContainer.addView(cardView);

        positionText.setText(positionName);
        nameText.setText(personName);
        phoneText.setText(phoneNumber);
        sportText.setText(sportName);
        emailText.setText(emailAddress);
        addressText.setText(postalAddress);
        // The organization layout (position 2) shows no WeChat number, so the field is only looked
        // up and set on the other layouts.
        if (entryPosition != 2) {
            weixinText = (TextView) cardView.findViewById(R.id.weixin_number);
            weixinText.setText(weixinNumber);
        }

    }

    @Override
    public void treatClickEvent(int viewId) {
        super.treatClickEvent(viewId);
        switch (viewId) {
            case R.id.btn_left:
                finish();
                RopUtils.showOutAnim(this);
                break;
            case R.id.btn_next:
                // The share button stays disabled until onSuccess re-enables it, which blocks
                // repeat requests while one is running.
                shareButton.setEnabled(false);
                requestCoachCard();
                break;
            default:
                break;
        }
    }

    /**
     * 获取名片
     */
    private void requestCoachCard() {
        // Puts the card fields, the coach session and a fixed jpg image extension into the shared
        // request map before sending method 10152.
        this.mParams.put("coachId", mApp.getCoachId());
        this.mParams.put("sessionId", mApp.getSession());
        this.mParams.put("v", "2.1.4");
        this.mParams.put("name", personName);
        this.mParams.put("phoneNumber", phoneNumber);
        this.mParams.put("weixinNumber", weixinNumber);
        this.mParams.put("email", emailAddress);
        this.mParams.put("address", postalAddress);
        this.mParams.put("sportName", sportName);
        this.mParams.put("position", positionName);
        this.mParams.put("credit", credit);
        this.mParams.put("organizationName", orgName);
        this.mParams.put("organizationId", orgId);
        this.mParams.put("coachCardImageExtName", "jpg");
        // The method id 10152 is matched in onSuccess, where the returned key and upload token are
        // used.
        sendRequest(10152, this.mParams, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share screen's OK result is handled. It closes this screen with OK so the edit
        // screen closes too.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SHARE: {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(Object result, int requestMethod) {
        super.onSuccess(result, requestMethod);
        // The button is re-enabled before the failure check, so the user can retry after a failed
        // request.
        shareButton.setEnabled(true);
        if (isFail(result))
            return;
        switch (requestMethod) {
            // coach card request
            case 10152: {
                CoachCardEntity entity = (CoachCardEntity) result;
                // Enables and builds the drawing cache before reading it, then copies it into a
                // new bitmap before turning the cache off.
                cardLayout.setDrawingCacheEnabled(true);
                cardLayout.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(cardLayout.getDrawingCache());
                cardLayout.setDrawingCacheEnabled(false);
                // The server's key names both the cache file and the upload item, so the saved
                // file and the uploaded object share one name.
                cardImagePath = DataMgr.getCahePath() + File.separator + entity.key;
                RopUtils.saveBitmap(cardImagePath, bitmap, Bitmap.CompressFormat.JPEG);

                // Sends a media-scan broadcast for the saved path.
                RopUtils.sendScanBroadcast(this, cardImagePath);

                ArrayList<UploadItem> list = new ArrayList<UploadItem>();
                UploadItem item = new UploadItem(entity.key, cardImagePath, false);
                list.add(item);
                // Starts the upload with the returned token and then shows the loading panel.
                // onUploadComplete or onUploadFailed hides the panel again.
                UploadManager.upload(this, list, entity.uptoken, false);
                showLoading();
                break;
            }
            default:
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            RopUtils.showOutAnim(this);

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * After a successful upload the panel is hidden and the share screen gets the saved image
     * path, the card position and a fixed type of 1.
     */
    @Override
    public void onUploadComplete() {
        hideSharePanel();
        Intent intent = new Intent(this, VcardShareActivity.class);
        intent.putExtra("position", entryPosition);
        intent.putExtra("pic_path", cardImagePath);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_CODE_SHARE);
    }

    @Override
    public void onUploadFailed() {
        hideSharePanel();
    }

    /** 分享面板收起动画结束 */
    static class HideAnimationListener2 implements AnimationListener {
        /**
         * Holds the activity so the end of the fade-out can set its share panel to GONE.
         */
        private final VcardPreviewActivity activity;

        HideAnimationListener2(VcardPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.sharePanel.setVisibility(View.GONE);
        }
    }
}
