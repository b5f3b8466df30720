/*
 * Base class for message database tasks: the constructor takes the database held by the message
 * module's data provider, so subclasses can query sqlDB inside their task code.
 */
package com.obvonix.wowchat.message.dataprovider.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvonix.wowchat.message.MessageModule;

import org.rallera.android.common.service.BizTaskService;

public abstract class MessageDbPersistence extends BizTaskService {
    protected SQLiteDatabase sqlDB = null;

    public MessageDbPersistence(Context context) {
        super(context);
        this.sqlDB = MessageModule.getInstance().getDataProvider().getDatabase();
    }
}
