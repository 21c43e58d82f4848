/*
 * JPA entity for one audit_log row: which entity changed (name and id), when, the kind of change,
 * the user and IP, and the field-level details. The mapper copies it into the AuditLog model.
 */
package br.com.weldeno.framework.boot.audit.entity;

import br.com.weldeno.framework.boot.audit.interceptor.EntityChangeType;
import br.com.weldeno.framework.boot.audit.model.ChangeDetails;

import com.vladmihalcea.hibernate.type.json.JsonStringType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;

@Getter
@Setter
@EqualsAndHashCode(of = {"auditLogId"})
@ToString
@Entity
@Table(name = "audit_log")
public class AuditLogEntity {

    // The database fills this on insert, so it is null until the row is persisted. Equality and
    // hashing use only this value.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long auditLogId;

    private String entityName;

    private Long entityId;

    @Temporal(TemporalType.TIMESTAMP)
    private Date changedAt;

    // Stored as the constant's name, so renaming a constant stops stored rows from being read
    // back.
    @Enumerated(value = EnumType.STRING)
    private EntityChangeType changeType;

    private String userId;

    private String ipAddress;

    // Serialized to and from a JSON column through JsonStringType.
    @Type(JsonStringType.class)
    @Column(columnDefinition = "json")
    private ChangeDetails changeDetails;

}
