/*
 * A test application acting as both resource server and authorization server. It exposes open,
 * role-protected and echo endpoints, and generates a fresh RSA key each start that serves both
 * signing and JWT decoding. It registers one in-memory client allowed the authorization code and
 * client credentials grants, and plugs in the fragment-capable authorization response handler.
 */
package br.com.weldeno.framework.boot.security.test;

import br.com.weldeno.framework.boot.security.feign.interceptor.ClientCredentialsRequestInterceptor;
import br.com.weldeno.framework.boot.security.oauth2.FragmentOAuth2AuthorizationResponseHandler;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jose.jwk.source.ImmutableJWKSet;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.SecurityContext;

import jakarta.annotation.security.RolesAllowed;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.server.authorization.client.InMemoryRegisteredClientRepository;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;
import org.springframework.security.oauth2.server.authorization.config.annotation.web.configuration.OAuth2AuthorizationServerConfiguration;
import org.springframework.security.oauth2.server.authorization.config.annotation.web.configurers.OAuth2AuthorizationServerConfigurer;
import org.springframework.security.oauth2.server.authorization.settings.AuthorizationServerSettings;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
@SpringBootConfiguration
@EnableAutoConfiguration
public class SecurityTestApplication {

    /**
     * One handler serves both paths, so the tests can compare the open path with the actuator
     * path.
     */
    @GetMapping({"/open", "/actuator/health"})
    public String open() {
        return "ok";
    }

    /**
     * Needs the authority ROLE_ADMIN exactly as written.
     */
    @Secured("ROLE_ADMIN")
    @GetMapping("/secured")
    public String secured() {
        return "ok";
    }

    /**
     * Passes for an authority of just "ADMIN" when the role prefix is empty.
     */
    @RolesAllowed("ADMIN")
    @GetMapping("/roles-allowed")
    public String rolesAllowed() {
        return "ok";
    }

    /**
     * Returns the Authorization header verbatim, so the Feign test sees which token was sent;
     * Spring answers 400 when the required header is absent.
     */
    @GetMapping("/echo")
    public String echo(@RequestHeader("Authorization") String authorization) {
        return authorization;
    }

    /**
     * Highest precedence makes the authorization server endpoints match before any other filter
     * chain.
     */
    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public SecurityFilterChain authorizationServerFilterChain(HttpSecurity http) throws Exception {
        // applyDefaultSecurity installs the configurer, so it must run before getConfigurer, which
        // otherwise would find none.
        OAuth2AuthorizationServerConfiguration.applyDefaultSecurity(http);
        http.getConfigurer(OAuth2AuthorizationServerConfigurer.class).authorizationEndpoint(
                e -> e.authorizationResponseHandler(new FragmentOAuth2AuthorizationResponseHandler()));
        return http.build();
    }

    @Bean
    public InMemoryRegisteredClientRepository registeredClientRepository(PasswordEncoder passwordEncoder) {
        // The secret is encoded with the application's encoder so the token endpoint can match it,
        // and the redirect URI must equal the one in the test's authorize URLs.
        return new InMemoryRegisteredClientRepository(RegisteredClient.withId("1").clientId("client")
                .clientSecret(passwordEncoder.encode("secret"))
                .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE)
                .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
                .redirectUri("https://client.example/cb").scope("read").build());
    }

    @Bean
    public AuthorizationServerSettings authorizationServerSettings() {
        // Default settings keep standard endpoint paths such as /oauth2/authorize.
        return AuthorizationServerSettings.builder().build();
    }

    @Bean
    public RSAKey rsaKey() throws JOSEException {
        // A new 2048-bit key is made per context start, so tokens from another run will not
        // verify.
        return new RSAKeyGenerator(2048).generate();
    }

    @Bean
    public JWKSource<SecurityContext> jwkSource(RSAKey rsaKey) {
        return new ImmutableJWKSet<>(new JWKSet(rsaKey));
    }

    @Bean
    public JwtDecoder jwtDecoder(JWKSource<SecurityContext> jwkSource) {
        // The decoder reads the same key set that signs tokens, so test-minted tokens pass
        // verification.
        return OAuth2AuthorizationServerConfiguration.jwtDecoder(jwkSource);
    }

    @Bean
    public ClientCredentialsRequestInterceptor clientCredentialsRequestInterceptor() {
        // "reg" must match the registration id the Feign test looks up in the authorized client
        // service.
        return new ClientCredentialsRequestInterceptor("reg");
    }
}
