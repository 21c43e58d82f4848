/*
 * Boots a minimal Spring application for the audit tests with two entities: one annotated at class
 * level with secret masked, and one without any annotation.
 */
package br.com.weldeno.framework.boot.audit.test;

import br.com.weldeno.framework.boot.audit.interceptor.Auditable;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.SpringBootConfiguration;

@SpringBootConfiguration
@EnableAutoConfiguration
public class AuditTestApplication {

    /**
     * With the class annotated and no field annotated, every property is audited and secret is
     * masked.
     */
    @Getter
    @Setter
    @Entity
    @Auditable(fieldsToMask = "secret")
    public static class AuditedItem {

        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Long id;

        private String name;

        private String secret;
    }

    @Getter
    @Setter
    @Entity
    public static class PlainItem {

        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Long id;

        private String name;
    }
}
