package com.garremex.checkin.activity.diary;

import com.garremex.checkin.model.campaign.OrgDetail;

import java.util.ArrayList;

/**
 * 俱乐部信息编辑列表
 */
class OrgDetailAdapter extends DetailListAdapter<OrgDetail> {
    private final OrgEditActivity host;

    OrgDetailAdapter(OrgEditActivity host, android.content.Context context) {
        super(host, host.itemWidth);
        this.host = host;
    }

    @Override
    OrgDetail newDetail() {
        return new OrgDetail();
    }

    @Override
    String getContent(OrgDetail detail) {
        return detail.content;
    }

    @Override
    void putContent(OrgDetail detail, String content) {
        detail.content = content;
    }

    @Override
    String getField(OrgDetail detail, int field) {
        switch (field) {
            case 0:
                return detail.imageExtFileName;
            case 1:
                return detail.addImageExtFileName;
            case 2:
                return detail.mergeImageFileName;
            default:
                return detail.deleteFileNames;
        }
    }

    @Override
    void putField(OrgDetail detail, int field, String value) {
        switch (field) {
            case 0:
                detail.imageExtFileName = value;
                break;
            case 1:
                detail.addImageExtFileName = value;
                break;
            case 2:
                detail.mergeImageFileName = value;
                break;
            default:
                detail.deleteFileNames = value;
                break;
        }
    }

    @Override
    void openEditor(int position, String content) {
        host.editLessonContent(position, content);
    }

    @Override
    void pickPhotos(int position, int pickedCount) {
        host.showPhotoPickDialog(position, pickedCount);
    }

    @Override
    void previewPhotos(ArrayList<String> images, int position, int index) {
        host.openPhotoPreview(images, position, index);
    }
}
