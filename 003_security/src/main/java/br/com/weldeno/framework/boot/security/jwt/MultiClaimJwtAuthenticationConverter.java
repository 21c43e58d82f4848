/*
 * Extends JwtAuthenticationConverter so a JWT's granted authorities come from five claims instead
 * of one. The constructor builds five JwtGrantedAuthoritiesConverter instances, each reading one
 * claim with its own prefix. It wraps them in a DelegatingJwtGrantedAuthoritiesConverter that runs
 * each in list order and joins their results. A claim absent from the token adds no authorities.
 * Example: scope "read write", roles ["admin"] and authorities ["report:view"] give SCOPE_read,
 * SCOPE_write, ROLE_admin and report:view.
 */
package br.com.weldeno.framework.boot.security.jwt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.DelegatingJwtGrantedAuthoritiesConverter;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter;

public class MultiClaimJwtAuthenticationConverter extends JwtAuthenticationConverter {

    public MultiClaimJwtAuthenticationConverter() {
        List<Converter<Jwt, Collection<GrantedAuthority>>> converters = buildConverters();
        // Set in the constructor so every instance, including the bean used by the resource-server
        // chain, already carries the combined converter.
        super.setJwtGrantedAuthoritiesConverter(new DelegatingJwtGrantedAuthoritiesConverter(converters));
    }

    private List<Converter<Jwt, Collection<GrantedAuthority>>> buildConverters() {
        List<Converter<Jwt, Collection<GrantedAuthority>>> converters = new ArrayList<>();

        // default scope claim -> SCOPE_
        JwtGrantedAuthoritiesConverter scopeConverter = new JwtGrantedAuthoritiesConverter();
        // No claim name is set here, so this converter reads its default scope claims, "scope" and
        // then "scp".
        scopeConverter.setAuthorityPrefix("SCOPE_");
        converters.add(scopeConverter);

        // roles claim -> ROLE_
        JwtGrantedAuthoritiesConverter rolesConverter = new JwtGrantedAuthoritiesConverter();
        rolesConverter.setAuthoritiesClaimName("roles");
        rolesConverter.setAuthorityPrefix("ROLE_");
        converters.add(rolesConverter);

        // permissions claim -> PERM_
        JwtGrantedAuthoritiesConverter permsConverter = new JwtGrantedAuthoritiesConverter();
        permsConverter.setAuthoritiesClaimName("permissions");
        permsConverter.setAuthorityPrefix("PERM_");
        converters.add(permsConverter);

        // groups claim -> GROUP_
        JwtGrantedAuthoritiesConverter groupsConverter = new JwtGrantedAuthoritiesConverter();
        groupsConverter.setAuthoritiesClaimName("groups");
        groupsConverter.setAuthorityPrefix("GROUP_");
        converters.add(groupsConverter);

        // authorities claim -> sem prefixo
        JwtGrantedAuthoritiesConverter authoritiesConverter = new JwtGrantedAuthoritiesConverter();
        authoritiesConverter.setAuthoritiesClaimName("authorities");
        // An empty prefix keeps the claim values unchanged, so they must already be the exact
        // authority strings that checks expect.
        authoritiesConverter.setAuthorityPrefix("");
        converters.add(authoritiesConverter);
        return converters;
    }
}
