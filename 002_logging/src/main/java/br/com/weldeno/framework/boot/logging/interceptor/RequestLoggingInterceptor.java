/*
 * A Spring MVC interceptor that logs each incoming request through PayloadLoggingService before
 * the handler runs.
 */
package br.com.weldeno.framework.boot.logging.interceptor;

import br.com.weldeno.framework.boot.logging.service.PayloadLoggingService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class RequestLoggingInterceptor implements HandlerInterceptor {

	@Autowired
	private PayloadLoggingService loggingService;

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		loggingService.logRequest(request);
		// Returning true lets the request go on to its handler; false would stop the chain here.
		return true;
	}
}
