/*
 * Holds one property's name with its old and new values as strings; equality covers all three, so
 * a set drops exact duplicates and tests can compare instances directly.
 */
package br.com.weldeno.framework.boot.audit.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Alteração de um campo da entidade auditada.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"fieldName", "oldValue", "newValue"})
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class FieldChange {

    private String fieldName;

    private String oldValue;

    private String newValue;

}
