/*
 * An example entity audited at class level with document masked in audit logs, while name is
 * masked in logged payloads. Each of the two fields is therefore hidden in one output but shown in
 * the other.
 */
package br.com.weldeno.framework.boot.example;

import br.com.weldeno.framework.boot.audit.interceptor.Auditable;
import br.com.weldeno.framework.boot.logging.annotation.LogSensitiveData;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Auditable(fieldsToMask = "document")
public class Customer {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @LogSensitiveData
    private String name;

    private String document;

}
