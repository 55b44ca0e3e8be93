package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jalderia.ems.api.EMServiceBRMSExternalInterface;
import com.jalderia.ems.api.EMServiceInterface;

/** The server starts as the README command starts it: the servlet's init runs to its end. */
public class EmsServerStartTest
{
    private static final int OFFSET = Integer.getInteger("ems.port.offset", 0);

    @BeforeClass
    public static void startServer() throws Exception
    {
        EmsServerLauncher.start();
    }

    @Test
    public void servicesAreBoundAndAnswer() throws Exception
    {
        EMServiceInterface ems = (EMServiceInterface) Naming.lookup("//localhost:" + (15011 + OFFSET) + "/ErfSaServer");
        assertEquals("FAB1", ems.getFacilityDefault());
        assertTrue(Naming.lookup("//localhost:" + (15011 + OFFSET) + "/ErfSaBRMSServer") instanceof EMServiceBRMSExternalInterface);
    }

    @Test
    public void reportServletAnswersForAnUnknownSpec() throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(
                "http://localhost:" + (15080 + OFFSET) + "/erfsa/report?method=splitsheet&erfid=0").openConnection();
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream())
        {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("not found"));
        }
    }
}
