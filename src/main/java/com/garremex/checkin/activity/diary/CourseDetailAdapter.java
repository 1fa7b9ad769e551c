package com.garremex.checkin.activity.diary;

import com.garremex.checkin.model.campaign.CourseDetail;

import java.util.ArrayList;

/**
 * 课程详情编辑列表
 */
class CourseDetailAdapter extends DetailListAdapter<CourseDetail> {
    private final LessonEditActivity host;

    CourseDetailAdapter(LessonEditActivity host, android.content.Context context) {
        super(host, host.thumbSize);
        this.host = host;
    }

    @Override
    CourseDetail newDetail() {
        return new CourseDetail();
    }

    @Override
    String getContent(CourseDetail detail) {
        return detail.content;
    }

    @Override
    void putContent(CourseDetail detail, String content) {
        detail.content = content;
    }

    @Override
    String getField(CourseDetail detail, int field) {
        switch (field) {
            case 0:
                return detail.imageExtFileName;
            case 1:
                return detail.addImageExtFileName;
            case 2:
                return detail.mergeImageFileNames;
            default:
                return detail.deleteFileNames;
        }
    }

    @Override
    void putField(CourseDetail detail, int field, String value) {
        switch (field) {
            case 0:
                detail.imageExtFileName = value;
                break;
            case 1:
                detail.addImageExtFileName = value;
                break;
            case 2:
                detail.mergeImageFileNames = value;
                break;
            default:
                detail.deleteFileNames = value;
                break;
        }
    }

    @Override
    void openEditor(int position, String content) {
        host.openContentEditor(position, content);
    }

    @Override
    void pickPhotos(int position, int pickedCount) {
        host.showPickDialog(position, pickedCount);
    }

    @Override
    void previewPhotos(ArrayList<String> images, int position, int index) {
        host.openPhotoViewer(images, position, index);
    }
}
