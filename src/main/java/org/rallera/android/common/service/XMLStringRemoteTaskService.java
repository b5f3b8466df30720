/*
 * Abstract StringRemoteTaskService subtype adding no members; subclasses supply all behavior.
 */
package org.rallera.android.common.service;

public abstract class XMLStringRemoteTaskService extends StringRemoteTaskService{
}
