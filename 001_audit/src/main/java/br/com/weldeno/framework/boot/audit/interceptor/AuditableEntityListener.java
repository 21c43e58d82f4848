/*
 * Turns Hibernate post-insert, post-update and post-delete events into audit log rows. Each event
 * hands the persister, id and state arrays to one shared routine. That routine decides from
 * annotations whether the entity is audited, keeps only changed properties and masks the
 * configured ones. It also stamps the user and address of a servlet request bound to the thread,
 * then writes the row through a child session that shares the event's connection, so the row rolls
 * back with the surrounding transaction.
 */
package br.com.weldeno.framework.boot.audit.interceptor;

import br.com.weldeno.framework.boot.audit.entity.AuditLogEntity;
import br.com.weldeno.framework.boot.audit.model.ChangeDetails;
import br.com.weldeno.framework.boot.audit.model.FieldChange;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.event.spi.EventSource;
import org.hibernate.event.spi.PostDeleteEvent;
import org.hibernate.event.spi.PostDeleteEventListener;
import org.hibernate.event.spi.PostInsertEvent;
import org.hibernate.event.spi.PostInsertEventListener;
import org.hibernate.event.spi.PostUpdateEvent;
import org.hibernate.event.spi.PostUpdateEventListener;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Grava no audit_log cada criação, alteração e exclusão de uma entidade marcada com {@link Auditable}.
 */
public class AuditableEntityListener implements PostInsertEventListener, PostUpdateEventListener,
        PostDeleteEventListener {

    /**
     * Masked properties show this value on both sides, so a change to a masked field reads as
     * "****" to "****".
     */
    private static final String MASK = "****";

    @Override
    public void onPostInsert(PostInsertEvent event) {
        // A create has no old state, so every audited property counts as changed and its old value
        // is null.
        audit(event.getSession(), event.getPersister(), event.getId(), EntityChangeType.CREATE, null,
                event.getState());
    }

    @Override
    public void onPostUpdate(PostUpdateEvent event) {
        audit(event.getSession(), event.getPersister(), event.getId(), EntityChangeType.UPDATE,
                event.getOldState(), event.getState());
    }

    @Override
    public void onPostDelete(PostDeleteEvent event) {
        // A delete has no new state, so every audited property is recorded with a null new value.
        audit(event.getSession(), event.getPersister(), event.getId(), EntityChangeType.DELETE,
                event.getDeletedState(), null);
    }

    @Override
    public boolean requiresPostCommitHandling(EntityPersister persister) {
        // Returning false means no post-commit handling is requested, so the audit row is written
        // during flush inside the transaction.
        return false;
    }

    private void audit(EventSource session, EntityPersister persister, Object id, EntityChangeType changeType,
            Object[] oldState, Object[] newState) {
        // The annotation may sit on the class or on individual fields; only fields declared
        // directly on the mapped class are checked, not inherited ones.
        Class<?> entityClass = persister.getMappedClass();
        Auditable auditable = entityClass.getAnnotation(Auditable.class);
        Set<String> auditedFields = Arrays.stream(entityClass.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(Auditable.class)).map(Field::getName)
                .collect(Collectors.toSet());
        // An entity with neither a class-level nor a field-level annotation produces no row.
        if (auditable == null && auditedFields.isEmpty()) {
            return;
        }
        // Mask names come only from the class-level annotation; an entity annotated only on fields
        // gets no masking.
        List<String> fieldsToMask = auditable == null ? List.of() : Arrays.asList(auditable.fieldsToMask());
        String[] names = persister.getPropertyNames();
        // A HashSet keeps no order, and equal FieldChange values collapse into one.
        Set<FieldChange> fieldChanges = new HashSet<>();
        for (int i = 0; i < names.length; i++) {
            // An empty field set means every property is audited; otherwise only the annotated
            // names are audited, even when the class is annotated too.
            boolean audited = auditedFields.isEmpty() || auditedFields.contains(names[i]);
            // A property is skipped only when both states exist and Hibernate's type sees them as
            // equal; for example, updating secret from s1 to s2 skips the unchanged name.
            boolean unchanged = oldState != null && newState != null
                    && persister.getPropertyTypes()[i].isEqual(oldState[i], newState[i]);
            if (audited && !unchanged) {
                boolean masked = fieldsToMask.contains(names[i]);
                fieldChanges.add(new FieldChange(names[i], value(oldState, i, masked), value(newState, i, masked)));
            }
        }

        AuditLogEntity auditLog = new AuditLogEntity();
        auditLog.setEntityName(entityClass.getSimpleName());
        // Ids that are not numbers, such as strings or UUIDs, are stored as a null entity id.
        auditLog.setEntityId(id instanceof Number number ? number.longValue() : null);
        auditLog.setChangedAt(new Date());
        auditLog.setChangeType(changeType);
        auditLog.setChangeDetails(new ChangeDetails(fieldChanges));
        // Outside a servlet request, for example in a scheduled job, the user and IP address stay
        // unset.
        if (RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes) {
            HttpServletRequest request = attributes.getRequest();
            auditLog.setUserId(request.getRemoteUser());
            auditLog.setIpAddress(request.getRemoteAddr());
        }

        // The child session reuses the event's JDBC connection, so the insert joins the current
        // transaction; flush sends it before try-with-resources closes the session.
        try (Session auditSession = session.sessionWithOptions().connection().openSession()) {
            auditSession.persist(auditLog);
            auditSession.flush();
        }
    }

    /**
     * A missing state yields null even for masked fields, so a delete of secret records ("secret",
     * "****", null). Objects.toString with a null default keeps null values as null rather than
     * the text "null".
     */
    private String value(Object[] state, int index, boolean masked) {
        if (state == null) {
            return null;
        }
        return masked ? MASK : Objects.toString(state[index], null);
    }
}
