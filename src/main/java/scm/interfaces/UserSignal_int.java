package scm.interfaces;

/**
 * Local callback: the owner of a long-running job is told that the user asked to stop it
 * (ProgressFrame calls it when its Stop button is pressed).
 */
public interface UserSignal_int
{
    /** The user asked the running job to stop. */
    public void stopSignalled();
}
