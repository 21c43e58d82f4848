/*
 * Model of an audit record with the same eight fields as the entity. Unlike the entity, equality
 * compares every field, so two records with the same id but different details are not equal.
 */
package br.com.weldeno.framework.boot.audit.model;

import br.com.weldeno.framework.boot.audit.interceptor.EntityChangeType;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Modelo de um registro do audit_log.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"auditLogId", "entityId", "entityName", "changedAt", "changeType", "userId", "ipAddress",
        "changeDetails"})
@ToString
public class AuditLog {

    private Long auditLogId;

    private String entityName;

    private Long entityId;

    private Date changedAt;

    private EntityChangeType changeType;

    private String userId;

    private String ipAddress;

    private ChangeDetails changeDetails;

}
