/*
 * Calls the methods an IP plug-in inherits, on TestPlugin instances made by helpers. Two helpers
 * bind a plug-in to an MCU and an IP and read back the output paths of its code inputs. The tests
 * cover the name and version patterns a plug-in matches, and where templates go in each context.
 * They also cover how toolchain settings sort files into groups, and that the icon getters give an
 * icon.
 */
package com.st.microxplorer.plugins.ipmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.CodeInput;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.util.ImageHelper;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The API that IP plug-ins call: availability, templates, toolchain settings, icons. */
class PluginApiTest {

	/** A plug-in as an IP plug-in author writes one. */
	static class TestPlugin extends IPUIPlugin {
		@Override
		public Component getUI() {
			return null;
		}
	}

	private static TestPlugin plugin(String match) {
		TestPlugin p = new TestPlugin();
		p.setIpMatch(match);
		return p;
	}

	@Test
	void availabilityMatchesInstanceAndVersionPatterns() throws Exception {
		Program.newProject();
		assertTrue(plugin("USART.*").isAvaibleFor("USART1"));
		assertFalse(plugin("USART.*").isAvaibleFor("TIM1"));
		// A pattern with a dash also checks the IP's version, so for USART1 only the usart_v2
		// pattern passes.
		assertTrue(plugin("USART1-usart_v2.*").isAvaibleFor("USART1"));
		assertFalse(plugin("USART1-usart_v1.*").isAvaibleFor("USART1"));
		// The pack has to be added for its name to be matched.
		assertTrue(Program.command("addpack X-CUBE-DEMOSENSOR"));
		// an X-CUBE match is never split at its dashes
		assertTrue(plugin("X-CUBE-DEMOSENSOR").isAvaibleFor("X-CUBE-DEMOSENSOR"));
		// A new project drops the pack again for the other tests.
		Program.newProject();
	}

	/** The output files of the plug-in's code inputs, as the host prints them. */
	private static List<String> outputs(IPUIPlugin p) {
		List<String> out = new ArrayList<String>();
		for (CodeInput input : p.getIP().getCodeInputList()) {
			// The workspace is replaced by "WS" so the expected paths don't depend on it.
			out.add(input.toString().replaceAll(".* -> ", "").replace(CodeGenerator.getProjectSettings().getWorkSpace(), "WS"));
		}
		return out;
	}

	private static TestPlugin pluginOn(Mcu mcu, String ip) {
		TestPlugin p = plugin(".*");
		p.setMcu(mcu);
		p.setIP(mcu.getIP(ip));
		// The name "P" sets the template folder, seen as "db/P/t.ftl" in the input below.
		p.setName("P");
		return p;
	}

	@Test
	void templatesGoToTheFoldersOfTheirContexts() throws Exception {
		Mcu running = MxSystem.getMxMcu();
		CodeGenerator.getProjectSettings().setWorkSpace("/ws");
		try {
			// the secure context uses the GFXMMU
			Mcu tz = Program.load("tz-mcu.xml");
			MxSystem.getMxSystem().setMcu(tz);
			TestPlugin p = pluginOn(tz, "TIM2");
			p.addTemplate(new HashMap<String, List>(), "t.ftl", "out.h");
			// One input per context using the IP, Secure first, then NonSecure.
			assertEquals(Arrays.asList("WS/Secure/out.h", "WS/NonSecure/out.h"), outputs(p));
			assertTrue(p.getIP().getCodeInputList().get(0).toString().contains("db/P/t.ftl -> "));
			// the list grows until clearInputs
			p.addTemplate(new HashMap<String, List>(), "t.ftl", "out2.h");
			// Two calls without clearInputs append, giving 2 + 2 = 4 inputs.
			assertEquals(4, outputs(p).size());

			// the GFXMMU is used in Boot and Appli, then in none
			Mcu bootAppli = Program.load("boot-appli-mcu.xml");
			MxSystem.getMxSystem().setMcu(bootAppli);
			TestPlugin q = pluginOn(bootAppli, "GFXMMU");
			q.addTemplate(new HashMap<String, List>(), "t.ftl", "out.h");
			assertEquals(Arrays.asList("WS/Boot/out.h", "WS/Appli/out.h", "WS/out.h"), outputs(q));
			// Clearing GFXMMU's mode takes it out of Boot and Appli, so after clearInputs only the
			// root output remains.
			bootAppli.getIP("GFXMMU").setModeSet(null, false);
			q.clearInputs();
			q.addTemplate(new HashMap<String, List>(), "t.ftl", "out.h");
			assertEquals(Arrays.asList("WS/out.h"), outputs(q));
		} finally {
			// The running MCU is put back even if a check fails.
			MxSystem.getMxSystem().setMcu(running);
		}
	}

	@Test
	void toolchainSettingsGroupFilesByKind() {
		TestPlugin p = plugin(".*");
		assertNull(p.generateHashMapSettings(null, null));
		// A null or empty file list gives no settings.
		assertNull(p.generateHashMapSettings(new ArrayList<String>(), null));
		HashMap<String, String> others = new HashMap<String, String>();
		others.put("Defines", "X");
		HashMap<String, HashMap<String, String>> s = p.generateHashMapSettings(new ArrayList<String>(Arrays.asList(
				"M/Inc/a.h", "M/Inc/b.h", "M/Win/c.h", "M/Src/a.c", "M/Src/b.cpp", "M/Src/a.c", "M/doc.txt", "M/doc.txt",
				"M/Lib/x.a", "M/Inc/d.H")), others);
		// The header path lists each folder of ".h" files once, in order, even though M/Inc holds
		// two.
		assertEquals("M/Inc;M/Win", s.get("ProjectFiles").get("HeaderPath"));
		Map<String, String> groups = s.get("Groups");
		// Source files keep their duplicates and order.
		assertEquals("M/Src/a.c;M/Src/b.cpp;M/Src/a.c", groups.get("M/Src"));
		// The doc file, listed twice, appears once.
		assertEquals("M/doc.txt", groups.get("Doc"));
		// "d.H" does not count as a header, since the check is case-sensitive, so it goes to Lib
		// with "x.a".
		assertEquals("M/Lib/x.a;M/Inc/d.H", groups.get("Lib"));
		// The map passed in is returned under "Others".
		assertEquals(others, s.get("Others"));
	}

	@Test
	void everyIconGetterFallsBackToItsGenericIcon() {
		// Each getter is asked for USART1 and must give an icon, its own or the generic one.
		assertNotNull(ImageHelper.getOpenIcon("USART1"));
		assertNotNull(ImageHelper.getOkIcon("USART1"));
		assertNotNull(ImageHelper.getConversionIcon("USART1"));
		assertNotNull(ImageHelper.getErrorIcon("USART1"));
		assertNotNull(ImageHelper.getWarningIcon("USART1"));
		assertNotNull(ImageHelper.getExpandIcon("USART1"));
	}
}
