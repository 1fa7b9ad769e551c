package com.garremex.checkin.activity;

/**
 * 其他版本的页面：我的活动列表（“我的”页入口）。
 * 本树中没有它的代码，只保留打开它的入口所需的页面本身。
 */
public class CampaignListActivity extends XBaseActivity {
}
