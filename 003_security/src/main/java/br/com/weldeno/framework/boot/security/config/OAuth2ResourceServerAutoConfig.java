/*
 * Builds the catch-all security filter chain for a stateless bearer-token resource server, active
 * only when the JWT authentication provider class is on the classpath. URL rules do not restrict
 * any request. A JWT that is present is validated and turned into authorities by
 * MultiClaimJwtAuthenticationConverter. Authentication and access failures are written by the two
 * handlers, which share the injected ObjectMapper. The chain has no matcher, so it takes every
 * request not first claimed by a chain with a higher order.
 */
package br.com.weldeno.framework.boot.security.config;

import br.com.weldeno.framework.boot.security.handler.ModelExceptionAccessDeniedHandler;
import br.com.weldeno.framework.boot.security.handler.ModelExceptionAuthenticationEntryPoint;
import br.com.weldeno.framework.boot.security.jwt.MultiClaimJwtAuthenticationConverter;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationProvider;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.AccessDeniedHandler;

@Configuration
@ConditionalOnClass(JwtAuthenticationProvider.class)
public class OAuth2ResourceServerAutoConfig {

    @Autowired
    private ObjectMapper objectMapper;

    @Bean
    public SecurityFilterChain oauthResourceServerFilterChain(HttpSecurity http) throws Exception {
        // The stateless policy means no HTTP session is created or read, so each request must
        // carry its own token; permitAll lets every request through here, so any restriction has
        // to come from elsewhere, such as the method security enabled in SecurityAutoConfig.
        http.sessionManagement(s -> s.sessionCreationPolicy(SessionCreationPolicy.STATELESS)).csrf(c -> c.disable())
                .cors(c -> c.disable())
                .authorizeHttpRequests(authorize -> authorize.anyRequest().permitAll()).oauth2ResourceServer(
                        resource -> resource.authenticationEntryPoint(authenticationEntryPoint())
                                .accessDeniedHandler(accessDeniedHandler()).jwt(c -> c.jwtAuthenticationConverter(jwtAuthenticationConverter())));
        return http.build();
    }

    @Bean
    public AuthenticationEntryPoint authenticationEntryPoint() {
        return new ModelExceptionAuthenticationEntryPoint(objectMapper);
    }

    @Bean
    public AccessDeniedHandler accessDeniedHandler() {
        return new ModelExceptionAccessDeniedHandler(objectMapper);
    }

    @Bean
    public JwtAuthenticationConverter jwtAuthenticationConverter() {
        return new MultiClaimJwtAuthenticationConverter();
    }
}
