package com.garremex.checkin.activity.diary;

import com.garremex.db.Project;
import com.garremex.db.ProjectDao;

/**
 * 本地数据：教练的运动项目
 */
class DbManager {
    /**
     * One shared instance, so every caller uses the same ProjectDao.
     */
    private static final DbManager INSTANCE = new DbManager();
    private final ProjectDao projectDao = new ProjectDao();

    static DbManager getInstance() {
        return INSTANCE;
    }

    ProjectDao getProjectDao() {
        return projectDao;
    }

    /**
     * A project is looked up by both coach id and sport id.
     */
    Project getSportItem(int coachId, Integer sportId) {
        return projectDao.find(coachId, sportId);
    }
}
