/*
 * Implementation of AuditLogMapper, registered as a Spring component. It builds a new AuditLog and
 * copies each of the eight entity fields into it unchanged.
 */
package br.com.weldeno.framework.boot.audit.mapper;

import br.com.weldeno.framework.boot.audit.entity.AuditLogEntity;
import br.com.weldeno.framework.boot.audit.model.AuditLog;

import org.springframework.stereotype.Component;

@Component
public class AuditLogMapperImpl implements AuditLogMapper {

    @Override
    public AuditLog toModel(final AuditLogEntity entity) {

        // A null entity maps to null instead of throwing.
        if ( entity == null ) {
            return null;
        }

        AuditLog auditLog = new AuditLog();
        auditLog.setAuditLogId( entity.getAuditLogId() );
        auditLog.setEntityName( entity.getEntityName() );
        auditLog.setEntityId( entity.getEntityId() );
        auditLog.setChangedAt( entity.getChangedAt() );
        auditLog.setChangeType( entity.getChangeType() );
        auditLog.setUserId( entity.getUserId() );
        auditLog.setIpAddress( entity.getIpAddress() );
        // The same ChangeDetails instance is set on both objects, so changing it through the model
        // also changes the entity.
        auditLog.setChangeDetails( entity.getChangeDetails() );

        return auditLog;
    }

}
