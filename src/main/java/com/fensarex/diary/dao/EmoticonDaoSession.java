/*
 * Session over the emoticon database that owns one EmoticonDao with its own identity scope, so
 * fetched entities are cached per session.
 */
package com.fensarex.diary.dao;

import android.database.sqlite.SQLiteDatabase;

import com.fensarex.diary.daoentity.EmoticonDao;
import com.fensarex.diary.daoentity.EmoticonEntry;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class EmoticonDaoSession extends AbstractDaoSession {

    private final DaoConfig emoticonDaoConfig;
    private final EmoticonDao emoticonDao;

	public EmoticonDaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

        // The config is cloned so this session's identity scope is separate from the master's
        // config and from other sessions.
        emoticonDaoConfig = daoConfigMap.get(EmoticonDao.class).clone();
        emoticonDaoConfig.initIdentityScope(type);

        emoticonDao = new EmoticonDao(emoticonDaoConfig, this);

        registerDao(EmoticonEntry.class, emoticonDao);
    }
    
    public void clear() {
        // Empties only the cached entities; database rows stay.
        emoticonDaoConfig.getIdentityScope().clear();
    }

    public EmoticonDao getEmoticonDao() {
        return emoticonDao;
    }

}
