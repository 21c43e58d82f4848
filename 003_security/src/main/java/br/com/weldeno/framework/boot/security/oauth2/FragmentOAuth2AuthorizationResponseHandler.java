/*
 * Success handler for an authorization-code request that redirects the browser back to the
 * client's redirect URI, carrying the issued code and, when present, the state. The request
 * parameter response_mode chooses where they go. "fragment", compared ignoring case, puts them
 * after "#", and any other value or none puts them in the query string. Example: a redirect URI
 * ending in /cb with code abc and state xyz ends as /cb#code=abc&state=xyz or as
 * /cb?code=abc&state=xyz.
 */
package br.com.weldeno.framework.boot.security.oauth2;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.core.endpoint.OAuth2ParameterNames;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2AuthorizationCodeRequestAuthenticationToken;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.web.util.UriComponentsBuilder;

public class FragmentOAuth2AuthorizationResponseHandler implements AuthenticationSuccessHandler {

    private final RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
        // The cast requires the authentication to be an authorization-code request token; any
        // other type throws ClassCastException.
        OAuth2AuthorizationCodeRequestAuthenticationToken authorizationCodeRequestAuthentication = (OAuth2AuthorizationCodeRequestAuthenticationToken) authentication;
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(authorizationCodeRequestAuthentication.getRedirectUri());
        String responseMode = request.getParameter("response_mode");
        if (StringUtils.equalsIgnoreCase(responseMode, "fragment")) {
            // The fragment string is assembled by hand, and setting it replaces any fragment
            // already on the redirect URI.
            String fragment= OAuth2ParameterNames.CODE + "=" + authorizationCodeRequestAuthentication.getAuthorizationCode().getTokenValue();
            // A null or blank state is left out entirely, not sent as an empty value.
            if (StringUtils.isNotBlank(authorizationCodeRequestAuthentication.getState())) {
                fragment+="&"+OAuth2ParameterNames.STATE + "=" + authorizationCodeRequestAuthentication.getState();
            }
            uriBuilder.fragment(fragment);
        }else {
            // queryParam appends to any query the redirect URI already has, without replacing it.
            uriBuilder.queryParam(OAuth2ParameterNames.CODE, authorizationCodeRequestAuthentication.getAuthorizationCode().getTokenValue());
            if (StringUtils.isNotBlank(authorizationCodeRequestAuthentication.getState())) {
                uriBuilder.queryParam(OAuth2ParameterNames.STATE, authorizationCodeRequestAuthentication.getState());
            }
        }
        redirectStrategy.sendRedirect(request, response, uriBuilder.toUriString());
    }
}
