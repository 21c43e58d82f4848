/*
 * Registers two permit-all filter chains for actuator and Swagger paths, and turns on web security
 * and method security, including @Secured and JSR-250 annotations. It also drops the role prefix
 * and exposes a BCrypt password encoder.
 */
package br.com.weldeno.framework.boot.security.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.core.GrantedAuthorityDefaults;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;

@EnableWebSecurity
@EnableMethodSecurity(securedEnabled = true, jsr250Enabled = true)
@Configuration
public class SecurityAutoConfig {

    @Bean
    @Order(Ordered.LOWEST_PRECEDENCE - 10)
    public SecurityFilterChain actuatorSecurityFilterChain(HttpSecurity http) throws Exception {
        http.securityMatcher("/actuator/**");
        http.authorizeHttpRequests(authorize -> authorize.anyRequest().permitAll());
        return http.build();
    }

    @Bean
    @Order(Ordered.LOWEST_PRECEDENCE - 10)
    public SecurityFilterChain openApiSecurityFilterChain(HttpSecurity http) throws Exception {
        // This chain shares its order with the actuator chain, but their matchers cover different
        // paths, so a request can match at most one of them.
        http.securityMatchers(requests -> requests.requestMatchers("/swagger-ui/**", "/swagger.yaml/**"));
        http.authorizeHttpRequests(authorize -> authorize.anyRequest().permitAll());
        return http.build();
    }

    @Bean
    public GrantedAuthorityDefaults grantedAuthorityDefaults() {
        // An empty prefix makes role checks compare names directly: a check for role "admin" needs
        // the authority "admin". A roles claim mapped to "ROLE_admin" is therefore matched only by
        // a check that names "ROLE_admin".
        return new GrantedAuthorityDefaults("");
    }

    @Bean
    public BCryptPasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }
}
