/*
 * Hosts PanelErfsa in a plugin-driven window and, as IErfsaEnv, supplies the RMI server stub.
 * Plugin events reach updateData: an init event derives the plugin ID, grabs the service and reads
 * parameters, then runs connect, initUser and initBRMS before starting the panel. A spec update
 * rebuilds the panel when it reports changes, and connect, logout and login events reconnect,
 * clear or rebuild the session user. The static helpers query roles, LDAP attributes and sublot
 * types through the service's server interface and fall back to empty, false or null results on
 * errors.
 */
package com.jalderia.erfsa.client.gui.window;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.IErfsaEnv;
import com.jalderia.erfsa.client.bl.tasks.TaskUtils;
import com.jalderia.erfsa.client.gui.PanelErfsa;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.fabgui.portal.data.PortalUserObject;
import com.jalderia.fabgui.webgui.data.Selector;
import com.jalderia.fabgui.webgui.gui.update.ConnectUpdateData;
import com.jalderia.fabgui.webgui.gui.update.InitUpdateData;
import com.jalderia.fabgui.webgui.gui.update.LoginUpdateData;
import com.jalderia.fabgui.webgui.gui.update.LogoutUpdateData;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIPlugInInterface;
import com.jalderia.fabgui.webgui.plugin.UISecurityInterface;
import com.jalderia.fabgui.webgui.plugin.UIUpdateData;
import com.jalderia.specsys.client.gui.data.SpecUpdateData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainErfsaWindow extends ErfsaWindow implements IErfsaEnv {

	private static final long serialVersionUID = -8751869092842382699L;

	private static Logger logger = LoggerFactory.getLogger(MainErfsaWindow.class);

	/**
	 * Stub found by connect and returned by getServerInterface; null until a lookup succeeds, and
	 * a later failed lookup keeps the previous stub.
	 */
	private EMServiceInterface erfsaServer = null;

	/**
	 * Not final because a spec update with pending changes replaces it with a fresh PanelErfsa.
	 */
	private PanelErfsa panelErfsa = null;

	final private JPanel layer = new JPanel(new BorderLayout());

	/**
	 * Prefix of the window config ID, set by the init event and reused by the connect event to
	 * build the service name.
	 */
	private String m_thePluginID = "";

	/**
	 * The panel is only built here; init and start run on the init event, after the service is
	 * grabbed and the parameters are read.
	 */
	public MainErfsaWindow(Selector sel) {
		super(sel);

		layer.setOpaque(false);
		panelErfsa = new PanelErfsa(service);
		layer.add(panelErfsa, BorderLayout.CENTER);
		service.setHelpServer(this);
		setWorkPlace(layer, false);
	}

	private void initBRMS() {
		try {
			final Map<String, String> brmsMgrConfig = service.getServerInterface().getBRMSMgrConfig();
			// TaskUtils only gets a pattern that is present and non-null; otherwise, and on a
			// RemoteException, its current pattern stays.
			if (brmsMgrConfig.containsKey("BRMS_TASK_VERSION_REPLACE_PATTERN")) {
				final String pattern = brmsMgrConfig.get("BRMS_TASK_VERSION_REPLACE_PATTERN");
				if (pattern != null) {
					TaskUtils.setPattern(pattern);
				}
			}
		} catch (RemoteException e) {
			logger.warn("Could not get pattern to removed version info of taskname from config.");
		}
	}

	/**
	 * Rights come from the three hasRight checks, but only when the security manager is a
	 * PortalUserObject; the inherited allRights flag grants all three. An exception before
	 * setSessionUser is logged and leaves the session user in service unchanged.
	 */
	private void initUser() {
		logger.info("initUser");
		try {
			UIPlugInInterface thePlugIn = getUIPlugIn();
			if (thePlugIn == null) {
				logger.info("kein Plugin da !!");
				return;
			}
			String fac = service.getServerInterface().getFacilityDefault();
			String user = thePlugIn.getSecurityManager().getUser();

			SessionUser su = new SessionUser(user, fac);
			UISecurityInterface si = thePlugIn.getSecurityManager();

			if (si instanceof PortalUserObject) {
				PortalUserObject puo = (PortalUserObject) si;

				su.setName(puo.getFirstName() + " " + puo.getLastName());
				su.setDepartment(puo.getDepartmentNumber());
				su.setTel(puo.getPhoneNumber());
				su.setEmail(puo.getEMailAddress());
				su.setPassword(puo.getPassword());
				su.setSessionID((String) thePlugIn.getData("GUI.Param.Display", ""));

				if (si.hasRight("EFSA.Right.Admin")) {
					su.setAsAdmin();
				}
				if (si.hasRight("EFSA.Right.Edit")) {
					su.setAsUser();
				}
				if (si.hasRight("EFSA.Right.SuperUser")) {
					su.setAsSuperUser();
				}
			}

			if (allRights) {
				logger.info("initUser setAllrights=" + allRights);
				su.setAsSuperUser();
				su.setAsAdmin();
				su.setAsUser();
			}
			su.setViewOnly();
			su.setMayERSRecipe(MainErfsaWindow.evalUserRoleERSRecipe(service, su.getUserId()));
			su.setUserPrincipalName(MainErfsaWindow.getUserPrincipalName(service, su.getUserId()));

			// Roles are fetched before the sublot types because those are looked up from
			// su.getRoles(); a failed role lookup gives an empty list plus an error dialog, not an
			// exception.
			final Vector<String> roles = MainErfsaWindow.getUserRoles(service, su.getUserId());
			su.setRoles(roles);
			final Vector<String> sLTs = MainErfsaWindow.getAttachableSLTs(service, su.getRoles());
			su.setAttachableSLTs(sLTs);

			service.setSessionUser(su);

			if (!su.isRegisteredUser()) {
				logger.warn("initUser, User has NONE of the ERFSA-SiView-Rights :" + user);
			}
			logger.info("initUser: "+su);
		} catch (UIException ex) {
			logger.error("initUser", ex);
		} catch (Exception e) {
			logger.error("initUser", e);
		}
	}

	/**
	 * Get userPrincipalName from the LDAP-Server via the server interface.
	 *
	 * @param service service giving access to the server
	 * @param userId user to look up
	 * @return userPrincipalName as {@link String}, or <code>null</code> if not found
	 */
	public static String getUserPrincipalName(final ErfsaService service, final String userId) {
		String principalName = null;
		try {
			final String attributeName = "userPrincipalName";
			// Only this one attribute is requested. Its first entry is used if it is a String; an
			// empty list, another type, or a remote or LDAP failure gives null.
			final Map<String, List<Object>> ldapUserAttributes = service.getServerInterface()
					.getLDAPUserAttributes(userId, new String[]{attributeName});
			if (ldapUserAttributes.containsKey(attributeName)) {
				final List<Object> list = ldapUserAttributes.get(attributeName);
				if (list.size() > 0) {
					final Object object = list.get(0);
					if (object != null && object instanceof String) {
						principalName = String.valueOf(object);
					}
				}
			}
		} catch (RemoteException e) {
			logger.error("getUserPrincipalName: " + e.getMessage(), e);
		} catch (LDAPException e) {
			logger.error("getUserPrincipalName: " + e.getMessage(), e);
		}
		return principalName;
	}

	/**
	 * Returns true at the first configured role for which the server reports a non-empty list for
	 * the user. With nothing configured, for example, it tries REQUESTOR and ERF_ADMIN. Any
	 * exception ends the loop and yields false.
	 */
	public static boolean evalUserRoleERSRecipe(final ErfsaService service, final String userID) {
		boolean res = false;
		Set<String> userRolesERSRecipe = service.getConfigManager().getUserRolesERSRecipe();
		logger.info("evalUserRoleERSRecipe userID=" + userID);

		if (userRolesERSRecipe.size() < 1) { // nothing configured in the config
			// variables
			userRolesERSRecipe = new HashSet<>();
			userRolesERSRecipe.add("REQUESTOR");
			userRolesERSRecipe.add("ERF_ADMIN");
		}
		try {
			for (String role : userRolesERSRecipe) {
				final List<String> roles = service.getServerInterface().getRolesOfUserIds(userID, role);
				if (roles != null && roles.size() > 0) {
					return true;
				}
			}
		} catch (Exception ex) {
			logger.error("Error determining roles of user! " + ex);
		}
		return res;
	}

	/**
	 * On any exception the result is empty and a modal error dialog asks the user to restart the
	 * client; showOptionDialog blocks the caller until Ok is pressed.
	 */
	public static Vector<String> getUserRoles(final ErfsaService service, final String user) {
		Vector<String> roles = new Vector<String>();
		try {
			roles.addAll(service.getServerInterface().getRolesOfUserIds(user, "%"));
		} catch (Exception ex) {
			logger.error("Error determining roles of user! " + ex);

			final String message = MessageFormat.format(
					"Error loading user permissions for {0}\n{1}\n\nYou have to restart the client to get the user permissions reloaded.",
					user, ex.getLocalizedMessage());
			final JTextArea commentArea = UIFactory.createGeneralPurposeTextArea();
			commentArea.setLineWrap(true);
			final JScrollPane scroll = new JScrollPane(commentArea);
			scroll.getViewport().add(commentArea);
			final JPanel panel = new JPanel(new BorderLayout());
			panel.add(scroll, BorderLayout.CENTER);
			panel.setOpaque(true);
			panel.setPreferredSize(new Dimension(540, 380));
			commentArea.setText(message);
			commentArea.setEditable(false);
			JOptionPane.showOptionDialog(null, panel, "Get user permissions", JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE, null, new Object[]{"Ok"}, null);
		}
		return roles;
	}

	/**
	 * Unlike getUserRoles, a failure here is only logged and gives an empty vector, with no
	 * dialog.
	 */
	public static Vector<String> getAttachableSLTs(final ErfsaService service, final Vector<String> roles) {
		Vector<String> slt = new Vector<String>();
		try {
			slt.addAll(service.getServerInterface().getLotAttachOfRoles(roles));
		} catch (Exception ex) {
			logger.error("Error determining attachable SubLotTypes for roles! " + ex);
		}
		return slt;
	}

	// ------------------------------------------------------------------------
	// Interface to PlugIn ----------------------------------------------------
	@Override
	public void updateData(final UIUpdateData theEvent) throws UIException {
		logger.info("updateData(" + theEvent + ")");
		// The superclass handles the event first. The branches below run only while a plugin is
		// attached, and any exception in them is printed and swallowed, so it does not leave
		// updateData.
		super.updateData(theEvent);
		UIPlugInInterface thePlugIn = getUIPlugIn();

		try {
			if (thePlugIn != null) {
				if (theEvent instanceof InitUpdateData) {
					logger.debug("event = UIUpdateData.UIUPDATETYPE_INIT");
					String theWindowID = getConfigID();
					logger.info("updateData: theWindowID=" + theWindowID);
					// The window ID must contain a dot. An ID such as X.Main gives the plugin ID X
					// and the service name X.Service.ErfsaService; without a dot, substring throws
					// and the rest of the init branch is skipped.
					m_thePluginID = theWindowID.substring(0, theWindowID.indexOf("."));
					logger.info("updateData: m_thePluginID=" + m_thePluginID);
					String theServiceName = m_thePluginID + ".Service.ErfsaService";
					logger.info("Grabs the service [" + theServiceName + "]");
					thePlugIn.getServiceManager().grabService(this, theServiceName);
					super.readParams();
					panelErfsa.init();
					// connect comes before initUser and initBRMS so the stub is looked up and
					// handed to service.setRMIServer before they call
					// service.getServerInterface().
					connect();
					initUser();
					initBRMS();
					panelErfsa.start();
				}
				if (theEvent instanceof SpecUpdateData) {
					SpecUpdateData theSpecUpdateData = (SpecUpdateData) theEvent;
					logger.info(theSpecUpdateData.getSpecID() + "," + theSpecUpdateData.getSpecRev() + ","
							+ theSpecUpdateData.getParentSpecID() + "," + theSpecUpdateData.getParentSpecRev());
					super.applyParams(theSpecUpdateData.getSpecID(), theSpecUpdateData.getSpecRev(),
							theSpecUpdateData.getParentSpecID(), theSpecUpdateData.getParentSpecRev());
					// The old panel is stopped and removed from index 0 of layer, which holds only
					// that panel. A new one then goes through the same init, connect, user and
					// BRMS steps as the init event.
					if (panelErfsa.checkForChanges() == true) {
						panelErfsa.stop();
						layer.remove(0);
						panelErfsa = new PanelErfsa(service);
						layer.add(panelErfsa, BorderLayout.CENTER);
						panelErfsa.init();
						connect();
						initUser();
						initBRMS();
						panelErfsa.start();
					}
				}
				// Depends on m_thePluginID from an earlier init event; before that the service
				// name starts with a bare dot.
				if (theEvent instanceof ConnectUpdateData) {
					String theServiceName = m_thePluginID + ".Service.ErfsaService";
					logger.info("Grabs the service [" + theServiceName + "]");
					thePlugIn.getServiceManager().grabService(this, theServiceName);
					logger.debug("event = ConnectUpdateData");
					connect();
				} else if (theEvent instanceof LogoutUpdateData) {
					logger.debug("event = LogoutUpdateData");
					// Logout only clears the session user and stops the panel; login then rebuilds
					// the user and restarts the same panel without calling init again.
					service.getPermissionManager().clearSessionUser();
					// disable panels
					panelErfsa.stop();
				} else if (theEvent instanceof LoginUpdateData) {
					logger.debug("event = LoginUpdateData");
					connect();
					initUser();
					initBRMS();
					panelErfsa.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.info("updateDataEnd(" + theEvent + ")");
	}

	/**
	 * Reading the registry name and the RMI lookup are caught separately, so a failed read is
	 * logged and the lookup is still attempted.
	 */
	private void connect() {
		String erfsaRegistry = "";
		try {
			erfsaRegistry = (String) getUIPlugIn().getData("GUI.Param.EFSA.Registry");
			logger.info("ErfsaRegistry=" + erfsaRegistry);
		} catch (Exception permissionExp) {
			logger.error("updateData, Problem in asserting permissions", permissionExp);
		}
		try {
			erfsaServer = (EMServiceInterface) Naming.lookup(erfsaRegistry);
			service.setRMIServer(this);
			logger.info("Successfully Located the server.");
		} catch (Exception ex) {
			logger.error("updateData, bindig RMIServer", ex);
		}
	}

	/**
	 * Gives the stub from the last successful connect, or null if no connect has succeeded.
	 */
	@Override
	public EMServiceInterface getServerInterface() {
		return erfsaServer;
	}
}
