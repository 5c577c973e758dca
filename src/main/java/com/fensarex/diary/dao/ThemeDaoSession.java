/*
 * Session over the theme database that owns one ThemeDao with its own identity scope, so fetched
 * theme entities are cached per session.
 */
package com.fensarex.diary.dao;

import android.database.sqlite.SQLiteDatabase;

import com.fensarex.diary.daoentity.ThemeDao;
import com.fensarex.diary.daoentity.ThemeEntry;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class ThemeDaoSession extends AbstractDaoSession {

    private final DaoConfig themeDaoConfig;
    private final ThemeDao themeDao;

	public ThemeDaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

        // Cloning keeps this session's identity scope apart from the master's config and from
        // other sessions.
        themeDaoConfig = daoConfigMap.get(ThemeDao.class).clone();
        themeDaoConfig.initIdentityScope(type);

        themeDao = new ThemeDao(themeDaoConfig, this);

        registerDao(ThemeEntry.class, themeDao);
    }
    
    public void clear() {
        // Drops only the cached entities; stored rows remain.
        themeDaoConfig.getIdentityScope().clear();
    }

    public ThemeDao getThemeDao() {
        return themeDao;
    }

}
