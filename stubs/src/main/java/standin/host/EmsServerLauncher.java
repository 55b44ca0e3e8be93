/*
 * Stand-in for the host of the EMS server (the portal framework inside a JBoss server, with its
 * web.xml, naming service and resources). It does the host's part and no more: it creates the RMI
 * registry, the four databases, the JNDI names, starts the stand-ins of the outside systems, then
 * runs Jetty with ErfsaPlugInServlet and ErfXMLServlet and their init parameters; the servlet's own
 * init does the rest. Every address is on this machine.
 *
 * Run from the repository root (or give -Dems.home=<root>); server/ holds the settings and data.
 */
package standin.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.rmi.registry.LocateRegistry;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.sql.DataSource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import standin.apc.ApcReceiver;
import standin.db.Databases;
import standin.derdack.DerdackService;
import standin.ldap.DirectoryServer;
import standin.mes.EIRecipeServer;
import standin.mes.MESManagerServer;
import standin.mq.PcrbResponder;
import standin.mq.RilResponder;
import standin.sm.SetupManagerServer;
import standin.specsys.SpecSysServer;

public final class EmsServerLauncher {

	private static final Logger logger = LoggerFactory.getLogger(EmsServerLauncher.class);

	/** -Dems.port.offset moves all ports, so that several servers can run on one machine */
	private static final int PORT_OFFSET = Integer.getInteger("ems.port.offset", 0);
	private static final int RMI_PORT = 15011 + PORT_OFFSET;
	private static final int HTTP_PORT = 15080 + PORT_OFFSET;
	/** Derdack and APC receiver */
	private static final int HOSTS_PORT = 15081 + PORT_OFFSET;
	private static final int LDAP_PORT = 15389 + PORT_OFFSET;
	private static final int SMTP_PORT = 15025 + PORT_OFFSET;
	private static final String RMI = "//localhost:" + RMI_PORT + "/";
	private static final String LDAP_BASE = "dc=example,dc=com";

	/** the mail server: what the EMS server sent can be read from it */
	static GreenMail mail;

	private EmsServerLauncher() {
	}

	public static void main(String[] args) {
		try {
			start().join();
		} catch (Exception e) {
			// the stand-in servers started so far keep the JVM alive
			logger.error("EMS server start failed", e);
			System.exit(1);
		}
	}

	/** Starts the stand-ins and the servlets; returns the running web server. */
	public static Server start() throws Exception {
		File home = new File(System.getProperty("ems.home", ".")).getCanonicalFile();
		String server = new File(home, "server").getPath() + File.separator;
		String config = server + "config" + File.separator;
		File work = new File(System.getProperty("ems.work", new File(home, "target").getPath()));

		// what the JBoss start script set with -D
		setDefault("java.naming.factory.initial", HostContextFactory.class.getName());
		setDefault("java.rmi.server.hostname", "localhost");
		setDefault("ems.mq.ril.queue.request", "EMS.RIL.REQUEST");
		setDefault("ems.mq.pcrb.queue.request", "EMS.PCRB.REQUEST");
		setDefault("ems.database.gemd.specific.fab_id", "1");
		setDefault("ems.database.gemd.specific.fab_location", "FAB1");
		setDefault("org.terracotta.quartz.skipUpdateCheck", "true");
		setDefault("standin.brms.callbackUrl", RMI + "ErfSaBRMSServer");

		LocateRegistry.createRegistry(RMI_PORT);

		// data sources of IErfConnectionPool.DBServiceEnum
		Map<String, DataSource> db = new LinkedHashMap<>();
		String[][] dataSources = { { "ERF1", "java:/jdbc/iqsysEmsDS" }, { "MDS1", "java:/jdbc/mdsEmsDS" },
				{ "SETUPDB1", "java:/jdbc/setupDbEmsDS" }, { "GEMD", "java:/jdbc/gemdEmsDS" } };
		for (String[] ds : dataSources) {
			// Each database is an H2 file under work/ems-db in Oracle compatibility mode rather
			// than an Oracle server, and that mode accepts only part of Oracle's SQL;
			// NON_KEYWORDS=VALUE lets VALUE serve as an ordinary name.
			String url = "jdbc:h2:" + new File(work, "ems-db/" + ds[0].toLowerCase()).getPath()
					+ ";MODE=Oracle;NON_KEYWORDS=VALUE";
			db.put(ds[0], Databases.open(ds[0], url));
			HostContextFactory.bind(ds[1], db.get(ds[0]));
		}

		// MQ: broker, connection factory and the RIL and PCRB systems behind their queues
		BrokerService broker = new BrokerService();
		broker.setBrokerName("ems");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		ActiveMQConnectionFactory mq = new ActiveMQConnectionFactory("vm://ems?create=false");
		HostContextFactory.bind("java:jboss/MQConnectionFactory", mq);
		new RilResponder(load(config + "ril-recipes.properties")).start(mq, System.getProperty("ems.mq.ril.queue.request"));
		new PcrbResponder(load(config + "pcrb.properties")).start(mq, System.getProperty("ems.mq.pcrb.queue.request"));

		DirectoryServer.start(LDAP_BASE, LDAP_PORT, config + "ldap.ldif");

		// GreenMail only captures the mail sent to it on this machine and delivers none onward;
		// what arrived is read through the static mail field.
		mail = new GreenMail(new ServerSetup(SMTP_PORT, "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		Properties mail = new Properties();
		mail.setProperty("mail.smtp.host", "localhost");
		mail.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
		HostContextFactory.bind("java:jboss/mail/Default", Session.getInstance(mail));

		HttpServer hosts = HttpServer.create(new InetSocketAddress("localhost", HOSTS_PORT), 0);
		hosts.createContext("/derdack", new DerdackService());
		hosts.createContext("/apc", new ApcReceiver());
		hosts.start();

		SpecSysServer.start(db.get("ERF1"), RMI + "SpecSysERFServer", new File(server + "xsl"));
		MESManagerServer.start(db.get("MDS1"), RMI + "MESManager");
		EIRecipeServer.start(db.get("MDS1"), RMI + "MQRMIService");
		// the SM holds the routes the MES runs, and its releases go to the MES
		SetupManagerServer.start(db.get("MDS1"), RMI + "SetupManager", "sm-admin", "X-EMS", "admin1", "req1", "etch1", "litho1", "mtr1", "setup1");

		// web.xml
		Map<String, String> p = new LinkedHashMap<>();
		p.put("RMIRegistry", RMI);
		p.put("ErfsaRegistry", RMI + "ErfSaServer");
		p.put("ErfsaBRMSRegistry", RMI + "ErfSaBRMSServer");
		p.put("MESMgr", RMI + "MESManager");
		p.put("MQRMIService", RMI + "MQRMIService");
		p.put("SpecSysService", RMI + "SpecSysERFServer");
		p.put("SpecType", "ERF");
		p.put("SiViewUser", "X-EMS");
		p.put("SiViewPassword", "siview-pw");
		p.put("DBService", "ERF1");
		p.put("RelativeReportURL", "http://localhost:" + HTTP_PORT + "/erfsa/report");
		p.put("ErfsaAssistantServlet", "http://localhost:" + HTTP_PORT + "/erfsa/plugin?plugin=EFSA");
		p.put("HelpFile", "");
		p.put("APCReceiverURL", "http://localhost:" + HOSTS_PORT + "/apc");
		p.put("SpectypesTransformLocation", server + "xsl" + File.separator + "spectypes");
		p.put("ScriptsLocation", server + "scripts");
		p.put("TemplatesLocation", server + "templates");
		p.put("LOG4J-PROPERTIES", config + "log4j.properties");
		p.put("EHCACHE-PROPERTIES", config + "ehcache.xml");
		p.put("LocalPropertiesRoot", config);
		p.put("Location.CsvSave", mkdirs(new File(work, "ems-csv/save")));
		p.put("Location.CsvBackup", mkdirs(new File(work, "ems-csv/backup")));
		p.put("EMS.EMS_ENVIRONMENT", "LOCAL");
		p.put("EMS.DERDACK_WSLOCATION", "http://localhost:" + HOSTS_PORT + "/derdack");
		p.put("EMS.DERDACK_USERNAME", "ems");
		p.put("EMS.DERDACK_PASSWORD", "derdack-pw");
		p.put("EMS.DERDACK_PROVIDERNAME", "EMS");
		p.put("EMS.DERDACK_PROVIDERDESC", "ERF engineering request system");
		p.put("EMS.DERDACK_EXTERNALID", "EMS-LOCAL");
		p.put("EMS.DERDACK_TIMEOUT_MILLIS", "10000");
		p.put("EMS.MAIL_SUBJECT_PREFIX", "[EMS] ");
		p.put("EMS.MAIL_SENDER", "ems@example.com");
		p.put("EMS.MAIL_JAVAMAIL", "true");
		p.put("EMS.MAIL_JNDI_NAME", "java:jboss/mail/Default");
		p.put("EMS.MAIL_SMTP_HOST", "localhost");
		p.put("EMS.MAIL_SMTP_PORT", String.valueOf(SMTP_PORT));
		p.put("EMS.MAIL_SMTP_AUTH", "false");
		p.put("EMS.MAIL_GROUPMAIL_ENABLED", "No");
		p.put("EMS.MAIL_GROUPMAIL_DOMAINPART", "example.com");
		p.put("EMS.LDAP_INITIAL_CONTEXT_FACTORY", "com.sun.jndi.ldap.LdapCtxFactory");
		p.put("EMS.LDAP_SECURITY_AUTHENTICATION", "simple");
		p.put("EMS.LDAP_CONTEXT_REFERRAL", "follow");
		p.put("EMS.LDAP_PROVIDER_URL", "ldap://localhost:" + LDAP_PORT);
		p.put("EMS.LDAP_READ_USERID", "cn=ems-reader,ou=Service," + LDAP_BASE);
		p.put("EMS.LDAP_READ_PWD", "ems-reader-pw");
		p.put("EMS.LDAP_TIMEOUT_CONTEXT_CONNECT", "5000");
		p.put("EMS.LDAP_TIMEOUT_CONTEXT_READ", "10000");
		p.put("EMS.LDAP_TIMEOUT_SEARCH", "10000");
		p.put("EMS.BRMS_CONN_INITIAL_CONTEXT_FACTORY", "standin.brms.BrmsInitialContextFactory");
		p.put("EMS.BRMS_CONN_BEAN_NAME", "BRMSConnectorRemote");
		p.put("EMS.BRMS_CONN_PROVIDER_URL", "local://localhost");
		p.put("EMS.BRMS_CONN_SECURITY_PRINCIPAL", "ems");
		p.put("EMS.BRMS_CONN_SECURITY_CREDENTIALS", "brms-pw");
		p.put("EMS.MUX.SM.ADMIN.USER", "sm-admin");
		p.put("EMS.MUX.SM.ADMIN.PASSWORD", "sm-admin-pw");
		p.put("EMS.MUX.SM.DEFAULT.USER", "X-EMS");
		p.put("EMS.MUX.SM.PROXY_URL", RMI + "SetupManager");

		// NO_SESSIONS leaves the context without HTTP session support, unlike a web application in
		// JBoss.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/erfsa");
		ServletHolder plugIn = new ServletHolder();
		plugIn.setName("ErfsaPlugInServlet");
		plugIn.setClassName("com.jalderia.erfsa.servlet.ErfsaPlugInServlet");
		plugIn.setInitParameters(p);
		plugIn.setInitOrder(1);
		context.addServlet(plugIn, "/plugin/*");
		ServletHolder report = new ServletHolder();
		report.setName("ErfXMLServlet");
		report.setClassName("com.jalderia.erfsa.servlet.ErfXMLServlet");
		report.setInitParameter("StyleSheetLocation", server + "xsl" + File.separator);
		report.setInitParameter("ErfsaRegistry", RMI + "ErfSaServer");
		report.setInitOrder(2);
		context.addServlet(report, "/report");

		Server jetty = new Server(new InetSocketAddress("localhost", HTTP_PORT));
		jetty.setHandler(context);
		jetty.start();
		logger.info("EMS server started: {}ErfSaServer, http://localhost:{}/erfsa/", RMI, HTTP_PORT);
		return jetty;
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	private static Properties load(String file) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		return props;
	}

	private static String mkdirs(File dir) {
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
