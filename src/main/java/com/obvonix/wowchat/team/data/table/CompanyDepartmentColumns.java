package com.obvonix.wowchat.team.data.table;

/**
 * Teams and their departments. A team is the row with an empty department_parent_id; its
 * departments point at it. group_number (the team's chat group) and logo_id sit on the team row.
 */
public interface CompanyDepartmentColumns {
    public static final String TABLE_NAME = "company_department";

    public static final String DEPARTMENT_ID = "department_id";
    public static final String DEPARTMENT_PARENT_ID = "department_parent_id";
    public static final String DEPARTMENT_NAME = "department_name";
    public static final String GROUP_NUMBER = "group_number";
    public static final String LOGO_ID = "logo_id";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + DEPARTMENT_ID + " TEXT,"
            + DEPARTMENT_PARENT_ID + " TEXT,"
            + DEPARTMENT_NAME + " TEXT,"
            + GROUP_NUMBER + " TEXT,"
            + LOGO_ID + " TEXT"
            + ");";
}
