/*
 * Builds the ClusterDao for one session from a copy of the master's configuration, so each session
 * keeps its own identity scope of cached entities.
 */
package com.youzan.mobile.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig clusterDaoConfig;

    private final ClusterDao clusterDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        clusterDaoConfig = daoConfigMap.get(ClusterDao.class).clone();
        // The scope is set on the clone, so the map entry shared with other sessions is left
        // unchanged.
        clusterDaoConfig.initIdentityScope(type);

        clusterDao = new ClusterDao(clusterDaoConfig, this);

        registerDao(Cluster.class, clusterDao);
    }
    
    public void clear() {
        // Empties only this session's entity cache; rows in the database are kept.
        clusterDaoConfig.getIdentityScope().clear();
    }

    public ClusterDao getClusterDao() {
        return clusterDao;
    }

}
