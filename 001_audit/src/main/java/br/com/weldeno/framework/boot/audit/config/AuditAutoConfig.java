/*
 * Registers one audit listener with Hibernate's event system so that it hears every insert, update
 * and delete, but only when an EntityManagerFactory bean exists. It also adds the package of
 * AuditLogEntity to the auto-configuration packages, so the audit log entity is scanned along with
 * the application's own entities, and it imports the audit log mapper as a bean.
 */
package br.com.weldeno.framework.boot.audit.config;

import br.com.weldeno.framework.boot.audit.entity.AuditLogEntity;
import br.com.weldeno.framework.boot.audit.interceptor.AuditableEntityListener;
import br.com.weldeno.framework.boot.audit.mapper.AuditLogMapperImpl;

import jakarta.persistence.EntityManagerFactory;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * Running after Hibernate's JPA auto-configuration lets the bean condition below see the
 * EntityManagerFactory it defines.
 */
@AutoConfiguration(after = HibernateJpaAutoConfiguration.class)
@ConditionalOnBean(EntityManagerFactory.class)
@AutoConfigurationPackage(basePackageClasses = AuditLogEntity.class)
@Import(AuditLogMapperImpl.class)
public class AuditAutoConfig {

    @Bean
    public AuditableEntityListener auditableEntityListener(EntityManagerFactory entityManagerFactory) {
        AuditableEntityListener listener = new AuditableEntityListener();
        // The listener is attached through Hibernate's service registry rather than through JPA
        // callbacks, so it gets the persister and raw state arrays; unwrap needs the factory to be
        // backed by Hibernate.
        EventListenerRegistry registry = entityManagerFactory.unwrap(SessionFactoryImplementor.class)
                .getServiceRegistry().getService(EventListenerRegistry.class);
        registry.appendListeners(EventType.POST_INSERT, listener);
        registry.appendListeners(EventType.POST_UPDATE, listener);
        registry.appendListeners(EventType.POST_DELETE, listener);
        return listener;
    }
}
