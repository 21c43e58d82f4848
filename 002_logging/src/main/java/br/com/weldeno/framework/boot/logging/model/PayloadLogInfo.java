/*
 * Holds the method, URI, parameters and body of one request or response and renders them as a
 * single-line log string. toString appends each present part in that order. It serializes
 * parameters and body through a shared static ObjectMapper whose introspectors also consult
 * LogSensitiveDataIntrospector, then strips the line breaks. Lombok generates the getters, both
 * constructors and a builder; @Singular lets the builder take parameters one entry at a time.
 */
package br.com.weldeno.framework.boot.logging.model;

import br.com.weldeno.framework.boot.logging.annotation.LogSensitiveDataIntrospector;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Singular;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PayloadLogInfo {

	/**
	 * Matches a run of CR/LF characters together with the whitespace around it, so "a \n  b"
	 * becomes "ab".
	 */
	private static final String SINGLE_LINE_REGEX = "\\s*[\\r\\n]+\\s*";
	
	private String method;
	
	private String requestURI;
	
	private Object body;
	
	private LogType type;
	
	private static ObjectMapper mapper;
	
	static{
	    mapper = new ObjectMapper();
	    AnnotationIntrospector sis = mapper.getSerializationConfig().getAnnotationIntrospector();
	    AnnotationIntrospector dis = mapper.getDeserializationConfig().getAnnotationIntrospector();
	    // AnnotationIntrospectorPair asks the default introspector first and the sensitive-data
	    // one only where the default returns nothing; the pairing is done for both serialization
	    // and deserialization.
	    AnnotationIntrospector is1 = AnnotationIntrospectorPair.pair(sis, new LogSensitiveDataIntrospector());
	    AnnotationIntrospector is2 = AnnotationIntrospectorPair.pair(dis, new LogSensitiveDataIntrospector());
	    mapper.setAnnotationIntrospectors(is1, is2);
	}
	
	@Singular
	private Map<String, String[]> parameters;
	
	@Override
	public String toString() {
		StringBuilder logBuilder = new StringBuilder();
		
		// Add method
		if(this.method != null && ! this.method.isBlank()) {
			String method = String.format("[Method: %s]", this.method);
			logBuilder.append(method);
			logBuilder.append(" ");
		}
		
		// Add URI
		if(requestURI != null && ! requestURI.isBlank()) {
			String uri = String.format("[URI: %s]", requestURI);
			logBuilder.append(uri);
			logBuilder.append(" ");
		}
		
		// Add parameters
		if(this.parameters != null && ! this.parameters.isEmpty()) {
			try {
				String parameters = mapper.writeValueAsString(this.parameters);
				logBuilder.append("Parameters:");
				logBuilder.append(" ");
				logBuilder.append(parameters);
				logBuilder.append(" ");
			} catch (JsonProcessingException ex) {
				// A serialization failure does not abort the log line: the stack trace text is
				// appended instead, and the remaining parts are still added.
				errorMessageBuild(logBuilder, ex);
			}
		}
		
		// Add body
		if(body != null) {
			try {
				String body = mapper.writeValueAsString(this.body);
				logBuilder.append("Body");
				logBuilder.append(" ");
				logBuilder.append(body);
			} catch (JsonProcessingException ex) {
				errorMessageBuild(logBuilder, ex);
			}
		}
		
		// Removing line breaks here also flattens any stack trace added by errorMessageBuild into
		// the single line.
		return buildStringOutput(logBuilder);
	}
	
	private String buildStringOutput(StringBuilder logBuilder) {
		return logBuilder.toString()
		.replaceAll(SINGLE_LINE_REGEX, "");
	}
	
	private void errorMessageBuild(StringBuilder logBuilder, JsonProcessingException ex) {
		StringWriter error = new StringWriter();
		ex.printStackTrace(new PrintWriter(error));
		String fail = String.format("Fail %s body to json for log: %s", type, error);
		logBuilder.append(fail);
	}
	
	public enum LogType {
		REQUEST_LOG, RESPONSE_LOG;
	}
}
