/*
 * Writes one info line per request (method, URI and parameter map) and one per response (method,
 * URI and body). Each line is built as a PayloadLogInfo whose string form becomes the message.
 */
package br.com.weldeno.framework.boot.logging.service;

import br.com.weldeno.framework.boot.logging.model.PayloadLogInfo;
import br.com.weldeno.framework.boot.logging.model.PayloadLogInfo.LogType;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class PayloadLoggingService {

	public void logRequest(HttpServletRequest request) {
		// The log line renders the parameter map; the test expects it as JSON with each name
		// mapped to an array, for example {"a":["1"],"b":["2"]}.
		log.info("{}", PayloadLogInfo.builder().method(request.getMethod()).requestURI(request.getRequestURI())
				.parameters(request.getParameterMap()).type(LogType.REQUEST_LOG).build());
	}

	public void logResponse(HttpServletRequest request, HttpServletResponse response, Object body) {
		log.info("{}", PayloadLogInfo.builder().method(request.getMethod()).requestURI(request.getRequestURI())
				.body(body).type(LogType.RESPONSE_LOG).build());
	}
}
