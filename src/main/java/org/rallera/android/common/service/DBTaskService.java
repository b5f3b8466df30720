/*
 * Abstract TaskService subtype with no members of its own; subclasses supply all behavior.
 */
package org.rallera.android.common.service;

public abstract class DBTaskService extends TaskService {
}
