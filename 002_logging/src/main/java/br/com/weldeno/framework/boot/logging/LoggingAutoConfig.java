/*
 * Hooks the request-logging interceptor into Spring MVC so it runs around handled web requests,
 * but only when Spring MVC's configurer and interceptor types are on the classpath.
 */
package br.com.weldeno.framework.boot.logging;

import br.com.weldeno.framework.boot.logging.interceptor.RequestLoggingInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ConditionalOnClass({WebMvcConfigurer.class, HandlerInterceptor.class})
public class LoggingAutoConfig implements WebMvcConfigurer {

    // Must resolve to a bean, or startup fails.
    @Autowired
    private RequestLoggingInterceptor loggingInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are added, so it applies to all request paths.
        registry.addInterceptor(loggingInterceptor);
    }
}
