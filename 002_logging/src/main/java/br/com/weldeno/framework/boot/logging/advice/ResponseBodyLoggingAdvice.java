/*
 * Intercepts each controller response body just before a message converter writes it. It passes
 * the underlying servlet request, servlet response and body to PayloadLoggingService.logResponse,
 * then hands the body back unchanged, so logging does not alter the output. Because supports
 * returns true, beforeBodyWrite runs for every return type and converter.
 */
package br.com.weldeno.framework.boot.logging.advice;

import br.com.weldeno.framework.boot.logging.service.PayloadLoggingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@ControllerAdvice
public class ResponseBodyLoggingAdvice implements ResponseBodyAdvice<Object> {

	@Autowired
	private PayloadLoggingService loggingService;
	
	@Override
	public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
		// Returning true for any return type and converter means no response body is skipped here.
		return Boolean.TRUE;
	}

	@Override
	public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest serverHttpRequest, ServerHttpResponse serverHttpResponse) {
		
		// Only servlet-based request/response pairs expose the raw servlet objects the logging
		// service takes; any other implementation is passed through without logging.
		if(serverHttpRequest instanceof ServletServerHttpRequest && serverHttpResponse instanceof ServletServerHttpResponse) {
			ServletServerHttpRequest servletServerHttpRequest =  (ServletServerHttpRequest) serverHttpRequest;
			ServletServerHttpResponse servletServerHttpResponse =  (ServletServerHttpResponse) serverHttpResponse;
			loggingService.logResponse(servletServerHttpRequest.getServletRequest(), servletServerHttpResponse.getServletResponse(), body);
		}
		
		// The same body object is returned, so what gets written is exactly what the controller
		// produced.
		return body;
	}

}
