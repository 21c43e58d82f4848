/*
 * Feign request interceptor that puts an OAuth2 bearer token on every outgoing request. For each
 * request it asks the authorized client manager to authorize the configured client registration.
 * It does so on behalf of the current security-context user, or of a local anonymous token when
 * none is set. It then writes the resulting access token value into the Authorization header.
 */
package br.com.weldeno.framework.boot.security.feign.interceptor;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.OAuth2AuthorizeRequest;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;

public class ClientCredentialsRequestInterceptor implements RequestInterceptor {

    private static final String TOKEN_TYPE = "Bearer";

    @Lazy
    @Autowired
    private OAuth2AuthorizedClientManager authorizedClientManager;

    private String clientRegistrationId;

    public ClientCredentialsRequestInterceptor(String clientRegistrationId) {
        this.clientRegistrationId = clientRegistrationId;
    }

    @Override
    public void apply(RequestTemplate requestTemplate) {
        String accessToken = getAccessToken();
        // The header becomes "Bearer <token>", with one space between the type and the value.
        requestTemplate.header("Authorization", TOKEN_TYPE + " " + accessToken);
    }

    private String getAccessToken() {
        // A principal is always supplied because the authorize-request builder rejects a null one.
        OAuth2AuthorizeRequest authorizeRequest = OAuth2AuthorizeRequest.withClientRegistrationId(clientRegistrationId).
                principal(this.getEndUserAuthenticationToAttach()).
                build();

        OAuth2AuthorizedClient authorizedClient = authorizedClientManager.authorize(authorizeRequest);

        return authorizedClient.getAccessToken().getTokenValue();
    }

    private Authentication getEndUserAuthenticationToAttach() {
        Authentication endUserAuthentication = SecurityContextHolder.getContext().getAuthentication();
        if (endUserAuthentication == null) {
            // Built with null authorities, so this token grants nothing. Its String principal
            // "anonymous" is also what getName returns, so every call made without a logged-in
            // user uses that same name.
            endUserAuthentication = new AbstractAuthenticationToken(null) {
                @Override
                public Object getCredentials() {
                    return "";
                }

                @Override
                public Object getPrincipal() {
                    return "anonymous";
                }
            };
        }
        return endUserAuthentication;
    }
}
