/*
 * A Jackson serializer that writes the mask string in place of any value it is bound to, whatever
 * the value's type. The logging test expects a field marked LogSensitiveData to come out as that
 * mask.
 */
package br.com.weldeno.framework.boot.logging.annotation;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class LogSensitiveDataSerializer extends StdSerializer<Object> {

	private static final String MASK = "****";

	public LogSensitiveDataSerializer() {
		super(Object.class);
	}

	@Override
	public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeString(MASK);
	}
}
