/*
 * Kinds of change an audit record carries: creation, update or deletion.
 */
package br.com.weldeno.framework.boot.audit.interceptor;

public enum EntityChangeType {

    CREATE,
    UPDATE,
    DELETE

}
