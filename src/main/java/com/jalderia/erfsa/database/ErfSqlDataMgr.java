/*
 * Hands out one shared manager that holds a connection pool and lazily builds one helper object of
 * each type, constructing each helper with that pool. A caller sets the pool through setDBService
 * and then asks for a helper through a getDB method. The first call to a getter creates its helper
 * and caches it in a field, and later calls return that same object. The branch-routes getter is
 * the exception: it builds a new object on every call.
 */
package com.jalderia.erfsa.database;

public class ErfSqlDataMgr {

	// instance
	private static ErfSqlDataMgr instance = null;

	/**
	 * Pool passed to every helper when the helper is constructed. It is null until setDBService
	 * runs, so helpers built before then are passed null.
	 */
	protected IErfConnectionPool m_conPool = null;

	/**
	 * Cached helpers. Each stays null until its getter first runs and is then kept for the life of
	 * this manager, holding the pool that was current when it was built.
	 */
	protected ErfSqlSpecContactsData erfSqlSpecContacts = null;
	protected ErfSqlSpecData erfSqlSpec = null;
	protected ErfSqlSpecShippingData erfSqlSpecShippings = null;
	protected ErfSqlSpecRouteOps erfSqlSpecRouteOps = null;
	protected ErfSqlSpecRequestor erfSqlSpecRequester = null;
	protected ErfSqlSpecProdchar erfSqlSpecProdchar = null;
	protected ErfSqlMainData erfSqlMainData = null;
	protected ErfSqlMDSMainData erfSqlMDSMainData = null;
	protected ErfSqlSpecSystemData erfSqlSpec_SpecSystem = null;
	protected ErfSqlSpecRequestData erfSqlRequestData = null;
	protected ErfSqlSpecAttachedErfLot erfSqlSpecAttachedErfLot = null;
	protected ErfSql_ERF_PDLIST erfSql_ERF_PDLIST = null;
	protected ErfSqlIDProvider erfSqlIDProvider = null;
	protected ErfSqlMaterialType erfSqlMaterialType = null;
	protected ErfSqlReportData erfSqlReportData = null;
	protected ErfSqlCycleTimeData erfSqlCycleTimeData = null;
	protected ErfSqlXml erfSqlXml = null;
	protected ErfSqlSetupDBData erfSqlSetupDBData = null;
	protected ErfSqlNotify erfSqlNotify = null;
	protected ErfSqlUserSettingsData erfSqlUserSettingsData = null;
	protected ErfSqlPCRBData erfSqlPCRBData = null;

	/**
	 * get instance
	 */
	public static ErfSqlDataMgr getInstance() {

		// The first caller gets a new manager with no pool set, so setDBService must be called
		// before any helper is requested.
		if (instance == null) {
			instance = new ErfSqlDataMgr();
		}

		return instance;
	}

	/**
	 * Replaces the shared instance, and later getInstance calls return the given object. Passing
	 * null makes the next getInstance build a fresh manager.
	 */
	public static void setInstance(ErfSqlDataMgr testInstance) {
		instance = testInstance;

	}

	/**
	 * Only helpers created after this call see the new pool. Helpers already cached keep the pool
	 * they were built with, so set the pool before the first getDB call.
	 */
	public void setDBService(IErfConnectionPool pool) {
		this.m_conPool = pool;
	}

	public IErfConnectionPool getDBService() {
		return m_conPool;
	}

	public ErfSqlSpecProdchar getDBProdchar() {
		// Every cached getter below follows this pattern: build the helper on the first call with
		// the current pool, then reuse the cached object.
		if (this.erfSqlSpecProdchar == null)
			this.erfSqlSpecProdchar = new ErfSqlSpecProdchar(m_conPool);
		return this.erfSqlSpecProdchar;
	}

	public ErfSqlSpecContactsData getDBContacts() {
		if (this.erfSqlSpecContacts == null)
			this.erfSqlSpecContacts = new ErfSqlSpecContactsData(m_conPool);
		return this.erfSqlSpecContacts;
	}

	public ErfSqlSpecRouteOps getDBRouteOps() {
		if (this.erfSqlSpecRouteOps == null)
			this.erfSqlSpecRouteOps = new ErfSqlSpecRouteOps(m_conPool);
		return this.erfSqlSpecRouteOps;
	}

	public ErfSqlSpecRequestor getDBRequester() {
		if (this.erfSqlSpecRequester == null)
			this.erfSqlSpecRequester = new ErfSqlSpecRequestor(m_conPool);
		return this.erfSqlSpecRequester;
	}

	public ErfSqlSpecShippingData getDBShipping() {
		if (this.erfSqlSpecShippings == null)
			this.erfSqlSpecShippings = new ErfSqlSpecShippingData(m_conPool);
		return this.erfSqlSpecShippings;
	}

	public ErfSqlSpecData getDBSpec() {
		if (this.erfSqlSpec == null)
			this.erfSqlSpec = new ErfSqlSpecData(this.m_conPool);
		return this.erfSqlSpec;
	}

	public ErfSqlMainData getDBMain() {
		if (this.erfSqlMainData == null)
			this.erfSqlMainData = new ErfSqlMainData(this.m_conPool);
		return this.erfSqlMainData;
	}

	public ErfSqlMDSMainData getDBMDSMain() {
		if (this.erfSqlMDSMainData == null)
			this.erfSqlMDSMainData = new ErfSqlMDSMainData(this.m_conPool);
		return this.erfSqlMDSMainData;
	}

	public ErfSqlSpecSystemData getDBSpec_Specsystem() {
		if (this.erfSqlSpec_SpecSystem == null)
			this.erfSqlSpec_SpecSystem = new ErfSqlSpecSystemData(
					this.m_conPool);
		return this.erfSqlSpec_SpecSystem;
	}

	public ErfSqlSpecRequestData getDBRequest() {
		if (this.erfSqlRequestData == null)
			this.erfSqlRequestData = new ErfSqlSpecRequestData(this.m_conPool);
		return this.erfSqlRequestData;
	}

	public ErfSqlSpecAttachedErfLot getDBSpecAttachedErfLot() {
		if (this.erfSqlSpecAttachedErfLot == null)
			this.erfSqlSpecAttachedErfLot = new ErfSqlSpecAttachedErfLot(
					this.m_conPool);
		return this.erfSqlSpecAttachedErfLot;
	}

	public ErfSqlIDProvider getDBSpecErfIDprovider() {
		if (this.erfSqlIDProvider == null)
			this.erfSqlIDProvider = new ErfSqlIDProvider(this.m_conPool);
		return this.erfSqlIDProvider;
	}

	public ErfSql_ERF_PD_SV getDBSpecErfSpecBranchroutes() {
		// Not cached: each call returns a new object bound to the current pool, so unlike the
		// other getters it reflects a later setDBService.
		return new ErfSql_ERF_PD_SV(m_conPool);
	}

	public ErfSqlMaterialType getDBMaterialType() {
		if (this.erfSqlMaterialType == null)
			this.erfSqlMaterialType = new ErfSqlMaterialType(m_conPool);
		return this.erfSqlMaterialType;
	}

	public ErfSqlReportData getDBReportData() {
		if (this.erfSqlReportData == null)
			this.erfSqlReportData = new ErfSqlReportData(m_conPool);
		return this.erfSqlReportData;
	}

	public ErfSqlCycleTimeData getDBCycleTimeData() {
		if (this.erfSqlCycleTimeData == null)
			this.erfSqlCycleTimeData = new ErfSqlCycleTimeData(m_conPool);
		return this.erfSqlCycleTimeData;
	}

	public ErfSqlXml getDBXml() {
		if (this.erfSqlXml == null)
			this.erfSqlXml = new ErfSqlXml(m_conPool);
		return this.erfSqlXml;
	}

	public ErfSqlSetupDBData getDBSetupDB() {
		if (this.erfSqlSetupDBData == null)
			this.erfSqlSetupDBData = new ErfSqlSetupDBData(m_conPool);
		return erfSqlSetupDBData;
	}

	public ErfSqlNotify getDBNotify() {
		if (this.erfSqlNotify == null)
			this.erfSqlNotify = new ErfSqlNotify(m_conPool);
		return this.erfSqlNotify;
	}

	public ErfSqlUserSettingsData getDBUserSettingsData() {
		if (this.erfSqlUserSettingsData == null)
			this.erfSqlUserSettingsData = new ErfSqlUserSettingsData(m_conPool);
		return this.erfSqlUserSettingsData;
	}
	
	public ErfSqlPCRBData getDBPCRBData() {
		if (this.erfSqlPCRBData == null)
			this.erfSqlPCRBData = new ErfSqlPCRBData(m_conPool);
		return this.erfSqlPCRBData;
	}

}
