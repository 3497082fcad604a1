package com.jalrevan.app.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The greenDAO session of the download database, written by hand in the form the greenDAO 3.2.2
 * generator gives: it holds one DAO per entity.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downLoadBeanDaoConfig;

    private final DownLoadBeanDao downLoadBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        downLoadBeanDaoConfig = daoConfigMap.get(DownLoadBeanDao.class).clone();
        downLoadBeanDaoConfig.initIdentityScope(type);

        downLoadBeanDao = new DownLoadBeanDao(downLoadBeanDaoConfig, this);

        registerDao(DownLoadBean.class, downLoadBeanDao);
    }

    public DownLoadBeanDao getDownLoadBeanDao() {
        return downLoadBeanDao;
    }
}
