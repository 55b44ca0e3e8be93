package com.jalderia.erfsa.client.bl;

import com.jalderia.fabgui.webgui.plugin.UIPlugInInterface;

import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
 * this interface is used internally in the JVM of the client
 */
public interface IErfsaEnvHelp {

	public void help();
	
	public void showFile(String filePathName);
	
	/**
	 * isURL tells whether filePathName is a URL rather than a local file path.
	 */
	public void showFile(String filePathName, boolean isURL);
	
    /**
     * Both overloads report by return value whether the clipboard was written.
     */
    public boolean copyToClipboard(Vector clipContent);

    public boolean copyToClipboard(Transferable trans);

    public Transferable getFromClipboard();
	
    /**
     * @return UIPlugInInterface
     */
    public UIPlugInInterface getMyUIPlugIn();
}
