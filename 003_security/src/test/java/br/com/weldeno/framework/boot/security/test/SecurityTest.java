/*
 * Integration tests for the security module, run on a defined port so Feign calls can reach this
 * same application. JWTs are signed locally with the application's RSA key bean, which the decoder
 * also trusts, so a test can mint a token carrying any claim. The cases cover open paths and
 * method security, JSON 401 and 403 bodies, mapping of each claim kind to authorities, client
 * credentials tokens on Feign calls, and authorization responses in the fragment or the query.
 */
package br.com.weldeno.framework.boot.security.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.weldeno.framework.boot.security.feign.interceptor.ClientCredentialsRequestInterceptor;
import br.com.weldeno.framework.boot.security.jwt.MultiClaimJwtAuthenticationConverter;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import feign.Feign;
import feign.RequestLine;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
class SecurityTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private RSAKey rsaKey;

    /**
     * A Feign client using Feign's own RequestLine contract, aimed at the echo endpoint.
     */
    interface EchoClient {
        @RequestLine("GET /echo")
        String echo();
    }

    @Test
    void openPathsMethodSecurityWithoutPrefixAndPasswordEncoder(@Autowired PasswordEncoder passwordEncoder)
            throws Exception {
        // /open answers without any token.
        mockMvc.perform(get("/open")).andExpect(status().isOk());
        // On the health path even an invalid bearer token is let through, unlike /open, which
        // rejects it below.
        mockMvc.perform(get("/actuator/health").header("Authorization", "Bearer garbage")).andExpect(status().isOk());
        // The authorities claim maps to "ADMIN" with no prefix, so RolesAllowed("ADMIN") passing
        // shows that role checks use no ROLE_ prefix.
        call("/roles-allowed", token("authorities", List.of("ADMIN"))).andExpect(status().isOk());
        // Encoding then matching the same raw password must succeed.
        assertThat(passwordEncoder.matches("secret", passwordEncoder.encode("secret"))).isTrue();
    }

    @Test
    void jwtResourceServerAnswersJson401And403() throws Exception {
        // An invalid token is rejected even on an open path, with a JSON body carrying status and
        // path.
        call("/open", "garbage").andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.status").value(401)).andExpect(jsonPath("$.path").value("/open"));
        // No token on a secured path gives 401 with the reason phrase as error.
        mockMvc.perform(get("/secured")).andExpect(status().isUnauthorized()).andExpect(jsonPath("$.error").value("Unauthorized"));
        // The roles claim becomes ROLE_ADMIN, which meets Secured("ROLE_ADMIN").
        call("/secured", token("roles", List.of("ADMIN"))).andExpect(status().isOk());
        // A scope claim yields only SCOPE_read, so the user is authenticated but forbidden.
        call("/secured", token("scope", "read")).andExpect(status().isForbidden())
                .andExpect(jsonPath("$.status").value(403)).andExpect(jsonPath("$.error").value("Forbidden"));
    }

    @Test
    void converterMapsEveryClaim() {
        // One claim of each kind, each mapped with its own prefix; the authorities claim gets
        // none.
        Jwt jwt = Jwt.withTokenValue("t").header("alg", "RS256").claim("scope", "read")
                .claim("roles", List.of("ADMIN")).claim("permissions", List.of("write"))
                .claim("groups", List.of("staff")).claim("authorities", List.of("AUDIT")).build();
        assertThat(new MultiClaimJwtAuthenticationConverter().convert(jwt).getAuthorities())
                .extracting(GrantedAuthority::getAuthority)
                .containsExactlyInAnyOrder("SCOPE_read", "ROLE_ADMIN", "PERM_write", "GROUP_staff", "AUDIT");
    }

    @Test
    void feignSendsClientCredentialsToken(@Autowired ClientCredentialsRequestInterceptor interceptor,
            @Autowired OAuth2AuthorizedClientService authorizedClientService) {
        // The interceptor was built for registration "reg" in the test application.
        EchoClient client = Feign.builder().requestInterceptor(interceptor)
                .target(EchoClient.class, "http://localhost:18089");
        // With no authentication, the token is stored under principal "anonymous"; the echo
        // endpoint returns the Authorization header it received, so it must equal that stored
        // token.
        assertThat(client.echo()).isEqualTo("Bearer " + authorizedClientService
                .loadAuthorizedClient("reg", "anonymous").getAccessToken().getTokenValue());

        // With a user set, the token is obtained and stored under that principal's name instead.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("alice", null));
        try {
            assertThat(client.echo()).isEqualTo("Bearer " + authorizedClientService
                    .loadAuthorizedClient("reg", "alice").getAccessToken().getTokenValue());
        } finally {
            // Clearing the context keeps this authentication from leaking into other tests on the
            // thread.
            SecurityContextHolder.clearContext();
        }
    }

    @Test
    void authorizationResponseInFragmentOrQuery() throws Exception {
        // The client id, redirect URI and scope match the client registered in the test
        // application.
        String authorize = "/oauth2/authorize?response_type=code&client_id=client&redirect_uri=https://client.example/cb&scope=read";
        // Fragment mode puts code and state after "#".
        assertThat(redirect(authorize + "&state=xyz&response_mode=fragment"))
                .startsWith("https://client.example/cb#code=").endsWith("&state=xyz");
        // Without response_mode, the code and state go in the query string.
        assertThat(redirect(authorize + "&state=xyz")).startsWith("https://client.example/cb?code=").endsWith("&state=xyz");
        // With no state in the request, none is added to the redirect.
        assertThat(redirect(authorize + "&response_mode=fragment")).contains("#code=").doesNotContain("state");
    }

    private String redirect(String uri) throws Exception {
        // user("alice") acts as a logged-in user, so the endpoint issues a code with a 302 instead
        // of sending the browser to a login page.
        return mockMvc.perform(get(uri).with(user("alice"))).andExpect(status().isFound()).andReturn().getResponse()
                .getRedirectedUrl();
    }

    private ResultActions call(String uri, String token) throws Exception {
        return mockMvc.perform(get(uri).header("Authorization", "Bearer " + token));
    }

    /**
     * Builds a token with subject alice and one given claim, signed RS256 with the test key; no
     * expiry is set.
     */
    private String token(String claim, Object value) throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256),
                new JWTClaimsSet.Builder().subject("alice").claim(claim, value).build());
        jwt.sign(new RSASSASigner(rsaKey));
        return jwt.serialize();
    }
}
