package com.garremex.checkin.activity;

/**
 * 其他版本的页面：系统设置（“我的”页入口；本版本的设置在首页的 SettingFragment）。
 * 本树中没有它的代码，只保留打开它的入口所需的页面本身。
 */
public class SettingActivity extends XBaseActivity {
}
