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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.ImageLoader;
import com.pridatra.util.Logger;
import com.pridatra.util.Preferences;
import com.garremex.checkin.R;
import com.garremex.checkin.common.BitmapUtils;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.common.StorageUtils;
import com.garremex.db.Org2;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * 名片信息编辑页
 */
public class VcardInfoEditActivity extends XBaseActivity implements DialogCallback {

    private int pickTarget;
    private BaseDialog pickerDialog;
    private int cardType;
    private int entryPosition;
    private File cameraFile;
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


    private final int ITEM_TYPE_ONE = 1;
    private final int ITEM_TYPE_TWO = 2;
    private final int ITEM_TYPE_THREE = 3;
    private final int REQUEST_CODE_PREVIEW = 1001;

    private final int PICK_AVATAR = 1;
    private final int PICK_VCODE = 2;
    ArrayList<Org2> orgList;
    EditText orgNameInput;
    private ListView orgListView;
    OrganizationAdapter orgAdapter;
    int selectedOrgIndex = 0;
    private RelativeLayout orgRow;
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
        addClickListener(R.id.btn_back);
        addClickListener(R.id.btn_next);
        addClickListener(R.id.avatar_row);
        addClickListener(R.id.vcode_view);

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

        entryPosition = getIntent().getIntExtra("position", 1);
        setupByType();

        nameInput.setText(Preferences.getString("vcard_name", ""));
        phoneInput.setText(Preferences.getString("vcard_phone", ""));
        emailInput.setText(Preferences.getString("vcard_email", ""));
        weixinInput.setText(Preferences.getString("vcard_weixin_name", ""));
        addressInput.setText(Preferences.getString("vcard_address", ""));
        sportInput.setText(Preferences.getString("vcard_sport_name", ""));
        positionInput.setText(Preferences.getString("vcard_position", ""));
    }

    private void setupByType() {
        if (entryPosition == 0) {
            cardType = ITEM_TYPE_ONE;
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

            orgList = (ArrayList) DefaultValues.getInstance().getOrganizations(UserSession.getCoachId());
            if (orgList != null && orgList.size() > 0) {
                orgListView.setVisibility(View.VISIBLE);
                orgNameInput.setText(orgList.get(selectedOrgIndex).getName());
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

            honorInput.setText(Preferences.getString("vcard_honor", ""));
            ImageLoader.display(avatarView, UserSession.getAvatar(), R.drawable.bg_avatar_default);
            addressInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            addressInput.setHint("最多可输入30个字符");

        }
        nameInput.requestFocus();
    }

    /**
     * 输入验证
     */
    private boolean validateInput() {
        if (nameInput.getText().toString().trim().length() == 0 || phoneInput.getText().toString().trim().length() == 0
                || weixinInput.getText().toString().trim().length() == 0 || emailInput.getText().toString().trim().length() == 0
                || addressInput.getText().toString().trim().length() == 0 || sportInput.getText().toString().trim().length() == 0
                || positionInput.getText().toString().trim().length() == 0) {
            showToast("信息填写不完整");
        } else if (CommonUtils.containsChinese(weixinInput.getText().toString().trim()) == true) {
            showToast("微信号不能输入中文");
        } else if (CommonUtils.isEmail(emailInput.getText().toString().trim()) == false) {
            showToast("邮箱格式不正确");
        } else {
            if (cardType == ITEM_TYPE_TWO) {
                if (orgNameInput.getText().toString().trim().length() == 0) {
                    showToast("信息填写不完整");
                } else {
                    return true;
                }
            } else if (cardType == ITEM_TYPE_THREE) {
                if (honorInput.getText().toString().trim().length() == 0) {
                    showToast("信息填写不完整");
                } else if (avatarPath == null && (UserSession.getAvatar() == null || UserSession.getAvatar().trim().length() == 0)) {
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
        return false;

    }

    @Override
    public void onViewClick(int viewId) {
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.btn_back:
                finish();
                CommonUtils.playExitAnimation(this);
                break;

            case R.id.btn_next:
                if (validateInput() == true) {


                    Preferences.putString("vcard_name", nameInput.getText().toString());
                    Preferences.putString("vcard_phone", phoneInput.getText().toString());
                    Preferences.putString("vcard_email", emailInput.getText().toString());
                    Preferences.putString("vcard_address", addressInput.getText().toString());
                    Preferences.putString("vcard_weixin_name", weixinInput.getText().toString());
                    Preferences.putString("vcard_sport_name", sportInput.getText().toString());
                    Preferences.putString("vcard_position", positionInput.getText().toString());
                    Preferences.putString("vcard_honor", honorInput.getText().toString());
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
                    intent.putExtra("organizationId", "");
                    intent.putExtra("type", cardType);
                    intent.putExtra("position", entryPosition);
                    intent.putExtra("avatar_path", avatarPath);
                    intent.putExtra("vcode_path", vcodePath);
                    if (orgAdapter != null) {
                        intent.putExtra("org_logo_img", orgAdapter.dataList.get(selectedOrgIndex).getLogo());

                    }


                    startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                }
                break;

            case R.id.avatar_row:
                hideSoftInput(nameInput);
                pickTarget = PICK_AVATAR;
                pickerDialog = new BaseDialog(this, 101, R.style.ios_dialog, 0, this, true);
                pickerDialog.show();
                break;
            case R.id.vcode_view:
                hideSoftInput(nameInput);
                pickTarget = PICK_VCODE;
                pickerDialog = new BaseDialog(this, 101, R.style.ios_dialog, 0, this, true);
                pickerDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult...");
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // photo picked with data
            case 3021: {

                Uri photoUri = data.getData();
                Logger.debug("PHOTO_PICKED_WITH_DATA...photoUri==>" + photoUri);

                if (photoUri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Uri uri = data.getData();
                    CursorLoader loader = new CursorLoader(this, uri, filePathColumn, null, null, null);
                    Cursor cursor = loader.loadInBackground();
                    if (pickTarget == PICK_AVATAR) {
                        if (cursor == null) {
                            avatarPath = photoUri.getPath();

                        } else {
                            cursor.moveToFirst();
                            avatarPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        }
                        avatarView.setImageBitmap(ImageLoader.decodeBitmap(this, true, avatarPath,
                                CommonUtils.dip2px(getApplicationContext(), 100), CommonUtils.dip2px(getApplicationContext(), 100)));
                    } else {
                        if (cursor == null) {
                            vcodePath = photoUri.getPath();

                        } else {
                            cursor.moveToFirst();
                            vcodePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        }
                        vcodeView.setImageBitmap(ImageLoader.decodeBitmap(this, true, vcodePath,
                                CommonUtils.dip2px(getApplicationContext(), 100), CommonUtils.dip2px(getApplicationContext(), 100)));
                    }
                } else {
                    Bitmap bitmap = null;
                    if (photoUri == null) {
                        Bundle cexras = data.getExtras();
                        if (cexras != null) {
                            bitmap = (Bitmap) cexras.get("data");
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        }

                    }
                    CommonUtils.saveBitmap(cameraFile.getAbsolutePath(), bitmap, Bitmap.CompressFormat.JPEG);
                    if (pickTarget == PICK_AVATAR) {
                        avatarPath = cameraFile.getAbsolutePath();
                        avatarView.setImageBitmap(ImageLoader.decodeBitmap(this, true, avatarPath,
                                CommonUtils.dip2px(getApplicationContext(), 100), CommonUtils.dip2px(getApplicationContext(), 100)));
                    } else {
                        vcodePath = cameraFile.getAbsolutePath();
                        vcodeView.setImageBitmap(ImageLoader.decodeBitmap(this, true, vcodePath,
                                CommonUtils.dip2px(getApplicationContext(), 100), CommonUtils.dip2px(getApplicationContext(), 100)));
                    }
                }
                break;


            }


            // camera with data
            case 3023: {
                if (data != null) {

                    Uri photoUri = data.getData();
                    String path = StorageUtils.getImageDir() + File.separator + CommonUtils.createPhotoFileName();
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
                    }
                    Logger.debug("CAMERA_WITH_DATA..." + path);
                    cameraFile = new File(path);


                }
                CommonUtils.cropPhoto(this, cameraFile);
                break;
            }
            case REQUEST_CODE_PREVIEW: {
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            CommonUtils.playExitAnimation(this);

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDialogButtonClick(int type, int button) {
        switch (type) {
            case 101:
                switch (button) {
                    case R.id.btn_cancel:
                        pickerDialog.dismiss();
                        break;
                    case R.id.btn_sheet_goto_camera:
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            cameraFile = CommonUtils.startCamera(this);
                        } else {
                            showToast("sd卡不可用..");
                        }
                        pickerDialog.dismiss();
                        break;
                    case R.id.btn_sheet_goto_photos:
                        CommonUtils.pickPhoto(this);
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
}
