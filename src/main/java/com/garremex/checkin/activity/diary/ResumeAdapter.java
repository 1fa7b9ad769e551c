package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;


import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.common.CommonConfig;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import com.garremex.checkin.model.campaign.Area;
import com.garremex.checkin.model.jd.Resume;
import com.garremex.checkin.view.BankTagPickDialog;
import com.garremex.checkin.view.CircleImageView;
import com.garremex.checkin.view.LocationPickDialog;
import com.garremex.checkin.view.YMDTimePickDialog;
import com.garremex.db.Project;
import com.garremex.view.wheel.widget.BaseDialog;

import java.util.Date;

/**
 * 简历表单：头像、基本信息、求职意向、项目、自我介绍和最多5段工作经历
 */
class ResumeAdapter extends FormAdapter {
    private static final int MAX_WORK = 5;
    private final MyResumeActivity activity;

    ResumeAdapter(MyResumeActivity activity) {
        super(activity.getLayoutInflater());
        this.activity = activity;
    }

    @Override
    void buildRows() {
        rows.add(new Row("头像") {
            @Override
            boolean bindImage(ImageView image) {
                activity.avatarView = (CircleImageView) image;
                if (activity.avatarPath != null) {
                    BaseImageLoader.loadLoaclImage(activity, image, activity.avatarPath, R.drawable.default_avatar);
                } else if (activity.request.avatarUrlExt != null) {
                    BaseImageLoader.setUrlDrawable(image, activity.request.avatarUrlExt, R.drawable.default_avatar);
                } else {
                    image.setImageResource(R.drawable.default_avatar);
                }
                return true;
            }

            @Override
            void onClick() {
                activity.dialog = new BaseDialog(activity, 101, R.array.simpledialog, 0, activity, false);
                activity.dialog.show();
            }
        });
        rows.add(new EditRow("姓名") {
            @Override
            String text() {
                return activity.request.name;
            }

            @Override
            void onTextChanged(String text) {
                activity.request.name = text.trim();
            }
        });
        rows.add(new Row("性别") {
            @Override
            String text() {
                return activity.request.gender < 0 ? "" : CommonConfig.GENDERS[activity.request.gender];
            }

            @Override
            void onClick() {
                activity.bankTagDialog = new BankTagPickDialog(activity, CommonConfig.GENDERS, activity.request.gender,
                        new BankTagPickDialog.DetailTagPickedListener() {
                            @Override
                            public void timePicked(int index) {
                                activity.request.gender = index;
                                notifyDataSetChanged();
                            }
                        });
                activity.bankTagDialog.goShow();
            }
        });
        rows.add(new EditRow("手机号码") {
            @Override
            String text() {
                return activity.request.phoneNumber;
            }

            @Override
            void onTextChanged(String text) {
                activity.request.phoneNumber = text.trim();
            }
        });
        rows.add(new Row("出生年月") {
            @Override
            String text() {
                return activity.request.birth;
            }

            @Override
            void onClick() {
                activity.timePickDialog = new YMDTimePickDialog(activity, activity.request.birth, 60, false,
                        new YMDTimePickDialog.DateSelectListener() {
                            @Override
                            public void onDateSelected(Date date) {
                                activity.request.birth = DateUtil.formatDate(date, DateFormat.YYMMDD);
                                notifyDataSetChanged();
                            }
                        });
                activity.timePickDialog.showDialog();
            }
        });
        rows.add(new Row("地点") {
            @Override
            String text() {
                return activity.city == null ? "" : activity.province.name + " " + activity.city.name;
            }

            @Override
            void onClick() {
                if (activity.areaMap.get(0) == null) {
                    activity.showToast("地区数据未加载");
                    return;
                }
                activity.locationDialog = new LocationPickDialog(activity, activity.areaMap, true,
                        new LocationPickDialog.PickCallback() {
                            @Override
                            public void onPick(Area province, Area city) {
                                activity.province = province;
                                activity.city = city;
                                activity.request.areaCode = String.valueOf(city.code);
                                notifyDataSetChanged();
                            }
                        });
                activity.locationDialog.showDialog();
            }
        });
        rows.add(new EditRow("求职岗位") {
            @Override
            String text() {
                return activity.request.jobPosition;
            }

            @Override
            void onTextChanged(String text) {
                activity.request.jobPosition = text.trim();
            }
        });
        rows.add(new Row("期望薪资") {
            @Override
            String text() {
                return activity.request.salary < 0 ? "" : CommonConfig.SALARY_OPTIONS[activity.request.salary];
            }

            @Override
            void onClick() {
                activity.bankTagDialog = new BankTagPickDialog(activity, CommonConfig.SALARY_OPTIONS,
                        activity.request.salary, new BankTagPickDialog.DetailTagPickedListener() {
                            @Override
                            public void timePicked(int index) {
                                activity.request.salary = index;
                                notifyDataSetChanged();
                            }
                        });
                activity.bankTagDialog.goShow();
            }
        });
        rows.add(new Row("运动项目") {
            @Override
            String text() {
                StringBuilder sb = new StringBuilder();
                for (Project p : activity.request.sportItemIds) {
                    sb.append(p.getName()).append(" ");
                }
                return sb.toString().trim();
            }

            @Override
            void onClick() {
                Intent intent = new Intent(activity, ProjectSelectActivity.class);
                intent.putExtra("select_project", activity.request.sportItemIds);
                activity.startActivityForResult(intent, 300);
            }
        });
        rows.add(new Row("自我介绍") {
            @Override
            String text() {
                return activity.request.selfIntroduction;
            }

            @Override
            void bindValue(TextView value) {
                activity.introText = value;
            }

            @Override
            void onClick() {
                Intent intent = new Intent(activity, DiaryContentAddActivity.class);
                intent.putExtra("add_title", "自我介绍");
                intent.putExtra("add_content", activity.request.selfIntroduction);
                activity.startActivityForResult(intent, 100);
            }
        });
        for (int i = 0; i < activity.workList.size(); i++) {
            addWorkRow(i, activity.workList.get(i));
        }
        int size = activity.workList.size();
        Resume last = activity.workList.get(size - 1);
        if (size < MAX_WORK && last.jobPosition != null) {
            addWorkRow(size, new Resume());
        }
    }

    private void addWorkRow(final int index, final Resume resume) {
        rows.add(new Row("工作经历" + (index + 1)) {
            @Override
            String text() {
                return resume.jobPosition == null ? "添加工作经历" : resume.jobPosition + " " + resume.workplace;
            }

            @Override
            void onClick() {
                Intent intent = new Intent(activity, AddExperienceActivity.class);
                intent.putExtra("resume", resume);
                activity.startActivityForResult(intent, 200 + index);
            }
        });
    }

    abstract static class EditRow extends Row {
        EditRow(String label) {
            super(label);
        }

        @Override
        boolean editable() {
            return true;
        }
    }
}
