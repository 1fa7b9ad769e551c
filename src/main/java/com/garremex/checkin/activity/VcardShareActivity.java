/*
 * Shows a card image passed in by local path or by URL, with header buttons set by the "type"
 * extra, and lets the user share it or delete the card. A URL image is first looked up in the
 * cache directory under its file name. If it is missing, it is downloaded, and onSuccess loads it
 * once the File arrives. While picPath still starts with "http", sharing only shows a wait toast.
 * Deleting asks for confirmation in a dialog, sends request 10154 with the card id, and on flag 0
 * closes the screen and removes the local image file.
 */
package com.garremex.checkin.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.net.http.FileResponseHandler;
import com.garremex.checkin.R;
import com.garremex.share.ShareContentType;
import com.garremex.share.SharePlatform;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.model.team.SimpleResp;

import java.io.File;

public class VcardShareActivity extends XBaseActivity {


    /**
     * Created anew on each tap of the delete button; clickListener dismisses it before acting on
     * either button.
     */
    Dialog dialog;
    private ImageView picView;

    private TextView tipText;

    private ImageView confirmView;

    private ImageView deleteButton;

    private ImageView backButton;

    private TextView linkText;

    private LayoutInflater inflater;
    private LinearLayout menuLayout;

    private int position;

    /**
     * Holds the intent's path or URL at first. It is replaced by the local absolute path once the
     * cached file exists or the download completes, so an "http" prefix here means the image is
     * not on disk yet.
     */
    private String picPath;

    /**
     * Selects the header layout in initView: typeDefault shows back and delete, typeSaved shows
     * only confirm with a saved notice, typeShared shows only back.
     */
    private int type;
    private final int typeDefault = 0;
    private final int typeSaved = 1;
    private final int typeShared = 2;
    private LinearLayout actionLayout;
    /**
     * Sent as coachCardId in the delete request; it defaults to 0 when the extra is missing.
     */
    private int coachCardId;

    public VcardShareActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_share);
        initView();
    }

    private void initView() {
        setOnClickListener(R.id.button_confirm);
        setOnClickListener(R.id.back_button);
        setOnClickListener(R.id.delete_button);
        setOnClickListener(R.id.share_qq);
        setOnClickListener(R.id.share_sina);
        setOnClickListener(R.id.share_wx);
        setOnClickListener(R.id.share_wx_circle);
        setOnClickListener(R.id.save_image);

        // A missing extra yields 0, which is typeDefault, so callers that pass nothing get the
        // back and delete buttons.
        type = getIntent().getIntExtra("type", 0);
        position = getIntent().getIntExtra("position", 0);
        picPath = getIntent().getStringExtra("pic_path");
        coachCardId = getIntent().getIntExtra("coachcard_id", 0);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);

        linkText = (TextView) findViewById(R.id.help_text);
        confirmView = (ImageView) findViewById(R.id.button_confirm);
        picView = (ImageView) findViewById(R.id.share_pic_image);
        deleteButton = (ImageView) findViewById(R.id.delete_button);
        backButton = (ImageView) findViewById(R.id.back_button);
        tipText = (TextView) findViewById(R.id.title_text);
        actionLayout.setVisibility(View.VISIBLE);
        // Any type other than 0, 1 or 2 falls through every branch and leaves these views as the
        // layout defines them.
        if (type == typeSaved) {
            linkText.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            tipText.setText("已保存至微名片列表");
        } else if (type == typeDefault) {
            linkText.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            tipText.setText("");
        } else if (type == typeShared) {
            linkText.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            tipText.setText("");
        }
        inflater = LayoutInflater.from(this);
        // The "pic_path" extra is required, because a null picPath would throw here.
        if (picPath.startsWith("http")) {
            File file = new File(getPicFilePath());
            if (!file.exists()) {
                // The early return skips the local load below. onSuccess's case 1200 receives the
                // downloaded File, updates picPath and loads it into picView.
                mBaseApp.mHttpClient.get(this, picPath, null, new FileResponseHandler(file,this,
                        1200));
                return;
            } else {
                // A cache hit turns picPath local at once, so sharing works without waiting for a
                // download.
                picPath = file.getAbsolutePath();
            }
        }
        BaseImageLoader.loadLoaclImage(this, picView, picPath,0);
    }

    private String getPicFilePath() {

        // Keeps only the text after the last separator, so a URL ending in /img/card.jpg maps to
        // card.jpg inside the cache directory.
        String name = picPath.substring(picPath.lastIndexOf(File.separator) + 1);

        return DataMgr.getCahePath() + File.separator + name;
    }

    /**
     * Runs only from the delete dialog's confirm button. onSuccess handles the reply under code
     * 10154, where flag 0 counts as the card being removed.
     */
    final void uploadCard() {
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("v", "2.1.4");
        mParams.put("coachCardId", coachCardId);
        sendRequest(10154, mParams, true);
    }

    public void shareTo(SharePlatform platform) {
        if (!picPath.startsWith("http")) {
            // Shares only the image file; the three null arguments leave the title, text and link
            // empty.
            share(null, null, null, picPath, ShareContentType.Image, platform);
        } else {
            showToast("请稍后");
        }
    }

    public void treatClickEvent(int viewId) {
        super.treatClickEvent(viewId);
        switch (viewId) {
            case R.id.back_button:
            case R.id.button_confirm:
                // Back and confirm share this exit: they broadcast a scan of the cache directory
                // through RopUtils, then return RESULT_OK with the out animation.
                RopUtils.sendScanBroadcast(this, DataMgr.getCahePath());
                setResult(RESULT_OK);
                finish();
                RopUtils.showOutAnim(this);
                break;
            case R.id.share_qq:
                shareTo(SharePlatform.QQ);
                break;
            case R.id.share_sina:
                shareTo(SharePlatform.Sina);
                break;
            case R.id.share_wx:

                shareTo(SharePlatform.WeChat);

                break;
            case R.id.share_wx_circle:
                shareTo(SharePlatform.Circle);
                break;
            case R.id.save_image:
                showToast("图片已保存");
                break;
            case R.id.delete_button:
                showDeleteDialog();
                break;
            default:

        }
    }

    private void showDeleteDialog() {
        dialog = new Dialog(this, R.style.custom_dialog_theme);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.header_dialog_delete_cancel, null);
        TextView contentText = (TextView) view.findViewById(R.id.content_text);
        contentText.setText("确认删除该名片吗？");
        view.findViewById(R.id.dialog_confirm_button).setOnClickListener(clickListener);
        view.findViewById(R.id.button_cancel).setOnClickListener(clickListener);


        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);


        dialog.show();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_confirm_button:
                    dialog.dismiss();
                    uploadCard();
                    break;

                case R.id.button_cancel:
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onSuccess(Object responseObject, int requestCode) {
        super.onSuccess(responseObject, requestCode);
        if (!isFail(responseObject)) {
            switch (requestCode) {
                case 10154:
                    SimpleResp saveVCard = (SimpleResp) responseObject;
                    // Any non-zero flag keeps the screen open and shows the server's msg text.
                    if (saveVCard.flag == 0) {
                        showToast("删除成功");
                        setResult(RESULT_OK);
                        finish();
                        RopUtils.showOutAnim(this);
                        // The local file is removed after finish() is requested, and the path used
                        // is whatever picPath holds at that moment.
                        RopUtils.DeleteFile(new File(picPath));
                    } else {
                        showToast(saveVCard.msg);
                    }
                    break;
                case 1200:
                    // The download can finish after the user has left, so a finishing activity
                    // skips loading the image into picView.
                    if(!isFinishing()){
                        File file = (File) responseObject;
                        if(file.exists()){
                            picPath = file.getAbsolutePath();
                            BaseImageLoader.loadLoaclImage(this, picView, picPath, 0);
                        }
                    }break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns RESULT_OK with the out animation before the base class handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            RopUtils.showOutAnim(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
