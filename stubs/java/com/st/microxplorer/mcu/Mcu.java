package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): the MCU loaded from a small XML
// description file (see stubs/sample/sample-mcu.xml), with lookups over its contexts, IPs,
// middlewares, third-party packs, pins, interrupts, DMA requests and services.

import com.st.microxplorer.codegenerator.Argument;
import com.st.microxplorer.codegenerator.Config;
import com.st.microxplorer.codegenerator.LibMethod;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefConfigFile;
import com.st.microxplorer.mcu.rif.RIFService;
import com.st.microxplorer.mcu.rtos.RtosManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Mcu {
	private String name;
	private String family;
	private String die;
	private boolean halSupported;
	private boolean trustZone;
	private boolean rifSupported;
	private File folder;
	private final List<String> cores = new ArrayList<String>();
	private final ArrayList<Context> contexts = new ArrayList<Context>();
	private final List<IP> ips = new ArrayList<IP>();
	private final List<ThirdPartySw> availablePacks = new ArrayList<ThirdPartySw>();
	private final List<Pin> pins = new ArrayList<Pin>();
	private NVICService nvic;
	private final DmaSet dmaSet = new DmaSet();
	private TZService tzService;
	private final RIFService rifService = new RIFService();
	private final RtosManager rtosManager = new RtosManager();

	public String getName() { return name; }
	public String getFamily() { return family; }
	public String getDie() { return die; }
	public boolean isHALSupported() { return halSupported; }
	public boolean getTrustZoneEnable() { return trustZone; }
	public boolean isRIFSupported() { return rifSupported; }
	/** The folder of the MCU file, where the sample's help pages, database and packs are. */
	public File getFolder() { return folder; }
	public List<String> getCores() { return cores; }
	public List<Context> getContexts() { return contexts; }
	public List<IP> getListOfIP() { return ips; }
	/** The pins of the MCU file that hold a signal. */
	public List<Pin> getMappedPins() {
		List<Pin> mapped = new ArrayList<Pin>();
		for (Pin pin : pins) {
			if (pin.getSignal() != null) {
				mapped.add(pin);
			}
		}
		return mapped;
	}

	public Pin getPin(String name) {
		for (Pin pin : pins) {
			if (pin.getName().equals(name)) {
				return pin;
			}
		}
		return null;
	}

	public NVICService getNVICService() { return nvic; }
	public DmaSet getDmaSet() { return dmaSet; }
	public TZService getTZService() { return tzService; }
	public RIFService getRIFService() { return rifService; }
	public RtosManager getRtosManager() { return rtosManager; }
	public List<ThirdPartySw> getAvailableThirdParties() { return availablePacks; }

	public List<Context> getCubeContexts() {
		ArrayList<Context> cube = new ArrayList<Context>();
		for (Context c : contexts) {
			if ("CUBE".equalsIgnoreCase(c.getGenType())) {
				cube.add(c);
			}
		}
		return cube;
	}

	public Context getContextByShortName(String shortName) {
		for (Context c : contexts) {
			if (c.getShortName().equals(shortName)) {
				return c;
			}
		}
		return null;
	}

	public IP getIP(String instanceName) {
		for (IP ip : ips) {
			if (ip.getInstanceName().equals(instanceName)) {
				return ip;
			}
		}
		return null;
	}

	public List<Middleware> getMiddlewares() {
		List<Middleware> list = new ArrayList<Middleware>();
		for (IP ip : ips) {
			if (ip instanceof Middleware) {
				list.add((Middleware) ip);
			}
		}
		return list;
	}

	public List<IP> getInUseIPs() {
		List<IP> list = new ArrayList<IP>();
		for (IP ip : ips) {
			if (ip.isUsed()) {
				list.add(ip);
			}
		}
		return list;
	}

	/** Adds an available third-party pack to the project; null when there is none of that name. */
	public ThirdPartySw addThirdParty(String instanceName) {
		for (ThirdPartySw pack : availablePacks) {
			if (pack.getInstanceName().equals(instanceName) && !ips.contains(pack)) {
				ips.add(pack);
				return pack;
			}
		}
		return null;
	}

	/** Takes an added third-party pack out of the project; null when none of that name was added. */
	public ThirdPartySw removeThirdParty(String instanceName) {
		for (ThirdPartySw pack : availablePacks) {
			if (pack.getInstanceName().equals(instanceName) && ips.remove(pack)) {
				pack.resetToFile();
				return pack;
			}
		}
		return null;
	}

	/** Values, modes, contexts, pins, interrupts and DMA requests back to the file's; added packs removed. */
	public void resetToFile() {
		ips.removeAll(availablePacks);
		for (IP ip : ips) {
			ip.resetToFile();
		}
		for (ThirdPartySw pack : availablePacks) {
			pack.resetToFile();
		}
		for (Pin pin : pins) {
			pin.reset();
		}
		if (nvic != null) {
			for (Interrupt it : nvic.getInterrupts()) {
				it.reset();
			}
		}
		for (IDMAService dma : dmaSet.getDMAServiceList()) {
			for (UserDMARequest request : dma.getRequests()) {
				request.reset();
			}
		}
	}

	/* ---------------- loading ---------------- */

	public static Mcu load(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		Mcu mcu = new Mcu();
		mcu.folder = file.getAbsoluteFile().getParentFile();
		mcu.name = root.getAttribute("name");
		mcu.family = root.getAttribute("family");
		mcu.die = root.getAttribute("die");
		mcu.halSupported = !"false".equals(root.getAttribute("hal"));
		mcu.trustZone = "true".equals(root.getAttribute("trustZone"));
		mcu.rifSupported = "true".equals(root.getAttribute("rif"));
		if (!root.getAttribute("cores").isEmpty()) {
			mcu.cores.addAll(Arrays.asList(root.getAttribute("cores").split(",")));
		}
		if (mcu.trustZone) {
			mcu.tzService = new TZService();
		}
		for (Element e : children(root, null)) {
			switch (e.getTagName()) {
				case "Context":
					mcu.contexts.add(new Context(e.getAttribute("name"), e.getAttribute("shortName"),
							e.getAttribute("genType"), "true".equals(e.getAttribute("secure"))));
					break;
				case "TzRule":
					if (mcu.tzService != null) {
						mcu.tzService.getConsistencyRules().put(e.getAttribute("name"), e.getAttribute("status"));
					}
					break;
				default:
					break;
			}
		}
		for (Element e : children(root, null)) {
			IP ip = mcu.createIp(e);
			if (ip == null) {
				continue;
			}
			mcu.fillIp(ip, e);
			if (ip instanceof ThirdPartySw) {
				mcu.availablePacks.add((ThirdPartySw) ip);
			} else {
				mcu.ips.add(ip);
			}
		}
		return mcu;
	}

	private IP createIp(Element e) {
		String instance = e.getAttribute("instance");
		String ipName = e.getAttribute("name").isEmpty() ? instance : e.getAttribute("name");
		switch (e.getTagName()) {
			case "Ip":
				return new IP(this, instance, ipName);
			case "Gpio":
				for (Element p : children(e, "Pin")) {
					pins.add(new Pin(p.getAttribute("name"), p.getAttribute("signal"), p.getAttribute("label"), p.getAttribute("ip")));
				}
				return new GPIOService(this, instance);
			case "Nvic":
				nvic = new NVICService(this, instance);
				for (Element i : children(e, "Interrupt")) {
					nvic.getInterrupts().add(new Interrupt(i.getAttribute("name"), i.getAttribute("ip"),
							"true".equals(i.getAttribute("enabled")), intAttribute(i, "preemption"), intAttribute(i, "sub")));
				}
				return nvic;
			case "Dma":
				DMAService dma = new DMAService(this, instance, ipName);
				for (Element p : children(e, "RequestParam")) {
					dma.getRequestParameters().add(createParameter(dma, p));
				}
				for (Element r : children(e, "Request")) {
					Map<String, String> values = new LinkedHashMap<String, String>();
					for (Element v : children(r, "Set")) {
						values.put(v.getAttribute("param"), v.getAttribute("value"));
					}
					Context context = null;
					for (Context c : contexts) {
						if (c.getName().equals(r.getAttribute("context"))) {
							context = c;
						}
					}
					dma.getRequests().add(new UserDMARequest(r.getAttribute("name"), r.getAttribute("ip"), context, dma, values));
				}
				dmaSet.getDMAServiceList().add(dma);
				return dma;
			case "Middleware":
				Middleware mw = new Middleware(this, instance, ipName);
				if ("true".equals(e.getAttribute("rtos"))) {
					rtosManager.setRtosInstance(instance);
					for (Element t : children(e, "Task")) {
						rtosManager.getTasks().add(t.getAttribute("name"));
					}
				}
				return mw;
			case "ThirdParty":
				ThirdPartySw pack = new ThirdPartySw(this, instance, ipName);
				pack.setPackName(e.getAttribute("pack"));
				pack.setDescription(e.getAttribute("description"));
				pack.setDbPath(new File(folder, e.getAttribute("folder")).getAbsolutePath() + File.separator);
				for (Element f : children(e, "File")) {
					pack.getFiles().add(f.getAttribute("path"));
				}
				return pack;
			default:
				return null;
		}
	}

	private void fillIp(IP ip, Element e) {
		ip.setVersion(e.getAttribute("version"));
		ip.setIPGroup(e.getAttribute("group"));
		ip.setPowerDomainName(e.getAttribute("powerDomain"));
		ip.setVisible(!"false".equals(e.getAttribute("visible")));
		ip.setHalSupported(!"false".equals(e.getAttribute("hal")));
		ip.setLongDescription(e.hasAttribute("description") ? e.getAttribute("description") : null);
		if ("true".equals(e.getAttribute("rifAware"))) {
			ip.setRifAware(true);
			rifService.listRifAwareIps.add(ip.getInstanceName());
		}
		for (String c : e.getAttribute("contexts").split(",")) {
			for (Context context : contexts) {
				if (context.getName().equals(c.trim())) {
					ip.getContextAllowed().getContextsContainingIP().add(context);
				}
			}
		}
		ip.initialContexts.addAll(ip.getContextAllowed().getContextsContainingIP());
		for (String d : e.getAttribute("dependencies").split(",")) {
			if (!d.trim().isEmpty()) {
				ip.getIpDependencies().add(d.trim());
			}
		}
		for (Element m : children(e, "Mode")) {
			ip.addMode(m.getAttribute("name"), "true".equals(m.getAttribute("set")));
		}
		for (Element p : children(e, "Param")) {
			RefParameter param = createParameter(ip, p);
			ip.refParameters.add(param);
			if (p.hasAttribute("context")) ip.setParametersInContext(true);
			for (Element sub : children(p, "Param")) {
				RefParameter subParam = createParameter(ip, sub);
				param.getSubParameters().add(subParam);
				ip.refParameters.add(subParam);
			}
		}
		if (ip instanceof Middleware) {
			Middleware mw = (Middleware) ip;
			for (Element f : children(e, "ConfigFile")) {
				mw.getListOfRefConfigFiles().add(new RefConfigFile(f.getAttribute("name"), f.getAttribute("template"),
						new MwFile(f.getAttribute("file"), f.getAttribute("condition")), arguments(f)));
			}
			for (Element c : children(e, "Config")) {
				Config config = new Config(c.getAttribute("name"));
				List<LibMethod> calls = new ArrayList<LibMethod>();
				for (Element call : children(c, "Call")) {
					calls.add(new LibMethod(call.getAttribute("name"), arguments(call)));
				}
				config.addLibMethod(calls);
				mw.getListOfRefConfigs().add(config);
			}
		}
	}

	/** The arguments of a library call, a configuration file or an argument. */
	private static List<Argument> arguments(Element parent) {
		List<Argument> list = new ArrayList<Argument>();
		for (Element a : children(parent, "Argument")) {
			Argument argument = new Argument(a.getAttribute("name"), a.getAttribute("param"), a.getAttribute("variable"));
			argument.getArgument().addAll(arguments(a));
			list.add(argument);
		}
		return list;
	}

	private static RefParameter createParameter(IP ip, Element e) {
		RefParameter p = new RefParameter(ip, e.getAttribute("name"));
		if (e.hasAttribute("comment")) p.setComment(e.getAttribute("comment"));
		if (e.hasAttribute("type")) p.setType(e.getAttribute("type"));
		if (e.hasAttribute("default")) p.setDefaultValue(e.getAttribute("default"));
		if (e.hasAttribute("min")) p.setMinString(e.getAttribute("min"));
		if (e.hasAttribute("max")) p.setMaxString(e.getAttribute("max"));
		if (e.hasAttribute("unit")) p.setUnit(e.getAttribute("unit"));
		if (e.hasAttribute("description")) p.setDescription(e.getAttribute("description"));
		if (e.hasAttribute("tab")) p.setTabName(e.getAttribute("tab"));
		p.setGroup(e.getAttribute("group"));
		p.setConfigurationMode("true".equals(e.getAttribute("advanced")) ? "Advanced" : "");
		p.setVisible(!"false".equals(e.getAttribute("visible")));
		p.setReadOnly("true".equals(e.getAttribute("readOnly")));
		p.setNoCheckOpt(!"false".equals(e.getAttribute("noCheck")));
		if (e.hasAttribute("condition")) p.setCondition(e.getAttribute("condition"), e.getAttribute("diagnostic"));
		if (e.hasAttribute("size")) {
			p.setArray(e.getAttribute("size"), e.getAttribute("elementType"),
					e.hasAttribute("separator") ? e.getAttribute("separator") : null, e.hasAttribute("base") ? e.getAttribute("base") : null);
		}
		for (Element v : children(e, "Value")) {
			p.getPossibleValues().add(new RefParameter.ParamValue(v.getAttribute("value"),
					v.hasAttribute("comment") ? v.getAttribute("comment") : null));
		}
		for (Element s : children(e, "Semaphore")) {
			p.addSemaphore(new RefParameterSemaphore(ip.getMcu(), ip, s.getAttribute("name"), p, s.getAttribute("value")));
		}
		return p;
	}

	private static int intAttribute(Element e, String attribute) {
		return e.getAttribute(attribute).isEmpty() ? 0 : Integer.parseInt(e.getAttribute(attribute));
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
