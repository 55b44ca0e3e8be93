// Stand-in for the maker's portal (the host of the web-GUI plug-ins, not available): a small
// Swing host that loads one plug-in from its plug-in servlet and shows one of its windows.
//
//   java standin.portal.PortalHost <plug-in servlet URL> <user id> [key=value ...]
//
// It reads the plug-in's published parameters and classes (GET <servlet URL>) and its services
// (GET <servlet URL>?services), registers itself as the plug-in interface, calls the plug-in's
// Initializer, creates the window (and the user rule) through the plug-in's ComponentFactory, shows
// the window in a JFrame and sends it InitUpdateData (the user has logged on before the window opens, so no
// LoginUpdateData follows: the window starts its panel on either, and two starts at once race). Closing the frame sends
// LogoutUpdateData and ResetUpdateData.
// Each key=value argument becomes GUI.Param.<key> (e.g. specid=4711 specrev=A erfid=... method=...).
// System properties: portal.window (default EFSA.Window.MainErfsaWindow), portal.rule (default
// EFSA.Rule.JavaUser, "" for none), portal.rights (default EFSA.Right.Edit, comma separated),
// portal.firstName, portal.lastName, portal.department, portal.email, portal.phone, portal.password.
package standin.portal;

import com.jalderia.fabgui.portal.data.PortalUserObject;
import com.jalderia.fabgui.webgui.data.Selector;
import com.jalderia.fabgui.webgui.gui.update.InitUpdateData;
import com.jalderia.fabgui.webgui.gui.update.LogoutUpdateData;
import com.jalderia.fabgui.webgui.gui.update.ResetUpdateData;
import com.jalderia.fabgui.webgui.plugin.PlugInRegistry;
import com.jalderia.fabgui.webgui.plugin.UIComponent;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIPlugInInterface;
import com.jalderia.fabgui.webgui.plugin.UIRule;
import com.jalderia.fabgui.webgui.plugin.UISecurityInterface;
import com.jalderia.fabgui.webgui.plugin.UIUpdateData;
import com.jalderia.fabgui.webgui.service.ServiceManager;
import com.jalderia.fabgui.webgui.servlet.ServiceEntry;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalHost implements UIPlugInInterface {

	private static final Logger logger = LoggerFactory.getLogger(PortalHost.class);

	private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
	private final ServiceManager serviceManager = new ServiceManager();
	private final UISecurityInterface user;
	private JFrame frame;
	/** the frame's own title while busy (setActive(true) until setActive(false)), null while idle */
	private String title;

	public PortalHost(UISecurityInterface user) {
		this.user = user;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: PortalHost <plug-in servlet URL> <user id> [key=value ...]");
			System.exit(1);
		}
		URL servlet = new URL(args[0]);
		String userId = args[1];
		String windowSelector = System.getProperty("portal.window", "EFSA.Window.MainErfsaWindow");
		String ruleSelector = System.getProperty("portal.rule", "EFSA.Rule.JavaUser");
		String plugInId = new Selector(windowSelector).getPlugInID();

		PortalUserObject puo = new PortalUserObject(userId, System.getProperty("portal.firstName", ""),
				System.getProperty("portal.lastName", userId), System.getProperty("portal.department", ""),
				System.getProperty("portal.email", ""), System.getProperty("portal.phone", ""),
				System.getProperty("portal.password", ""),
				Arrays.asList(System.getProperty("portal.rights", plugInId + ".Right.Edit").split("\\s*,\\s*")));
		final PortalHost host = new PortalHost(puo);

		// what the plug-in servlet published
		Properties published = new Properties();
		try (InputStream in = servlet.openStream()) {
			published.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		for (String key : published.stringPropertyNames()) {
			host.data.put(key, published.getProperty(key));
		}
		host.data.put("GUI.Init.URLBase", new URL(servlet.getProtocol(), servlet.getHost(), servlet.getPort(), "/"));
		host.data.put("GUI.Param.Display", UUID.randomUUID().toString());
		Hashtable<String, String> cmdParams = new Hashtable<String, String>();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				host.data.put("GUI.Param." + args[i].substring(0, eq), args[i].substring(eq + 1));
				cmdParams.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			}
		}
		try (ObjectInputStream in = new ObjectInputStream(new URL(servlet, servlet.getPath() + "?services").openStream())) {
			for (ServiceEntry e : (ServiceEntry[]) in.readObject()) {
				host.serviceManager.register(e);
			}
		}
		PlugInRegistry.register(plugInId, host);

		String initializer = published.getProperty(plugInId + ".Class.Initializer");
		if (initializer != null) {
			Class.forName(initializer.replace('/', '.')).getMethod("initialize", String.class, Hashtable.class)
					.invoke(null, plugInId, cmdParams);
		}
		final Class<?> factory = Class.forName(published.getProperty(plugInId + ".Class.ComponentFactory").replace('/', '.'));
		final Method createRule = factory.getMethod("createUIRule", String.class);
		final Method createComponent = factory.getMethod("createUIComponent", String.class);

		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					final UIRule rule = ruleSelector.isEmpty() ? null : (UIRule) createRule.invoke(null, ruleSelector);
					final UIComponent window = (UIComponent) createComponent.invoke(null, windowSelector);
					host.frame = new JFrame(windowSelector + " - " + userId);
					host.frame.getContentPane().add(window);
					host.frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					host.frame.setSize(1280, 900);
					host.frame.addWindowListener(new WindowAdapter() {
						@Override
						public void windowClosed(WindowEvent e) {
							host.send(new LogoutUpdateData(), rule, window);
							host.send(new ResetUpdateData(), rule, window);
							System.exit(0);
						}
					});
					host.frame.setVisible(true);
					host.send(new InitUpdateData(), rule, window);
				} catch (Exception ex) {
					logger.error("cannot start " + windowSelector, ex);
					System.exit(1);
				}
			}
		});
	}

	/** Sends an event to the services, the rule and the window, in this order. */
	private void send(UIUpdateData event, UIRule rule, UIComponent window) {
		try {
			serviceManager.updateData(event);
			if (rule != null) {
				rule.updateData(event);
			}
			window.updateData(event);
		} catch (UIException ex) {
			logger.error("event " + event + " failed", ex);
		}
	}

	@Override
	public Object getData(String key) {
		return data.get(key);
	}

	@Override
	public Object getData(String key, Object defaultValue) {
		Object value = data.get(key);
		return value != null ? value : defaultValue;
	}

	@Override
	public void setData(String key, Object value) {
		if (value == null) {
			data.remove(key);
		} else {
			data.put(key, value);
		}
	}

	@Override
	public UISecurityInterface getSecurityManager() {
		return user;
	}

	@Override
	public ServiceManager getServiceManager() {
		return serviceManager;
	}

	@Override
	public void showDocument(String viewer, String target, URL url) throws UIException {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(url.toURI());
			} else {
				logger.info("showDocument (" + viewer + ", " + target + "): " + url);
			}
		} catch (Exception ex) {
			throw new UIException("cannot show " + url, ex);
		}
	}

	@Override
	public void setActive(final boolean active, final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (frame == null) {
					return;
				}
				if (active) {
					if (title == null) {
						title = frame.getTitle();
					}
					frame.setTitle(title + " - " + text);
					frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				} else if (title != null) {
					frame.setTitle(title);
					title = null;
					frame.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
	}
}
