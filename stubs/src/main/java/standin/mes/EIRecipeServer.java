// Stand-in for the fabgui MQ RMI service (MQRMIServerInterface, init parameter MQRMIService) as far as the equipment
// interface's recipe list request goes: it answers {recipeList} with the machine recipes that the MDS database
// knows on a tool, and {fault} for an unknown tool or an unsupported request.
package standin.mes;

import com.jalderia.fabgui.mq.server.MQRMIServerInterface;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EIRecipeServer implements MQRMIServerInterface
{
	private static final Logger logger = LoggerFactory.getLogger(EIRecipeServer.class);

	private final DataSource mds1;

	private EIRecipeServer(DataSource mds1)
	{
		this.mds1 = mds1;
	}

	public static EIRecipeServer start(DataSource mds1, String rmiUrl) throws Exception
	{
		EIRecipeServer server = new EIRecipeServer(mds1);
		Naming.rebind(rmiUrl, UnicastRemoteObject.exportObject(server, 0));
		logger.info("EI recipe service stand-in bound at " + rmiUrl);
		return server;
	}

	@Override
	public Hashtable[] sendMessageAndWaitForReply(String replyQueue, String requestQueue, Hashtable<String, Object> params,
		int timeoutMillis) throws RemoteException
	{
		logger.info("request on " + requestQueue + ": " + params);
		Hashtable<String, Object> reply = new Hashtable<>();
		Object method = params.get("methodName");
		Object eqpId = params.get("eqpId");
		if (!"sendListRecipesMessage".equals(method))
		{
			reply.put("fault", "Unsupported request " + method);
			return new Hashtable[] {reply};
		}
		try (Connection con = mds1.getConnection())
		{
			if (!toolExists(con, String.valueOf(eqpId)))
			{
				reply.put("fault", "Equipment " + eqpId + " is unknown to the equipment interface");
			}
			else
			{
				reply.put("recipeList", recipesOf(con, String.valueOf(eqpId)));
			}
		}
		catch (SQLException e)
		{
			logger.error("sendMessageAndWaitForReply", e);
			reply.put("error", "Equipment interface error: " + e.getMessage());
		}
		return new Hashtable[] {reply};
	}

	private static boolean toolExists(Connection con, String eqpId) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("SELECT 1 FROM FREQP WHERE EQP_ID = ?"))
		{
			ps.setString(1, eqpId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
	}

	private static ArrayList<String> recipesOf(Connection con, String eqpId) throws SQLException
	{
		ArrayList<String> recipes = new ArrayList<>();
		try (PreparedStatement ps = con.prepareStatement(
			"SELECT DISTINCT PHYSICAL_RECIPE_ID FROM V_MRCP_EQP WHERE EQP_ID = ? ORDER BY PHYSICAL_RECIPE_ID"))
		{
			ps.setString(1, eqpId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					recipes.add(rs.getString(1));
			}
		}
		return recipes;
	}
}
