/*
 * Tests the audit listener end to end against the database. Each change runs in its own
 * transaction, so each produces one flush and one log row, and rows are read back through the
 * mapper. The audit_log table is emptied before each test so counts and order start fresh.
 */
package br.com.weldeno.framework.boot.audit.test;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.weldeno.framework.boot.audit.entity.AuditLogEntity;
import br.com.weldeno.framework.boot.audit.interceptor.EntityChangeType;
import br.com.weldeno.framework.boot.audit.mapper.AuditLogMapper;
import br.com.weldeno.framework.boot.audit.model.AuditLog;
import br.com.weldeno.framework.boot.audit.model.FieldChange;
import br.com.weldeno.framework.boot.audit.test.AuditTestApplication.AuditedItem;
import br.com.weldeno.framework.boot.audit.test.AuditTestApplication.PlainItem;

import jakarta.persistence.EntityManager;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class AuditableEntityListenerTest {

    @Autowired
    private EntityManager entityManager;

    @Autowired
    private TransactionTemplate transaction;

    @Autowired
    private AuditLogMapper auditLogMapper;

    @BeforeEach
    void clean(@Autowired JdbcTemplate jdbcTemplate) {
        jdbcTemplate.update("delete from audit_log");
    }

    @Test
    void createUpdateAndDeleteAreWrittenAndReadBack() {
        AuditedItem item = new AuditedItem();
        item.setName("first");
        item.setSecret("s1");
        // Separate transactions give one commit and one event per step; with IDENTITY generation
        // the id is set once persist returns.
        transaction.executeWithoutResult(s -> entityManager.persist(item));
        // Only secret changes here, so the update row must hold just secret, masked on both sides,
        // and no entry for name.
        transaction.executeWithoutResult(s -> entityManager.find(AuditedItem.class, item.getId()).setSecret("s2"));
        transaction.executeWithoutResult(s -> entityManager.remove(entityManager.find(AuditedItem.class, item.getId())));

        // Ordering by auditLogId relies on ids growing in write order to match create, update,
        // delete.
        List<AuditLog> logs = entityManager.createQuery("from AuditLogEntity order by auditLogId", AuditLogEntity.class)
                .getResultList().stream().map(auditLogMapper::toModel).toList();
        assertThat(logs).extracting(AuditLog::getChangeType)
                .containsExactly(EntityChangeType.CREATE, EntityChangeType.UPDATE, EntityChangeType.DELETE);
        assertThat(logs).allMatch(log -> "AuditedItem".equals(log.getEntityName()) && item.getId().equals(log.getEntityId()));
        // On create every old value is null and secret's new value is masked.
        assertThat(logs.get(0).getChangeDetails().getFieldChanges()).containsExactlyInAnyOrder(
                new FieldChange("name", null, "first"), new FieldChange("secret", null, "****"));
        assertThat(logs.get(1).getChangeDetails().getFieldChanges()).containsExactly(
                new FieldChange("secret", "****", "****"));
        // On delete the new values are null; the null check wins over masking.
        assertThat(logs.get(2).getChangeDetails().getFieldChanges()).containsExactlyInAnyOrder(
                new FieldChange("name", "first", null), new FieldChange("secret", "****", null));
    }

    @Test
    void plainEntityAndRollbackWriteNothing() {
        PlainItem plain = new PlainItem();
        // PlainItem carries no annotation, so this commit must leave no audit row.
        transaction.executeWithoutResult(s -> entityManager.persist(plain));
        transaction.executeWithoutResult(s -> {
            entityManager.persist(new AuditedItem());
            // The flush forces the insert, and with it the listener's audit row, before the
            // rollback; without it nothing would be written and the test would pass for the wrong
            // reason.
            entityManager.flush();
            // Rolling back also removes the audit row, because it was written on the same
            // connection.
            s.setRollbackOnly();
        });

        assertThat(entityManager.createQuery("from AuditLogEntity", AuditLogEntity.class).getResultList()).isEmpty();
    }
}
