/*
 * Wires the request logging into a Spring MVC application. The import turns the interceptor, the
 * logging service and the response advice into beans, and as a WebMvcConfigurer the class adds the
 * interceptor to the MVC interceptor chain. The condition keeps the whole configuration inactive
 * unless WebMvcConfigurer and HandlerInterceptor are on the classpath.
 */
package br.com.weldeno.framework.boot.logging.config;

import br.com.weldeno.framework.boot.logging.advice.ResponseBodyLoggingAdvice;
import br.com.weldeno.framework.boot.logging.interceptor.RequestLoggingInterceptor;
import br.com.weldeno.framework.boot.logging.service.PayloadLoggingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ConditionalOnClass({WebMvcConfigurer.class, HandlerInterceptor.class})
@Import({RequestLoggingInterceptor.class, PayloadLoggingService.class, ResponseBodyLoggingAdvice.class})
public class LoggingAutoConfig implements WebMvcConfigurer {

	@Autowired
	private RequestLoggingInterceptor loggingInterceptor;
	
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// No path patterns are given, so the interceptor applies to all request paths.
		registry.addInterceptor(loggingInterceptor);
	}
}
