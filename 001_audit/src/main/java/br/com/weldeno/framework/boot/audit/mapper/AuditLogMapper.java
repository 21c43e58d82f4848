/*
 * MapStruct mapper exposed as a Spring bean that turns a persisted audit_log entity into its
 * AuditLog model. Target properties with no source are ignored silently.
 */
package br.com.weldeno.framework.boot.audit.mapper;

import br.com.weldeno.framework.boot.audit.entity.AuditLogEntity;
import br.com.weldeno.framework.boot.audit.model.AuditLog;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface AuditLogMapper {

    AuditLog toModel(AuditLogEntity auditLogEntity);

}
