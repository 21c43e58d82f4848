/*
 * Answers authenticated requests that lack permission with a 403 JSON body. It reuses the entry
 * point's writer, so 401 and 403 responses share one shape.
 */
package br.com.weldeno.framework.boot.security.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

public class ModelExceptionAccessDeniedHandler implements AccessDeniedHandler {

    private final ObjectMapper objectMapper;

    public ModelExceptionAccessDeniedHandler(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
            AccessDeniedException accessDeniedException) throws IOException {
        // The exception's message becomes the message field of the body.
        ModelExceptionAuthenticationEntryPoint.writeError(objectMapper, request, response, HttpStatus.FORBIDDEN,
                accessDeniedException.getMessage());
    }
}
