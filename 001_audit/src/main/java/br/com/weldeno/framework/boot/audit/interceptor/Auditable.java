package br.com.weldeno.framework.boot.audit.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca uma entidade JPA (ou campo) para ser auditada no audit_log!
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Auditable {

    /**
     * Coleção dos nomes dos campos a serem mascarados na coluna do changeDetails!
     *
     * @return Coleção de nomes dos campos!
     */
    String[] fieldsToMask() default {};

}
