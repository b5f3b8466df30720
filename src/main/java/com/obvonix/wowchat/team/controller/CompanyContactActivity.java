/*
 * Lists the departments of one company and opens a department screen when a row is tapped.
 * initData reads the company id and name from the intent, looks up the logo id, sets the title and
 * back handler, then getData loads the department list asynchronously and replaces the list
 * contents on success. When a department screen returns RESULT_OK, the list is reloaded and
 * isModifySuccess makes the back button report RESULT_OK to this screen's caller. Pull-down and
 * pull-up are disabled, so refreshData and addMore are empty.
 */
package com.obvonix.wowchat.team.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseListActivity;
import com.obvonix.wowchat.team.biz.CompanyContactBSGetList;
import com.obvonix.wowchat.team.data.CompanyContactDataProvider;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.SystemUtil;

/**
 * ClassName: 公司通讯录 <br/>
 */
public class CompanyContactActivity extends BaseListActivity
{
    /**
     * 公司ID
     */
    public final static String COMPANY_ID = "companyId";
    /**
     * 公司名称
     */
    public final static String COMPANY_NAME = "companyName";
    /**
     * 公司名称logo ID
     */
    public final static String LOGO_ID = "logoId";
    
    /**
     * Read from the intent in initData; used to query departments and the logo id, and forwarded
     * to every DepartmentActivity launch.
     */
    private String companyId;
    private String companyName;
    /**
     * Looked up from CompanyContactDataProvider by companyId, not read from the intent.
     */
    private String logoId;
    /**
     * Set once a department screen returns RESULT_OK; the back button then returns RESULT_OK
     * before finishing.
     */
    private boolean isModifySuccess;

    /**
     * Left empty because initComponent turns off both pull gestures.
     */
    @Override
    protected void refreshData()
    {
        
        
    }

    @Override
    protected void addMore()
    {
        
        
    }

    /**
     * Reuses convertView when given; the cast relies on every row having been created here as a
     * DepartmentView.
     */
    @Override
    protected View setAdapterView(int position, View convertView, ViewGroup parent)
    {
        DepartmentView departmentView;
        if (null == convertView)
        {
            departmentView = new DepartmentView(context);
        }
        else
        {
            departmentView = (DepartmentView) convertView;
        }
        // getData fills dateList only with DepartmentInfo objects, so this cast matches what it
        // stores.
        departmentView.setDepartment((DepartmentInfo) dateList.get(position));
        return departmentView;
    }
    @Override
    public void createView(Bundle savedInstance)
    {
        setContentView(R.layout.imsdk_layout_company_contact);
        
    }

    @Override
    protected void initData()
    {
       // Dismissed in both the success and the fault handler of getData.
       showProgressDialog(getString(R.string.imsdk_loading), false);
       companyId = IntentObjectPool.getStringExtra(getIntent(), COMPANY_ID);
       companyName = IntentObjectPool.getStringExtra(getIntent(), COMPANY_NAME);
       logoId = CompanyContactDataProvider.getInstance().getLogoIdByDepartMentId(companyId);
       LogUtil.d("company logoid = " + logoId);
       navigationLine.setTitle(companyName);
       // Without a reported change the screen finishes with no result set by this handler.
       navigationLine.setBackButtonEvent(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                if (isModifySuccess)
                {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
       getData();
        
    }
    
    /**
     * Builds a new request each call; on success the list is cleared before adding, so reloads
     * from onActivityResult replace rows instead of duplicating them. On failure the dialog
     * closes, the error is logged and the list keeps its previous contents.
     */
    private void getData()
    {
       CompanyContactBSGetList getList = new CompanyContactBSGetList(context);
        getList.setCompanyId(companyId);
        getList.setOnSuccessHandler(new TaskService.OnSuccessHandler()
        {
            
            @Override
            public void onSuccess(TaskService taskService, Object result)
            {
                dismissProgressDialog();
                dateList.clear();
                // Assumes the task's result is an ArrayList of DepartmentInfo; any other type
                // throws ClassCastException here.
                @SuppressWarnings("unchecked")
                ArrayList<DepartmentInfo> departmentlist  = (ArrayList<DepartmentInfo>) result;
                dateList.addAll(departmentlist);
                refreshFinished();
                // With exactly one department, the list is skipped: that department opens directly
                // and this screen finishes, forwarding the department's result to this screen's
                // caller.
                if (dateList != null && dateList.size() == 1) //  如果只有一个部门，则直接跳转到部门界面
                {
                    Intent it = new Intent(context, DepartmentActivity.class);
                    IntentObjectPool.putStringExtra(it, "departmentId", ((DepartmentInfo) dateList.get(0)).getDepartmentId());
                    IntentObjectPool.putStringExtra(it, "companyName", companyName);
                    IntentObjectPool.putStringExtra(it, "logoId", logoId);
                    IntentObjectPool.putStringExtra(it, "companyId", companyId);
                    // Android rejects this flag when combined with startActivityForResult, so the
                    // plain startActivity call is required here.
                    it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(it);
                    finish();
                }
            }
        });
        getList.setOnFaultHandler(new TaskService.OnFaultHandler()
        {
            
            @Override
            public void onFault(TaskService taskService, Exception e)
            {
                dismissProgressDialog();
                LogUtil.e("get department error", e);
            }
        });
        getList.asyncExecute();
        
    }
    
    @Override
    protected void initComponent() 
    {
        super.initComponent();
        // Both gestures are off, so the list changes only through getData.
        pullToRefreshView.setEnablePullDown(false);
        pullToRefreshView.setEnablePullUp(false);  
        listView.setDivider(getResources().getDrawable(R.drawable.linear_diver_vertical));
        // Divider height is the screen density cast to int, about one dp: density 2.0 gives 2 px,
        // while 1.5 truncates to 1 px.
        listView.setDividerHeight((int) SystemUtil.getScreenDensity(context));
    }
    
    @Override
    protected void initWidgetEvent()
    {
        super.initWidgetEvent();
        setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Started with request code 2002, so a change made there sets isModifySuccess.
                Intent it = new Intent(context,DepartmentActivity.class);
                IntentObjectPool.putStringExtra(it, "departmentId", ((DepartmentInfo) dateList.get(position)).getDepartmentId());
                IntentObjectPool.putStringExtra(it, "companyName", companyName);
                IntentObjectPool.putStringExtra(it, "logoId", logoId);
                IntentObjectPool.putStringExtra(it, "companyId", companyId);
                // companyId is passed along with the department id so the department screen can
                // identify its company.
                startActivityForResult(it, 2002);
            }
        });
    }

    
    private class DepartmentView extends LinearLayout
    {
        private TextView departmentText = null;

        public DepartmentView(Context context)
        {
            super(context);
            init();
        }

        private void init()
        {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.imsdk_list_department_item, this);
            
            departmentText = (TextView) findViewById(R.id.imsdk_departmentNameText);
        }

        public void setDepartment(DepartmentInfo department)
        {
            departmentText.setText(department.getDepartmentName());
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the department request code with RESULT_OK is handled; other results fall through
        // to the superclass alone.
        super.onActivityResult(requestCode, resultCode, data);
        // 2002 matches the request code used for the department rows.
        if (requestCode == 2002 && resultCode == RESULT_OK)
        {
            // Setting the result now keeps it even if the screen is closed without the navigation
            // back button.
            setResult(RESULT_OK);
         // 加载数据        
            getData();
            isModifySuccess = true;
        }
    }
}
