package com.garremex.checkin.activity;

/**
 * 其他版本的页面：短信套餐详情（短信套餐页的“查看详情”）。
 * 本树中没有它的代码，只保留打开它的入口所需的页面本身。
 */
public class SmsComboListActivity extends XBaseActivity {
}
