package com.garremex.checkin.activity.diary;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import com.garremex.checkin.model.campaign.Area;
import com.garremex.checkin.model.campaign.AreaLocation;
import com.garremex.checkin.model.campaign.CampaignEntity;
import com.garremex.checkin.model.campaign.Course;
import com.garremex.checkin.view.LocationPickDialog;
import com.garremex.checkin.view.YMDTimePickDialog;

import java.util.Date;

/**
 * 招生活动表单：标题、招生对象、报名起止时间、场馆、课程(最多5个)、俱乐部信息和联系人。
 * 输入的内容同时存为草稿。
 */
class EnrollAdapter extends FormAdapter {
    private static final int MAX_COURSE = 5;
    private final EnrollInfoActivity activity;

    EnrollAdapter(EnrollInfoActivity activity) {
        super(activity.getLayoutInflater());
        this.activity = activity;
    }

    private CampaignEntity entity() {
        return activity.entity;
    }

    @Override
    void buildRows() {
        rows.add(new DraftRow("活动标题", "camp_enroll_title") {
            @Override
            String text() {
                return entity().title;
            }

            @Override
            void set(String text) {
                entity().title = text;
            }
        });
        rows.add(new DraftRow("招生对象", "camp_enroll_people") {
            @Override
            String text() {
                return entity().enrollPerson;
            }

            @Override
            void set(String text) {
                entity().enrollPerson = text;
            }
        });
        rows.add(new DateRow("报名开始时间", "camp_enroll_start_time") {
            @Override
            String text() {
                return entity().startTime;
            }

            @Override
            void set(String date) {
                entity().startTime = date;
            }
        });
        rows.add(new DateRow("报名结束时间", "camp_enroll_end_time") {
            @Override
            String text() {
                return entity().endTime;
            }

            @Override
            void set(String date) {
                entity().endTime = date;
            }
        });
        for (AreaLocation area : entity().areaList) {
            addAreaRows(area);
        }
        AreaLocation lastArea = entity().areaList.get(entity().areaList.size() - 1);
        if (lastArea.address.length() > 0) {
            rows.add(new Row("添加场馆") {
                @Override
                String text() {
                    return "+";
                }

                @Override
                void onClick() {
                    entity().areaList.add(new AreaLocation());
                    notifyDataSetChanged();
                }
            });
        }
        for (int i = 0; i < entity().courseList.size(); i++) {
            addCourseRow(i, entity().courseList.get(i));
        }
        int size = entity().courseList.size();
        Course lastCourse = entity().courseList.get(size - 1);
        if (size < MAX_COURSE && lastCourse.courseTitle != null && lastCourse.courseTitle.length() > 0) {
            addCourseRow(size, new Course());
        }
        rows.add(new Row("显示俱乐部信息") {
            @Override
            String text() {
                return entity().showOrgSwitch == 1 ? "显示" : "不显示";
            }

            @Override
            void onClick() {
                entity().showOrgSwitch = entity().showOrgSwitch == 1 ? 0 : 1;
                SharedPreferencesMgr.setInt("camp_enroll_show_org_switch", entity().showOrgSwitch);
                notifyDataSetChanged();
            }
        });
        if (entity().showOrgSwitch == 1) {
            rows.add(new Row("俱乐部信息") {
                @Override
                String text() {
                    return entity().orgResponse.orgDetails.size() + "段";
                }

                @Override
                void onClick() {
                    Intent intent = new Intent(activity, OrgEditActivity.class);
                    intent.putExtra("orgList", entity().orgResponse);
                    activity.startActivityForResult(intent, 1000);
                }
            });
        }
        rows.add(new DraftRow("联系人", "camp_enroll_contact_name") {
            @Override
            String text() {
                return entity().contactPerson;
            }

            @Override
            void set(String text) {
                entity().contactPerson = text;
            }
        });
        rows.add(new DraftRow("联系电话", "camp_enroll_contact_phone") {
            @Override
            String text() {
                return entity().contactPhoneNumber;
            }

            @Override
            void set(String text) {
                entity().contactPhoneNumber = text;
            }
        });
    }

    private void addAreaRows(final AreaLocation area) {
        rows.add(new Row("上课城市") {
            @Override
            String text() {
                return area.provinceName + " " + area.cityName;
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
                                area.provinceCode = province.code;
                                area.provinceName = province.name;
                                area.cityCode = city.code;
                                area.cityName = city.name;
                                saveAreas();
                                notifyDataSetChanged();
                            }
                        });
                activity.locationDialog.showDialog();
            }
        });
        rows.add(new FormAdapter.Row("场馆地址") {
            @Override
            String text() {
                return area.address;
            }

            @Override
            boolean editable() {
                return true;
            }

            @Override
            void onTextChanged(String text) {
                area.address = text.trim();
                saveAreas();
            }
        });
    }

    private void saveAreas() {
        SharedPreferencesMgr.setString("camp_enroll_area", JSON.toJSONString(entity().areaList));
    }

    private void addCourseRow(final int index, final Course course) {
        rows.add(new Row("课程" + (index + 1)) {
            @Override
            String text() {
                return course.courseTitle == null || course.courseTitle.length() == 0 ? "添加课程"
                        : course.courseTitle + " " + course.coursePrice;
            }

            @Override
            void onClick() {
                Intent intent = new Intent(activity, LessonEditActivity.class);
                intent.putExtra("course", course);
                intent.putExtra("pay", activity.isPay);
                intent.putExtra("maxLessonCount", MAX_COURSE);
                activity.startActivityForResult(intent, 100 + index);
            }
        });
    }

    /** 输入框，内容存为草稿 */
    abstract static class DraftRow extends Row {
        private final String key;

        DraftRow(String label, String key) {
            super(label);
            this.key = key;
        }

        abstract void set(String text);

        @Override
        boolean editable() {
            return true;
        }

        @Override
        void onTextChanged(String text) {
            set(text);
            SharedPreferencesMgr.setString(key, text);
        }
    }

    /** 选择日期(yyyy-MM-dd)，存为草稿 */
    abstract class DateRow extends Row {
        private final String key;

        DateRow(String label, String key) {
            super(label);
            this.key = key;
        }

        abstract void set(String date);

        @Override
        void onClick() {
            activity.timeDialog = new YMDTimePickDialog(activity, text(), 0, 2, new YMDTimePickDialog.DateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    String text = DateUtil.formatDate(date, DateFormat.YYMMDD);
                    set(text);
                    SharedPreferencesMgr.setString(key, text);
                    notifyDataSetChanged();
                }
            });
            activity.timeDialog.showDialog();
        }
    }
}
