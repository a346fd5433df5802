package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The lifecycle (workflow) management service of a logged-in user, from
 * User_int.getScmMngeLifeCycle().
 */
public interface ScmMngeLifeCycle_int extends Remote
{
    /** True when a workflow (lifecycle) is defined on the server. Called at login; must not fail. */
    public boolean doesWorkflowExist() throws RemoteException;
}
