/*
 * Checks the rules that a parameter gets when a ParamManager is built for an IP of a new project:
 * numeric bounds in decimal or hex, list values and their comments, validity by type and check,
 * the advanced filter, and dependencies. The param method makes a manager, calls
 * unrecordParamManager on it, fills it with updateIpParameters, and returns the parameter with the
 * given name.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.ipmanager.Program;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of a parameter as its IP's ParamManager builds it. */
class ParameterRulesTest {

	@BeforeEach
	void newProject() throws Exception {
		Program.newProject();
	}

	private static Parameter param(String ip, String name) {
		ParamManager manager = new ParamManager(Program.ip(ip));
		BlockDiagram.unrecordParamManager(manager);
		manager.updateIpParameters();
		// findFirst().get() throws NoSuchElementException when no parameter has the name, which
		// fails the test.
		return manager.getAllIpParameters().stream().filter(p -> p.getName().equals(name)).findFirst().get();
	}

	@Test
	void numbersAreReadInDecimalOrHexWithinTheirBounds() {
		Parameter baudRate = param("USART1", "BaudRate");
		// Hex is read as a number, so 0x1C200 (115200) is accepted. 4000000 is still within the
		// bounds, 4000001 and 0 are outside them, and 12abc is not a number.
		assertTrue(baudRate.isPossibleValue("0x1C200"));
		assertTrue(baudRate.isPossibleValue("4000000"));
		assertFalse(baudRate.isPossibleValue("4000001"));
		assertFalse(baudRate.isPossibleValue("0"));
		assertFalse(baudRate.isPossibleValue("12abc"));
		baudRate.setCurrentValue("0x1C200");
		// Setting the hex form still counts as equal to the default value.
		assertTrue(baudRate.isEqualToDefaultValue());
		Parameter timeout = param("USART1", "ReceiverTimeout");
		// 0xFFFFFF (16777215) is accepted, while 0x1000000, one more, is refused.
		assertTrue(timeout.isPossibleValue("0xFFFFFF"));
		assertFalse(timeout.isPossibleValue("0x1000000"));
	}

	@Test
	void listValuesAndTheirCommentsCorrespond() {
		Parameter parity = param("USART1", "Parity");
		assertEquals("None", parity.getCurrentValueComment());
		// Choosing the comment Even sets the value UART_PARITY_EVEN.
		parity.setCurrentValueFromitsComment("Even");
		assertEquals("UART_PARITY_EVEN", parity.getCurrentValueString());
		assertTrue(parity.hasValidValue());
		assertFalse(parity.isPossibleValue("UART_PARITY_MARK"));
	}

	@Test
	void validityFollowsTheTypeAndTheCheck() {
		Parameter autoBaud = param("USART1", "AutoBaudRate");
		autoBaud.setCurrentValue("maybe");
		assertFalse(autoBaud.hasValidValue());
		Parameter thresholds = param("CRC", "Thresholds");
		assertTrue(thresholds.hasValidValue());
		thresholds.setCurrentValue("0x10,0x20");
		// Thresholds is valid as built, but two values, or three values ending in 0x300, are not.
		assertFalse(thresholds.hasValidValue());
		thresholds.setCurrentValue("0x10,0x20,0x300");
		assertFalse(thresholds.hasValidValue());
		Parameter odd = param("CRC", "GeneratingPolynomialOdd");
		odd.setCurrentValue("6");
		assertFalse(odd.hasValidValue());
		Parameter baudRate = param("USART1", "BaudRate");
		baudRate.setCurrentValue("FOO");
		assertFalse(baudRate.hasValidValue());
		// Without the check, a constant name such as FOO counts as a valid value.
		baudRate.setHasCheck(false);
		assertTrue(baudRate.hasValidValue());
	}

	@Test
	void advancedParametersAreLeftOutUnlessAskedOrChanged() {
		ParamManager manager = new ParamManager(Program.ip("USART1"));
		BlockDiagram.unrecordParamManager(manager);
		manager.updateIpParameters();
		assertFalse(manager.getIpParameters("default", false).stream().anyMatch(p -> p.getName().equals("OverSampling")));
		assertTrue(manager.getIpParameters("default", true).stream().anyMatch(p -> p.getName().equals("OverSampling")));
		Program.ip("USART1").setParameterValue("OverSampling", "UART_OVERSAMPLING_8");
		// The manager is updated again so that it sees the changed OverSampling value and lists it
		// among the basic or modified parameters.
		manager.updateIpParameters();
		assertTrue(manager.getBasicOrModifiedParameters("default").stream().anyMatch(p -> p.getName().equals("OverSampling")));
		assertTrue(param("USART1", "AutoBaudRate").getDependencies().stream().anyMatch(r -> r.getName().equals("AutoBaudRateMode")));
	}
}
