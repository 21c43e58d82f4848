/*
 * A Spring Data repository over audit log rows, with a derived query that selects rows by entity
 * simple name and numeric id.
 */
package br.com.weldeno.framework.boot.example;

import br.com.weldeno.framework.boot.audit.entity.AuditLogEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AuditLogRepository extends JpaRepository<AuditLogEntity, Long> {

    List<AuditLogEntity> findByEntityNameAndEntityId(String entityName, Long entityId);

}
