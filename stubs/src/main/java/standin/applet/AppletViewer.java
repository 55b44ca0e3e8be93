/*
 * Stand-in for the applet host (the browser's applet viewer) that ran the ERF client applet.
 * It gives the applet what a host gives: its parameters, its code base (the EMS server's web
 * address) and an applet context whose showDocument hands the URL to the desktop browser, or
 * logs it where there is none.
 */
package standin.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an applet in a frame. Arguments: the applet class, the code base URL, then the applet's
 * parameters as NAME=VALUE.
 */
@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext
{
    private static final Logger logger = LoggerFactory.getLogger(AppletViewer.class);

    private final URL codeBase;
    private final Map<String, String> parameters;
    private Applet applet;

    public AppletViewer(URL codeBase, Map<String, String> parameters)
    {
        this.codeBase = codeBase;
        this.parameters = parameters;
    }

    public static void main(String[] args) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 2; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        AppletViewer viewer = new AppletViewer(new URL(args[1]), params);
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        viewer.show(applet);
    }

    /** Gives the applet its stub, shows it in a frame filling the screen, then calls init and start as a host does. */
    public JFrame show(Applet applet)
    {
        this.applet = applet;
        applet.setStub(this);
        JFrame frame = new JFrame(applet.getClass().getSimpleName());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        frame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
        applet.init();
        frame.setVisible(true);
        applet.start();
        return frame;
    }

    // AppletStub
    @Override
    public boolean isActive() { return applet != null; }
    /**
     * Gives the code base; a browser gives the URL of the page holding the applet.
     */
    @Override
    public URL getDocumentBase() { return codeBase; }
    @Override
    public URL getCodeBase() { return codeBase; }
    @Override
    public String getParameter(String name) { return parameters.get(name); }
    @Override
    public AppletContext getAppletContext() { return this; }
    /**
     * Ignores the size; a browser host resizes the applet.
     */
    @Override
    public void appletResize(int width, int height) { }

    // AppletContext
    @Override
    public AudioClip getAudioClip(URL url) { return null; }
    @Override
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Gives the one applet for any name; a browser gives null for an unknown one.
     */
    @Override
    public Applet getApplet(String name) { return applet; }
    @Override
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    @Override
    public void showDocument(URL url) { showDocument(url, "_self"); }

    @Override
    public void showDocument(URL url, String target)
    {
        logger.info("showDocument " + url + " (" + target + ")");
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(url.toURI());
            }
        }
        catch (Exception e)
        {
            logger.warn("no browser for " + url + ": " + e);
        }
    }

    @Override
    public void showStatus(String status) { logger.info(status); }
    @Override
    public void setStream(String key, InputStream stream) { }
    @Override
    public InputStream getStream(String key) { return null; }
    @Override
    public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
