/*
 * Sends one MVC request to a test controller and checks the captured standard output. The request
 * line and the response line must each appear exactly once, with parameters rendered as JSON
 * arrays and the sensitive field masked.
 */
package br.com.weldeno.framework.boot.logging.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.weldeno.framework.boot.logging.annotation.LogSensitiveData;

import lombok.Getter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class PayloadLoggingTest {

	@Autowired
	private MockMvc mockMvc;

	@Test
	void requestAndResponseAreLoggedOnceWithSensitiveDataMasked(CapturedOutput output) throws Exception {
		mockMvc.perform(get("/x").param("a", "1").param("b", "2")).andExpect(status().isOk());

		// Values appear as arrays because the servlet parameter map holds a String array for each
		// name.
		String request = "[Method: GET] [URI: /x] Parameters: {\"a\":[\"1\"],\"b\":[\"2\"]}";
		String response = "[Method: GET] [URI: /x] Body {\"name\":\"visible\",\"password\":\"****\"}";
		// Counting exactly one match catches requests or responses that get logged twice.
		assertThat(StringUtils.countOccurrencesOf(output.getOut(), request)).isOne();
		assertThat(StringUtils.countOccurrencesOf(output.getOut(), response)).isOne();
		// The raw sensitive value must not appear anywhere in the output, not only in the response
		// line.
		assertThat(output.getOut()).doesNotContain("hidden");
	}

	@Getter
	public static class Payload {

		private String name = "visible";

		/**
		 * Expected to appear as "****" in the logged response body.
		 */
		@LogSensitiveData
		private String password = "hidden";
	}

	@RestController
	public static class TestController {

		@GetMapping("/x")
		public Payload get() {
			return new Payload();
		}
	}

	/**
	 * The nested configuration boots auto-configuration plus only this controller.
	 */
	@SpringBootConfiguration
	@EnableAutoConfiguration
	@Import(TestController.class)
	static class TestApplication {
	}
}
