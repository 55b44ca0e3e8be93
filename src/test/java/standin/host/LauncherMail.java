package standin.host;

import com.icegreen.greenmail.util.GreenMail;

/** Hands the launcher's mail server to tests outside this package: what the EMS server sent can be read from it. */
public final class LauncherMail
{
    /**
     * Static access only; no instances.
     */
    private LauncherMail()
    {
    }

    public static GreenMail get()
    {
        // The launcher's own mail server, not a new one, so it holds what the EMS server sent.
        return EmsServerLauncher.mail;
    }
}
