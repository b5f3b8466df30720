/*
 * Base for tasks that keep the Context given at construction for subclass use.
 */
package org.rallera.android.common.service;

import android.content.Context;

public abstract class BizTaskService extends TaskService{
    protected Context context;
    public BizTaskService(Context context){
        this.context=context;
    }
}
