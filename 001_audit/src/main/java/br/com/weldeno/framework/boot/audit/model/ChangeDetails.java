/*
 * Wrapper for the set of per-field changes that is stored in the audit_log JSON column. Equality
 * and hashing compare that set.
 */
package br.com.weldeno.framework.boot.audit.model;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(of = {"fieldChanges"})
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ChangeDetails {

    private Set<FieldChange> fieldChanges;

}
