/*
 * Shows the user's contact groups as a list where groups can be renamed, deleted, reordered by
 * drag and drop, or added, and a tap on a row opens the member screen for that group. Groups load
 * once, through an asynchronous task in initData, into groupInfoArrayList, which backs the
 * adapter, and into groupNameMap, which mirrors id to name for duplicate-name checks. Every add,
 * delete, rename or move updates both in memory and then calls notifyDataSetChanged. The
 * inEditMode flag decides whether rows show their action icons and accept drops; it is toggled by
 * the navigation action button or cleared by the back confirmation. Leaving edit mode calls
 * saveEdit, which hands the whole list to a background task, while deletion and creation run their
 * own tasks at once.
 */
package com.obvonix.wowchat.contact.controller.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.controller.BaseListActivity;
import com.obvonix.wowchat.contact.biz.AddGroupBS;
import com.obvonix.wowchat.contact.biz.ContactBGGetGroupInfo;
import com.obvonix.wowchat.contact.biz.DeleteGroupBS;
import com.obvonix.wowchat.contact.biz.RemoveGroupAndMembersBS;
import com.obvonix.wowchat.contact.biz.UpdateGroupSortKeyBS;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

public class ManageGroupActivity extends BaseListActivity {
    /**
     * Backing list for the adapter, in display order; drag and drop reorders it in place, and
     * after a move the list positions become the sort keys of the moved span.
     */
    private LinkedList<GroupInfo> groupInfoArrayList;
    /**
     * Maps group id to current name and is kept in step with groupInfoArrayList; it is searched by
     * value to reject a name already in use, with exact, case-sensitive matching after trimming.
     */
    private HashMap<Integer, String> groupNameMap;
    /**
     * When true, rows show edit, delete and move icons instead of the arrow, rows accept drops,
     * and the add row is hidden.
     */
    private boolean inEditMode = false;
    /**
     * Character limit for group names, enforced by the input filter and quoted in the hint of both
     * dialogs.
     */
    private static final int maxlength = 20;
    private LinearLayout lmgAddNewGroup;

    /**
     * Paging and pull refresh are disabled in initComponent, so these list hooks have nothing to
     * do.
     */
    @Override
    protected void addMore() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected View setAdapterView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a non-null convertView can only be a GroupItem returned by this
        // method, so the cast holds and only the bound data changes.
        GroupItem groupItem;
        if (convertView == null) {
            groupItem = new GroupItem(context);
        } else {
            groupItem = (GroupItem)convertView;
        }

        groupItem.setGroupInfo(groupInfoArrayList.get(position));

        return groupItem;
    }

    /**
     * One list row; setGroupInfo runs on every bind and reinstalls all listeners so that they
     * capture the GroupInfo currently shown.
     */
    private class GroupItem extends LinearLayout {
        private TextView groupTitle;
        private ImageView nextArray;
        private ImageView editButton;
        private ImageView deleteButton;
        private ImageView moveButton;
        private LinearLayout actionLine;

        public GroupItem(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.list_item_group_info, this, true);
            actionLine = (LinearLayout)findViewById(R.id.ligiActionLine);
            groupTitle = (TextView)findViewById(R.id.ligiGroupTitle);
            nextArray = (ImageView)findViewById(R.id.ligiRightArray);
            editButton = (ImageView)findViewById(R.id.ligiEditGroup);
            deleteButton = (ImageView)findViewById(R.id.ligiDeleteGroup);
            moveButton = (ImageView)findViewById(R.id.ligiMoveGroup);
        }

        public void setGroupInfo(final GroupInfo groupInfo) {
            // The tag holds the group name, which the move handle later copies into the drag
            // ClipData.
            setTag(groupInfo.getGroupName());

            groupTitle.setText(groupInfo.getGroupName());
            // Edit mode is read at bind time, so toggling it needs notifyDataSetChanged before
            // visible rows change.
            if (inEditMode) {
                nextArray.setVisibility(View.GONE);
                actionLine.setVisibility(View.VISIBLE);
            } else {
                nextArray.setVisibility(View.VISIBLE);
                actionLine.setVisibility(View.GONE);
            }
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown before setContentView so that its window exists; the
                    // buttons and field are then looked up in that window, not in the view passed
                    // to setView.
                    AlertDialog dlg = new AlertDialog.Builder(context).create();
                    dlg.setView(((BaseActivity)context).getLayoutInflater().inflate(R.layout.dialog_edit_group, null));
                    dlg.show();
                    Window window = dlg.getWindow();
                    window.setContentView(R.layout.dialog_edit_group);

                    Button conformBtn = (Button)window.findViewById(R.id.conformButton);
                    Button abandonBtn = (Button)window.findViewById(R.id.abandonButton);
                    final EditText groupEditeText = (EditText)window.findViewById(R.id.groupEditeText);
                    groupEditeText.setText(groupInfo.getGroupName());
                    groupEditeText.setHint(getString(R.string.tipsContactGroupMaxLength,maxlength));
                    groupEditeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
                    conformBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The trimmed text decides the outcome: empty shows a toast and keeps
                            // the dialog open; an unchanged name just closes it; a name held by
                            // another group shows a toast; any other name is applied in memory and
                            // the list is refreshed.
                            String name = groupEditeText.getText().toString().trim();
                            if (!TextUtils.isEmpty(name)) {
                                if (name.equals(groupInfo.getGroupName())) {
                                    dlg.dismiss();
                                } else {
                                    if (groupNameMap.containsValue(name)) {
                                        showToast(getString(R.string.tipsGroupNameExist));
                                    } else {
                                        dlg.dismiss();
                                        groupInfo.setGroupName(name);
                                        groupNameMap.put(groupInfo.getGroupId(),name);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                showToast(getString(R.string.tipsContactGroupNameIsNull));
                            }
                        }
                    });

                    abandonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.cancel();
                        }
                    });
                }
            });

            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only after the user confirms; the cancel button gets no
                    // listener.
                    showAlertDialog(getString(R.string.tipsMemberGroupDeleteTitle), getString(R.string.tipsGroupManageDeleteMessage,groupInfo.getGroupName()), getString(R.string.STR_OK), getString(R.string.STR_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDataFromDB(groupInfo);
                        }
                    },null);
                }
            });

            moveButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the initial press starts a drag; start and end both get this row's
                    // position, so a drop back onto the same row changes nothing.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dragStartPosition = dragEndPosition = listView.getPositionForView(GroupItem.this);
                        ClipData.Item item = new ClipData.Item((CharSequence)GroupItem.this.getTag().toString());

                        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};

                        // The clip carries the row's tag as plain text, the only MIME type the
                        // rows accept in ACTION_DRAG_STARTED.
                        ClipData data = new ClipData(GroupItem.this.getTag().toString(),mimeTypes, item);
                        DragShadowBuilder shadowBuilder = new DragShadowBuilder(GroupItem.this);

                        GroupItem.this.startDrag(data, shadowBuilder, null, 0);
                    }
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }
            });

            // Every row is a drop target; outside edit mode it returns false for every event, so
            // drags are refused.
            setOnDragListener(new OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    boolean result;
                    if (inEditMode) {
                        final int action = event.getAction();
                        switch (action) {
                            case DragEvent.ACTION_DRAG_STARTED:
                                // Returning true here keeps this row receiving the rest of this
                                // drag's events, and that happens only for plain-text clips.
                                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                    result = true;
                                } else {
                                    result = false;
                                }
                                break;
                            case DragEvent.ACTION_DRAG_ENTERED:
                                result = true;
                                break;
                            case DragEvent.ACTION_DRAG_ENDED:
                                result = true;
                                break;
                            case DragEvent.ACTION_DRAG_EXITED:
                                result = true;
                                break;
                            case DragEvent.ACTION_DROP:
                                // The drop position comes from the row under the finger, while the
                                // start position was stored by whichever row began the drag.
                                dragEndPosition = listView.getPositionForView(v);
                                if (dragStartPosition != dragEndPosition) {
                                    // Moves the item and then renumbers only the affected span.
                                    // For example, a drag from position 4 to 1 removes index 4,
                                    // inserts the item at 1, and sets sort keys 1, 2, 3 and 4 on
                                    // indices 1 to 4; rows outside that span keep their keys.
                                    GroupInfo temp = groupInfoArrayList.get(dragStartPosition);
                                    groupInfoArrayList.remove(dragStartPosition);
                                    groupInfoArrayList.add(dragEndPosition,temp);
                                    int from  = dragStartPosition > dragEndPosition?dragEndPosition:dragStartPosition;
                                    int end = dragStartPosition < dragEndPosition?dragEndPosition:dragStartPosition;
                                    for(int i=from; i<=end; i++) {
                                        groupInfoArrayList.get(i).setSortKey(i);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                result = true;
                                break;
                            case DragEvent.ACTION_DRAG_LOCATION:
                                result = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                    } else {
                        result = false;
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Kept on the activity because a drag starts on one row and drops on another; they are set on
     * ACTION_DOWN of the move handle and read in ACTION_DROP.
     */
    private int dragStartPosition;
    private int dragEndPosition;

    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_manage_group);
    }

    protected void initComponent() {
        // The collections are created before super.initComponent() so that they already exist when
        // the base list setup runs.
        groupInfoArrayList = new LinkedList<GroupInfo>();
        groupNameMap = new HashMap<Integer, String>();
        super.initComponent();
        lmgAddNewGroup = (LinearLayout)findViewById(R.id.lmgAddNewGroup);
        // The list is loaded once in initData, so pulling in either direction is turned off.
        pullToRefreshView.setEnablePullDown(false);
        pullToRefreshView.setEnablePullUp(false);
    }
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        // Toggles edit mode. Leaving it persists the current list through saveEdit and shows the
        // add row again; entering it hides that row and relabels the button as save. Either way
        // the adapter is refreshed so that the rows swap their icons.
        navigationLine.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inEditMode) {
                    inEditMode = false;
                    navigationLine.setActionButtonTitle(R.string.edit);
                    lmgAddNewGroup.setVisibility(View.VISIBLE);
                    saveEdit();
                } else {
                    lmgAddNewGroup.setVisibility(View.GONE);
                    inEditMode = true;
                    navigationLine.setActionButtonTitle(R.string.save);
                }

                adapter.notifyDataSetChanged();
            }
        });

        // Opens the member screen for the tapped group by passing the GroupInfo object itself
        // through IntentObjectPool under GROUP_ID; this works both in and out of edit mode.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context,ManageGroupMembersActivity.class);
                IntentObjectPool.putObjectExtra(intent, ManageGroupMembersActivity.GROUP_ID, groupInfoArrayList.get(position));

                context.startActivity(intent);
            }
        });

        lmgAddNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewGroup();
            }
        });
    }

    /**
     * The base list takes its row count from the backing list.
     */
    protected int getDateCount() {
        return groupInfoArrayList.size();
    }
    protected void initData() {
        ContactBGGetGroupInfo contactBGGetGroupInfo = new ContactBGGetGroupInfo(context);
        contactBGGetGroupInfo.setOnSuccessHandler(new TaskService.OnSuccessHandler() {
            @Override
            public void onSuccess(TaskService task, Object resultObj) {
                // Replaces the list contents and records each id and name; the map is not cleared
                // first, so its entries are overwritten per id.
                groupInfoArrayList.clear();
                groupInfoArrayList.addAll((ArrayList<GroupInfo>)resultObj);
                for(GroupInfo groupInfo:groupInfoArrayList) {
                    groupNameMap.put(groupInfo.getGroupId(),groupInfo.getGroupName());
                }
                refreshFinished();
            }
        });
        contactBGGetGroupInfo.setOnFaultHandler(new TaskService.OnFaultHandler() {
            @Override
            public void onFault(TaskService task, Exception e) {
                // On failure only a log entry is written and the list keeps its current contents.
                LogUtil.e("get group info from db error",e);
            }
        });
        contactBGGetGroupInfo.asyncExecute();

    }

    /**
     * The group leaves the list and map only after the delete task succeeds, and the removal of
     * its members starts after that; on failure the row stays and a log line is written.
     */
    private void deleteDataFromDB(final GroupInfo groupInfo) {

        DeleteGroupBS deleteGroupBS = new DeleteGroupBS(context, groupInfo);
        deleteGroupBS.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

            @Override
            public void onSuccess(TaskService arg0, Object arg1) {
                groupInfoArrayList.remove(groupInfo);
                groupNameMap.remove(groupInfo.getGroupId());
                adapter.notifyDataSetChanged();
                // Chained here so that member removal runs only after the group itself was
                // deleted.
                deleteGroupContactInfo(groupInfo.getGroupId());
            }
        });
        deleteGroupBS.setOnFaultHandler(new TaskService.OnFaultHandler() {

            @Override
            public void onFault(TaskService arg0, Exception arg1) {
                LogUtil.d("delete onFault" + arg1.getMessage());
            }
        });

        deleteGroupBS.asyncExecute();
    }

    /**
     * @Description 删除该组内的联系人
     * @param groupID
     */
    private void deleteGroupContactInfo(int groupID){
        RemoveGroupAndMembersBS removeGroupAndMembers = new RemoveGroupAndMembersBS(context, groupID);
        removeGroupAndMembers.setOnSuccessHandler(new TaskService.OnSuccessHandler() {
            @Override
            public void onSuccess(TaskService arg0, Object arg1) {
                    LogUtil.d("RemoveGroupAndMembersBS SUCCESS");
            }
        });
        removeGroupAndMembers.setOnFaultHandler(new TaskService.OnFaultHandler() {
            @Override
            public void onFault(TaskService arg0, Exception arg1) {
                LogUtil.d("RemoveGroupAndMembersBS onFault" + arg1.getMessage());
            }
        });
        // Both outcomes are only logged; the list was already updated in the delete task's success
        // handler.
        removeGroupAndMembers.asyncExecute();
    }
    /**
     * In edit mode it returns true and takes over the back press with a confirmation dialog: OK
     * leaves edit mode and saves as the action button does, and cancel stays in edit mode. Outside
     * edit mode it finishes the activity and returns false.
     */
    protected boolean backEvent() {
        boolean result;
        if (inEditMode) {
            result = true;
            showAlertDialog("",getString(R.string.tipsExitGroupMode), getString(R.string.STR_OK), getString(R.string.STR_CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    navigationLine.setActionButtonTitle(R.string.edit);
                    inEditMode = false;
                    lmgAddNewGroup.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    saveEdit();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            result = false;
            ManageGroupActivity.this.finish();
        }
        return result;
    }

    private void saveEdit() {
        // Hands the whole list, not only the moved rows, to the update task; success and failure
        // are only logged and the screen is left unchanged.
        UpdateGroupSortKeyBS updateGroupSortKeyBS = new UpdateGroupSortKeyBS(context, groupInfoArrayList);
        updateGroupSortKeyBS.setOnSuccessHandler(new TaskService.OnSuccessHandler() {
            @Override
            public void onSuccess(TaskService task, Object resultObj) {
                LogUtil.d("UpdateGroupSortKeyBS onSuccess");
            }
        });
        updateGroupSortKeyBS.setOnFaultHandler(new TaskService.OnFaultHandler() {
            @Override
            public void onFault(TaskService task, Exception e) {
                LogUtil.e("UpdateGroupSortKeyBS onFault", e);
            }
        });
        updateGroupSortKeyBS.asyncExecute();

    }

    private void addNewGroup() {
        // Same dialog setup as renaming: show first, then set the content and find the widgets in
        // the window.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setView(((BaseActivity)context).getLayoutInflater().inflate(R.layout.dialog_add_group,null));
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_add_group);

        Button conformBtn = (Button)window.findViewById(R.id.conformButton);
        Button abandonBtn = (Button)window.findViewById(R.id.abandonButton);
        final EditText groupEditText = (EditText)window.findViewById(R.id.groupEditeText);
        groupEditText.setMaxLines(2);
        groupEditText.setHint(getString(R.string.tipsContactGroupMaxLength,maxlength));
        groupEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        conformBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name must be non-empty and unused by any group; the dialog stays
                // open while the add task runs and closes on success or on failure.
                String name = groupEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    if (groupNameMap.containsValue(name)) {
                        showToast(getString(R.string.tipsGroupNameExist));
                    } else {
                        // Passes the name and one more than the current group count; the GroupInfo
                        // returned by the task is what gets appended.
                        AddGroupBS addGroupBS = new AddGroupBS(context,name,groupInfoArrayList.size()+1);
                        addGroupBS.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

                            @Override
                            public void onSuccess(final TaskService arg0, Object arg1) {
                                dlg.cancel();

                                GroupInfo groupInfo = (GroupInfo)arg1;
                                groupInfoArrayList.add(groupInfo);
                                groupNameMap.put(groupInfo.getGroupId(),groupInfo.getGroupName());
                                adapter.notifyDataSetChanged();
                                // Scrolls to the new group, which is always appended last.
                                listView.setSelection(listView.getCount() - 1);
                            }
                        });
                        addGroupBS.setOnFaultHandler(new TaskService.OnFaultHandler() {
                            @Override
                            public void onFault(final TaskService task, Exception arg1) {
                                LogUtil.d("add onFault" + arg1.getMessage());
                                dlg.cancel();
                            }
                        });
                        addGroupBS.asyncExecute();
                    }
                } else {
                    showToast(getString(R.string.tipsContactGroupNameIsNull));
                }
            }
        });

        abandonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }
}
