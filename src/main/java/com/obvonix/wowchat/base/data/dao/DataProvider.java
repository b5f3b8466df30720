/*
 * Base for data providers: each instance takes the shared connection from ChatFrogDb when it is
 * built, and only logs an error if that connection is null.
 */
package com.obvonix.wowchat.base.data.dao;

import android.database.sqlite.SQLiteDatabase;

import org.rallera.base.util.LogUtil;

/**
 * 数据库基类
 */
public abstract class DataProvider {

    protected SQLiteDatabase mSqlDB = ChatFrogDb.getInstance().getSqlDateBase();

    public DataProvider() {
        if (mSqlDB == null) {
            LogUtil.e("get sqlite datebase error ", new Exception("get sqlite datebase error"));
        }
    }
}
