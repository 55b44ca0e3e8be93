/*
 * A route operation list that also acts as the IRouteOpListMgr for its operations and keeps track
 * of lot names through ErfsaService. All lot names come from the service's main data manager. The
 * inner AvailableLotNames keeps them and filters out those already used by any operation.
 * setErfsaService must be called before any method that reaches the service, including after
 * deserialization. The parent lot name is resolved lazily and cached in m_sParentLotname, which
 * renameLot clears.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.client.bl.ErfsaService;

import java.io.Serializable;
import java.util.Vector;

public class RouteOpsMgr extends RouteOpList implements IRouteOpListMgr
{

    static final long serialVersionUID = -3588282257379723005L;

    // Available Lotnames
    private AvailableLotNames m_AvailableLotNames = null;

    /**
     * Transient, so it is null after deserialization until setErfsaService is called again.
     */
    private transient ErfsaService m_service;

    public static class SPLITTYPES
    {
        public static final int ODD = 1;
        public static final int EVEN = 2;
        public static final int MANUAL = 3;
    }

    public RouteOpsMgr(RouteOpList r)
    {
        super(r);
    }

    public RouteOpsMgr()
    {
        super();
    }

    public RouteOpsMgr(RouteOpsMgr rhs)
    {
        super(rhs);
    }

    public void setErfsaService(ErfsaService service)
    {
        m_service = service;
    }

    private Vector<String> getAllLotNames()
    {
        return m_service.getMainDataMgr().getLotnames();
    }

    public boolean addRouteOp(String sNameRoute, String sNameOp, String sOpDesc, String operid)
            throws SplittingException
    {
        // Passes this as the manager, so the new operation delegates its route-wide questions back
        // to this object.
        return addRouteOp(sNameRoute, sNameOp, sOpDesc, operid, this);
    }

    public Vector<String> getAvailableLotnames(boolean withdefaultparent)
    {
        // The full name list is fetched from the service only on this first call; later calls
        // reuse it and redo only the filtering.
        if (m_AvailableLotNames == null)
        {
            m_AvailableLotNames = new AvailableLotNames(this, getAllLotNames());
        }

        return m_AvailableLotNames.getLotnames(withdefaultparent);
    }

    public boolean renameLot(String oldlotname, String lotname) throws SplittingException
    {
        if (lotname == null)
        {
            return false;
        }

        // The configured default parent name is allowed only when the lot being renamed is the
        // current parent lot.
        if (lotname.equals(m_service.getConfigManager().getDefaultParentLotName())
                && !oldlotname.equals(getParentLotName()))
        {
            throw new SplittingException("The use of this new lotname is not allowed.");
        }

        // nur wenn der Name nicht bereits angelegt ist, dann anlegen
        if (getAvailableLotnames(true).contains(lotname))
        {
            // Any name already used by an operation is absent from the available list and leads to
            // the exception below.
            super.renameLot(oldlotname, lotname);
            // Cleared because the renamed lot may have been the parent, so the next
            // getParentLotName resolves it again.
            m_sParentLotname = null;
            return true;
        }
        else
        {
            throw new SplittingException("The use of this new lotname is not allowed.");
        }
    }

    private class AvailableLotNames implements Serializable
    {

        private static final long serialVersionUID = -953088034503314342L;

        private Vector<String> m_vecAllLotNames = null;

        private RouteOpList m_rooplist = null;

        public AvailableLotNames(RouteOpList rooplist, Vector vecAllLotNames)
        {
            m_rooplist = rooplist;

            m_vecAllLotNames = vecAllLotNames;
        }

        protected Vector<String> getLotnames(boolean bWithDefaultParent)
        {
            Vector<String> v = new Vector<String>();
            boolean found = false;

            if (m_vecAllLotNames == null)
            {
                return v;
            }

            // Each name is kept only if no operation has it; the inner scan stops at the first
            // hit. Example: all names [A,B,P] with operation 0 holding A gives [B,P], and with
            // false and P as default parent gives [B].
            for (String m_vecAllLotName : m_vecAllLotNames)
            {
                found = false;
                for (int i = 0; i < m_rooplist.getRouteOpCount() && !found; i++)
                {
                    found = RouteOpsMgr.this.getRouteOp(i).hasLot(m_vecAllLotName);
                }
                if (!found)
                {
                    v.add(m_vecAllLotName);
                }
            }

            if (!bWithDefaultParent)
            {
                String sDefaultParentLotName = m_service.getConfigManager().getDefaultParentLotName();
                // Vector.remove(Object) removes only the first occurrence.
                v.remove(sDefaultParentLotName);
            }

            return v;
        }
    }

    public String getParentLotName()
    {
        // Lookup order: a parent found in the first operation's lot list, else that operation's
        // first lot, else the configured default. The result stays cached until renameLot clears
        // it; with no operations the default is used.
        if (m_sParentLotname == null && getRouteOpCount() > 0)
        {
            m_sParentLotname = getRouteOp(0).findParentLotnameInLotList();
            if (m_sParentLotname == null && getRouteOp(0).getLotCount() > 0)
            {
                m_sParentLotname = getRouteOp(0).getLot(0).getLotname();
            }
        }

        if (m_sParentLotname == null)
        {
            m_sParentLotname = m_service.getConfigManager().getDefaultParentLotName();
        }

        return m_sParentLotname;
    }

}
