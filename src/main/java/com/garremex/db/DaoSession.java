/*
 * Builds one greenDAO session over a SQLiteDatabase holding a Team_SMSDao and a Diary_VideoDao.
 * For each DAO, the constructor clones its config from the shared map, gives the clone an identity
 * scope of the requested type, builds the DAO on it and registers it under its entity class.
 * clear() empties both scopes so later loads read rows afresh.
 */
package com.garremex.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig team_SMSDaoConfig;
    private final Team_SMSDao team_SMSDao;

    private final DaoConfig diary_VideoDaoConfig;
    private final Diary_VideoDao diary_VideoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map needs an entry for each DAO class, and cloning keeps the map's own config free
        // of this session's scope.
        team_SMSDaoConfig = daoConfigMap.get(Team_SMSDao.class).clone();
        team_SMSDaoConfig.initIdentityScope(type);

        team_SMSDao = new Team_SMSDao(team_SMSDaoConfig, this);

        registerDao(Team_SMS.class, team_SMSDao);
        diary_VideoDaoConfig = daoConfigMap.get(Diary_VideoDao.class).clone();
        diary_VideoDaoConfig.initIdentityScope(type);

        diary_VideoDao = new Diary_VideoDao(diary_VideoDaoConfig, this);

        registerDao(Diary_Video.class, diary_VideoDao);
    }
    
    public void clear() {
        team_SMSDaoConfig.getIdentityScope().clear();
        diary_VideoDaoConfig.getIdentityScope().clear();
    }

    public Team_SMSDao getTeam_SMSDao() {
        return team_SMSDao;
    }

    public Diary_VideoDao getDiary_VideoDao() {
        return diary_VideoDao;
    }

}
