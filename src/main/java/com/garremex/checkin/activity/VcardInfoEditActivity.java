/*
 * Lets a coach fill in business-card details, choose pictures where the card style needs them, and
 * move on to a preview screen. The integer "position" extra picks one of three card types, which
 * decide the input length limits, which rows are visible and what validateInput requires. Text
 * fields start with values from SharedPreferences, and the next button writes them back before
 * opening VcardPreviewActivity. Avatar and QR-code pictures come from a two-item dialog. Camera
 * shots (request 3023) are sent to a crop intent, and gallery picks come straight back, so both
 * end in the 3021 branch. A successful preview result finishes this screen as well.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.common.BitmapUtils;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.DataManager;
import com.garremex.checkin.common.DataMgr;
import com.garremex.db.Org2;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;
import com.garremex.view.wheel.widget.DialogCallbackAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * 名片信息编辑页
 */
public class VcardInfoEditActivity extends XBaseActivity implements DialogCallback {

    /**
     * Holds PICK_AVATAR or PICK_VCODE. It is set when the avatar row or QR-code image is tapped,
     * and the 3021 branch reads it to choose which path field and image view get the picture.
     */
    private int pickTarget;
    private BaseDialog pickerDialog;
    /**
     * Card type derived from entryPosition in setupByType: positions 0 and 1 give ITEM_TYPE_ONE, 2
     * gives ITEM_TYPE_TWO, anything else gives ITEM_TYPE_THREE.
     */
    private int cardType;
    private int entryPosition;
    /**
     * Shared by the camera launch, the 3023 branch (which may point it at a cache copy) and the
     * 3021 branch (which saves the returned bitmap into it), so those steps must run in that
     * order.
     */
    private File cameraFile;
    /**
     * These stay null until a picture is picked. validateInput needs vcodePath for type three, and
     * both are passed to the preview as extras.
     */
    private String avatarPath;
    private String vcodePath;

    private ImageView avatarView;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText weixinInput;
    private EditText emailInput;
    private EditText addressInput;
    private EditText sportInput;
    private EditText positionInput;
    private TextView hintText;
    private EditText honorInput;

    private RelativeLayout avatarRow;
    private RelativeLayout vcodeRow;
    private RelativeLayout honorRow;
    private ImageView vcodeView;


    /**
     * Card type codes. They are compared in validateInput and sent to the preview as the "type"
     * extra.
     */
    private final int ITEM_TYPE_ONE = 1;
    private final int ITEM_TYPE_TWO = 2;
    private final int ITEM_TYPE_THREE = 3;
    /**
     * Request code for the preview screen. An OK result from it also finishes this activity.
     */
    private final int REQUEST_CODE_PREVIEW = 1001;

    private final int PICK_AVATAR = 1;
    private final int PICK_VCODE = 2;
    ArrayList<Org2> orgList;
    EditText orgNameInput;
    private ListView orgListView;
    OrganizationAdapter orgAdapter;
    /**
     * Index into orgList of the chosen organization. It starts at 0, so the first organization is
     * used until the user taps another.
     */
    int selectedOrgIndex = 0;
    private RelativeLayout orgRow;
    /**
     * Path of the picture handed back after a camera shot. The 3023 branch only uses it to make a
     * cache copy.
     */
    private String orgLogoPath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vcard_edit);
        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        setOnClickListener(R.id.btn_back);
        setOnClickListener(R.id.btn_next);
        setOnClickListener(R.id.avatar_row);
        setOnClickListener(R.id.vcode_view);

        avatarView = (ImageView) findViewById(R.id.avatar);
        nameInput = (EditText) findViewById(R.id.tv_name);
        phoneInput = (EditText) findViewById(R.id.tv_phone);
        weixinInput = (EditText) findViewById(R.id.tv_weixin);
        emailInput = (EditText) findViewById(R.id.tv_email);
        addressInput = (EditText) findViewById(R.id.tv_address);
        sportInput = (EditText) findViewById(R.id.tv_sportName);
        positionInput = (EditText) findViewById(R.id.tv_position);
        hintText = (TextView) findViewById(R.id.tv_hint);
        orgNameInput = (EditText) findViewById(R.id.tv_orgName);
        honorInput = (EditText) findViewById(R.id.tv_honor);


        vcodeView = (ImageView) findViewById(R.id.vcode_view);
        avatarRow = (RelativeLayout) findViewById(R.id.avatar_row);
        vcodeRow = (RelativeLayout) findViewById(R.id.vcode_row);
        orgRow = (RelativeLayout) findViewById(R.id.org_row);

        orgListView = (ListView) findViewById(R.id.org_list_view);

        honorRow = (RelativeLayout) findViewById(R.id.honor_row);

        // With no "position" extra the screen falls back to 1, which is a type-one card with a
        // 25-character address limit.
        entryPosition = getIntent().getIntExtra("position", 1);
        setupByType();

        // Runs after setupByType, so these saved values fill the fields under the length filters
        // just set.
        nameInput.setText(SharedPreferencesMgr.getString("vcard_name", ""));
        phoneInput.setText(SharedPreferencesMgr.getString("vcard_phone", ""));
        emailInput.setText(SharedPreferencesMgr.getString("vcard_email", ""));
        weixinInput.setText(SharedPreferencesMgr.getString("vcard_weixin_name", ""));
        addressInput.setText(SharedPreferencesMgr.getString("vcard_address", ""));
        sportInput.setText(SharedPreferencesMgr.getString("vcard_sport_name", ""));
        positionInput.setText(SharedPreferencesMgr.getString("vcard_position", ""));
    }

    /**
     * Maps entryPosition to a card type and adjusts the layout. Positions 0 and 1 differ only in
     * the address limit (30 against 25). Position 2 shows the organization picker. Any other value
     * shows the avatar, QR-code and honor rows.
     */
    private void setupByType() {
        if (entryPosition == 0) {
            cardType = ITEM_TYPE_ONE;
            // setFilters replaces the whole filter array, so only this length filter applies. For
            // example, a 10-character paste keeps its first 8 characters.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            addressInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            nameInput.setHint("最多可输入8个字符");
            addressInput.setHint("最多可输入30个字符");

        } else if (entryPosition == 1) {
            cardType = ITEM_TYPE_ONE;
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            addressInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            nameInput.setHint("最多可输入8个字符");
            addressInput.setHint("最多可输入25个字符");
        } else if (entryPosition == 2) {
            cardType = ITEM_TYPE_TWO;
            orgRow.setVisibility(View.VISIBLE);

            // Loads the organizations stored for the current coach. The list and its adapter are
            // set up only when it is non-empty, so orgAdapter stays null otherwise and the next
            // button then sends no logo extra.
            orgList = new ArrayList<Org2>(DataManager.getInstance(this).getItemDao().listByCoachId(mApp.getCoachId()));
            if (orgList != null && orgList.size() > 0) {
                orgListView.setVisibility(View.VISIBLE);
                // Pre-fills the organization name with the entry at selectedOrgIndex, which is 0
                // here.
                orgNameInput.setText(orgList.get(selectedOrgIndex).getOrgName());
                orgAdapter = new OrganizationAdapter(this, this);
                orgAdapter.setData(orgList);
                orgListView.setAdapter(orgAdapter);
                orgListView.setOnItemClickListener(new OrganizationItemClickListener(this));
            }

            addressInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            addressInput.setHint("最多可输入30个字符");
        } else {
            cardType = ITEM_TYPE_THREE;
            avatarRow.setVisibility(View.VISIBLE);
            vcodeRow.setVisibility(View.VISIBLE);
            honorRow.setVisibility(View.VISIBLE);

            // Only type three restores the saved honor text and shows the current header-image URL
            // as the avatar, with a default drawable as placeholder.
            honorInput.setText(SharedPreferencesMgr.getString("vcard_honor", ""));
            BaseImageLoader.setUrlDrawable(avatarView, mApp.getHeaderViewUrl(), R.drawable.bg_avatar_default);
            addressInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            addressInput.setHint("最多可输入30个字符");

        }
        nameInput.requestFocus();
    }

    /**
     * 输入验证
     */
    private boolean validateInput() {
        // Checks run in a fixed order and show a toast on the first failure. First the seven
        // common fields must be non-blank after trim, then WeChat must have no Chinese characters,
        // then the email must match RopUtils.isEmail. Only then are the type-specific checks made.
        if (nameInput.getText().toString().trim().length() == 0 || phoneInput.getText().toString().trim().length() == 0
                || weixinInput.getText().toString().trim().length() == 0 || emailInput.getText().toString().trim().length() == 0
                || addressInput.getText().toString().trim().length() == 0 || sportInput.getText().toString().trim().length() == 0
                || positionInput.getText().toString().trim().length() == 0) {
            showToast("信息填写不完整");
        } else if (RopUtils.containsChinese(weixinInput.getText().toString().trim()) == true) {
            showToast("微信号不能输入中文");
        } else if (RopUtils.isEmail(emailInput.getText().toString().trim()) == false) {
            showToast("邮箱格式不正确");
        } else {
            // Type two also needs an organization name. Type three needs honor text, an avatar and
            // a QR-code picture. Type one needs nothing more.
            if (cardType == ITEM_TYPE_TWO) {
                if (orgNameInput.getText().toString().trim().length() == 0) {
                    showToast("信息填写不完整");
                } else {
                    return true;
                }
            } else if (cardType == ITEM_TYPE_THREE) {
                if (honorInput.getText().toString().trim().length() == 0) {
                    showToast("信息填写不完整");
                } else if (avatarPath == null && (mApp.getHeaderViewUrl() == null || mApp.getHeaderViewUrl().trim().length() == 0)) {
                    showToast("头像没上传");
                } else if (vcodePath == null) {
                    showToast("二维码没上传");
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        // Reached after any failed check, since every passing path returns true earlier.
        return false;

    }

    @Override
    public void treatClickEvent(int viewId) {
        super.treatClickEvent(viewId);
        switch (viewId) {
            case R.id.btn_back:
                finish();
                RopUtils.showOutAnim(this);
                break;

            case R.id.btn_next:
                if (validateInput() == true) {


                    // The raw (untrimmed) text is saved for every card type, honor included, so
                    // the next visit pre-fills the same values.
                    SharedPreferencesMgr.setString("vcard_name", nameInput.getText().toString());
                    SharedPreferencesMgr.setString("vcard_phone", phoneInput.getText().toString());
                    SharedPreferencesMgr.setString("vcard_email", emailInput.getText().toString());
                    SharedPreferencesMgr.setString("vcard_address", addressInput.getText().toString());
                    SharedPreferencesMgr.setString("vcard_weixin_name", weixinInput.getText().toString());
                    SharedPreferencesMgr.setString("vcard_sport_name", sportInput.getText().toString());
                    SharedPreferencesMgr.setString("vcard_position", positionInput.getText().toString());
                    SharedPreferencesMgr.setString("vcard_honor", honorInput.getText().toString());
                    Intent intent = new Intent(this, VcardPreviewActivity.class);
                    intent.putExtra("name", nameInput.getText().toString());
                    intent.putExtra("phoneNumber", phoneInput.getText().toString());
                    intent.putExtra("weixinNumber", weixinInput.getText().toString());
                    intent.putExtra("email", emailInput.getText().toString());
                    intent.putExtra("address", addressInput.getText().toString());
                    intent.putExtra("sportName", sportInput.getText().toString());
                    intent.putExtra("positionStr", positionInput.getText().toString());
                    intent.putExtra("credit", honorInput.getText().toString());
                    intent.putExtra("organizationName", orgNameInput.getText().toString());
                    // The organization id is always sent as an empty string. Only the name
                    // identifies the organization.
                    intent.putExtra("organizationId", "");
                    intent.putExtra("type", cardType);
                    intent.putExtra("position", entryPosition);
                    intent.putExtra("avatar_path", avatarPath);
                    intent.putExtra("vcode_path", vcodePath);
                    if (orgAdapter != null) {
                        // The logo comes from the adapter entry at selectedOrgIndex, which the
                        // list click listener keeps in step with the name field.
                        intent.putExtra("org_logo_img", orgAdapter.mListData.get(selectedOrgIndex).getLogoImage());

                    }


                    // Started for a result so a successful share can close this screen too,
                    // through onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                }
                break;

            case R.id.avatar_row:
                hideKeyboard(nameInput);
                // Records what the picture is for before the dialog opens, because the dialog and
                // result callbacks do not carry it.
                pickTarget = PICK_AVATAR;
                // Dialog id 101 matches the only case onDialogButtonClick handles, and this
                // activity is passed as the DialogCallback.
                pickerDialog = new BaseDialog(this, 101, R.array.pop_content_taskphoto, 0, this, true);
                pickerDialog.show();
                break;
            case R.id.vcode_view:
                hideKeyboard(nameInput);
                pickTarget = PICK_VCODE;
                pickerDialog = new BaseDialog(this, 101, R.array.pop_content_taskphoto, 0, this, true);
                pickerDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ILog.d("onActivityResult...");
        // A cancelled or failed result is passed to the superclass and nothing here changes.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // photo picked with data
            case 3021: {

                // Gallery picks arrive as a content Uri. Crop results from the camera flow may
                // instead arrive with no Uri and a bitmap in the extras.
                Uri photoUri = data.getData();
                ILog.d("PHOTO_PICKED_WITH_DATA...photoUri==>" + photoUri);

                if (photoUri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Uri uri = data.getData();
                    CursorLoader loader = new CursorLoader(this, uri, filePathColumn, null, null, null);
                    // loadInBackground runs the query on the calling thread. If there is no
                    // cursor, the Uri's own path is used as the file path.
                    Cursor cursor = loader.loadInBackground();
                    if (pickTarget == PICK_AVATAR) {
                        if (cursor == null) {
                            avatarPath = photoUri.getPath();

                        } else {
                            // Reads the DATA column of the first row as the file path of the
                            // picked image.
                            cursor.moveToFirst();
                            avatarPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        }
                        // Decodes the file into a preview sized 100dp by 100dp, converted to
                        // pixels for this screen.
                        avatarView.setImageBitmap(BaseImageLoader.loadBitmapFromStream(this, true, avatarPath,
                                RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));
                    } else {
                        if (cursor == null) {
                            vcodePath = photoUri.getPath();

                        } else {
                            cursor.moveToFirst();
                            vcodePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        }
                        vcodeView.setImageBitmap(BaseImageLoader.loadBitmapFromStream(this, true, vcodePath,
                                RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));
                    }
                } else {
                    // Handles a result with no Uri. The bitmap is taken from the "data" extra, and
                    // the branch stops if that extra holds no bitmap.
                    Bitmap bitmap = null;
                    if (photoUri == null) {
                        Bundle cexras = data.getExtras();
                        if (cexras != null) {
                            bitmap = (Bitmap) cexras.get("data");
                            if (bitmap == null) {
                                break;
                            }
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        }

                    }
                    // Writes the bitmap over cameraFile, so the picked path is always that file's
                    // absolute path in this branch.
                    RopUtils.saveBitmap(cameraFile.getAbsolutePath(), bitmap, Bitmap.CompressFormat.JPEG);
                    if (pickTarget == PICK_AVATAR) {
                        avatarPath = cameraFile.getAbsolutePath();
                        avatarView.setImageBitmap(BaseImageLoader.loadBitmapFromStream(this, true, avatarPath,
                                RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));
                    } else {
                        vcodePath = cameraFile.getAbsolutePath();
                        vcodeView.setImageBitmap(BaseImageLoader.loadBitmapFromStream(this, true, vcodePath,
                                RopUtils.convertDipOrPx(getApplicationContext(), 100), RopUtils.convertDipOrPx(getApplicationContext(), 100)));
                    }
                }
                break;


            }


            // camera with data
            case 3023: {
                // The camera result may carry a Uri. If it does, the picture at that Uri is
                // decoded and re-saved as a JPEG under a new cache name, and cameraFile points at
                // that copy. Otherwise cameraFile stays the file given to the camera intent.
                if (data != null) {

                    Uri photoUri = data.getData();
                    String path = DataMgr.getCahePath() + File.separator + RopUtils.getPhotoFileName();
                    if (photoUri != null) {

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Uri uri = data.getData();
                        CursorLoader loader = new CursorLoader(this, uri, filePathColumn, null, null, null);
                        Cursor cursor = loader.loadInBackground();

                        if (cursor == null) {
                            orgLogoPath = photoUri.getPath();

                        } else {
                            cursor.moveToFirst();
                            orgLogoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        }
                        Bitmap bm = BitmapFactory.decodeFile(orgLogoPath);
                        BitmapUtils.compressToFile(bm, path, 100, Bitmap.CompressFormat.JPEG);
                        cameraFile = new File(path);
                    }
                    ILog.d("CAMERA_WITH_DATA..." + path);


                }
                // The picture, in cameraFile, is sent to a crop intent whose result comes back as
                // request 3021. So camera shots reach the same branch as gallery picks, and
                // pickTarget still decides where the result goes.
                startActivityForResult(RopUtils.getCropImageIntent(Uri.fromFile(cameraFile)), 3021);
                break;
            }
            case REQUEST_CODE_PREVIEW: {
                // The preview only returns OK after a successful share, so this screen closes too
                // and passes OK to its own caller.
                setResult(RESULT_OK);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the exit animation and then still passes the key to the superclass.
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

    /** 选照片对话框：第一项拍照，第二项从相册选 */
    @Override
    public void onCallback(DialogCallbackAction action, int index) {
        // Turns the dialog callback into button ids: cancel closes the dialog, item 0 opens the
        // camera and any other index opens the gallery.
        if (action == DialogCallbackAction.DialogCallbackActionCancle) {
            onDialogButtonClick(101, R.id.btn_cancel);
        } else {
            onDialogButtonClick(101, index == 0 ? R.id.btn_sheet_goto_camera : R.id.btn_sheet_goto_photos);
        }
    }

    /**
     * Only dialog type 101 is handled. Every branch here that starts a picker also dismisses the
     * dialog.
     */
    public void onDialogButtonClick(int type, int button) {
        switch (type) {
            case 101:
                switch (button) {
                    case R.id.btn_cancel:
                        pickerDialog.dismiss();
                        break;
                    case R.id.btn_sheet_goto_camera:
                        // The camera needs mounted external storage, because it writes into a new
                        // file in the cache directory. If storage is not mounted, a toast is shown
                        // and no picker starts.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            cameraFile = new File(DataMgr.getCahePath(), RopUtils.getPhotoFileName());
                            startActivityForResult(RopUtils.getTakePickIntent(cameraFile), 3023);
                        } else {
                            showToast("sd卡不可用..");
                        }
                        pickerDialog.dismiss();
                        break;
                    case R.id.btn_sheet_goto_photos:
                        // Opens the system picker on external images. The result is handled as
                        // request 3021 with no crop step.
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3021);
                        pickerDialog.dismiss();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /** 机构列表：机构名 */
    static class OrganizationAdapter extends BaseListAdapter<Org2> {

        /**
         * Builds the adapter on the second argument, which serves as its context.
         */
        OrganizationAdapter(VcardInfoEditActivity activity, VcardInfoEditActivity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a plain TextView showing the organization name, and a recycled view is
            // reused as that TextView.
            TextView orgText = convertView == null ? new TextView(mContext) : (TextView) convertView;
            orgText.setText(getItem(position).getOrgName());
            return orgText;
        }
    }

    /** 选中机构：填入机构名 */
    static class OrganizationItemClickListener implements AdapterView.OnItemClickListener {
        private final VcardInfoEditActivity activity;

        OrganizationItemClickListener(VcardInfoEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the tapped index so the next button sends the matching organization's logo,
            // then copies that organization's name into the editable name field.
            activity.selectedOrgIndex = position;
            activity.orgNameInput.setText(activity.orgList.get(position).getOrgName());
        }
    }
}
