package com.jalderia.erfsa.client.bl;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.client.bl.tasks.TaskProxy;
import com.jalderia.erfsa.serializables.SessionUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BL of the client
 * this should be a Facade over all Manager classes of the BL server Part
 * No other class shall access other functionalities than defined in this class
 */
public class ErfsaService {

    private Logger logger = LoggerFactory.getLogger(ErfsaService.class);

	private static final String LOG_FUNC4 = "setSessionUserRevokePerms";

	private static final String LOG_FUNC3 = "setHelpServer";

	private static final String LOG_FUNC2 = "setRMIServer";

	private static final String LOG_FUNC1 = "ErfsaService created";

	private IErfsaEnv m_ErfsaEnv = null;
	
	private IErfsaEnvHelp m_ErfsaEnvHelp = null;
	
    // Manager: SpecMgr
    private SpecMgr m_SpecMgr;
	
    // Manager: e.g. permission
    private PermissionMgr m_PermissionMgr;

    // Manager: MainDataMgr
    private MainDataMgr m_MainDataMgr;

    // Manager: ConfigMgr
    private ConfigMgr m_ConfigMgr;
	
	private TaskProxy taskProxy = null;

	public ErfsaService(){
		super();
		
		m_ErfsaEnv = null;
		m_ErfsaEnvHelp = null;
		
		// Managers are built before the server is set, so their constructors must not reach the
		// server interface; the server is only available after setRMIServer.
		m_SpecMgr = new SpecMgr(this);
		m_PermissionMgr = new PermissionMgr();
		
		m_MainDataMgr = new MainDataMgr(this);
		m_ConfigMgr = new ConfigMgr();
		
		logger.info(LOG_FUNC1);
		// Permission manager gets its back reference after construction, unlike the other managers
		// which receive it in their constructor.
		m_PermissionMgr.setErfsaService(this);
	}

	public void setRMIServer(IErfsaEnv server) {
		logger.info(LOG_FUNC2);
		m_ErfsaEnv = server;
	}

	public void setHelpServer(IErfsaEnvHelp rhs) {
		logger.info(LOG_FUNC3);
		m_ErfsaEnvHelp = rhs;
	}

	/**
	 * @return IErfsaEnvHelp
	 */
	public IErfsaEnvHelp getHelpServer() {
		return m_ErfsaEnvHelp;
	}

	/**
	 * @return TaskProxy
	 */
	public TaskProxy getTaskProxy() {
		return this.taskProxy;
	}

	public void setTaskProxy(TaskProxy taskProxy) {
		this.taskProxy = taskProxy;
	}


	
	/* methods to call server */
	
	/**	 * @return EMServiceInterface	 */
	public EMServiceInterface getServerInterface(){
		// Throws a NullPointerException if setRMIServer has not been called yet, since the env
		// starts as null.
		return m_ErfsaEnv.getServerInterface();
	}
	
	/* Methods to access Managers */
	
	/**	 * @return SpecMgr	 */
	public SpecMgr getSpecManager(){
		return m_SpecMgr;
	}

	/**
	 * @return ConfigMgr
	 */
	public ConfigMgr getConfigManager(){
		return m_ConfigMgr;
	}
	
	/**
	 * @return MainDataMgr
	 */
	public MainDataMgr getMainDataMgr(){
		return m_MainDataMgr;
	}
	
	
	/**
	 * @return PermissionMgr
	 */
	public PermissionMgr getPermissionManager(){
		return m_PermissionMgr;
	}
	
	/**
	 * @param pmgr the pmgr to set
	 */
	public void setPermissionManager(PermissionMgr pmgr) {
		// Replaces the manager that all session user calls below delegate to; the new one does not
		// get setErfsaService called here.
		this.m_PermissionMgr = pmgr;
	}
	
	/**
	 * @return SessionUser
	 */
	public SessionUser getSessionUser(){
		return m_PermissionMgr.getSessionUser();
	}
	
	public void setSessionUser(SessionUser su){
		m_PermissionMgr.setSessionUser(su);
	}

    public void setSessionUserRevokePerms(){
		logger.info(LOG_FUNC4);
		// Throws a NullPointerException when no session user is set; call haveUser first.
		m_PermissionMgr.getSessionUser().revokePermissions();		
	}

	/**
	 * @return true or false
	 */
	public boolean haveUser(){
		// A user counts as present only while the permission manager holds a non-null session
		// user.
		return m_PermissionMgr.getSessionUser()!=null;
	}

    /** Clear SessionUser*/
    public void clearSessionUser() {
        this.m_PermissionMgr.clearSessionUser();
    }

}
