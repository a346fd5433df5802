package scm.dbaccess;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the source-control server's database session (the server and its database are not
 * part of the project). The stand-in server (scm.server) keeps its model in memory: a session is bound
 * to the thread that started it and only carries a name, and a transaction holds the one lock of the
 * model, so a reader such as SourceTree_dFactory's background loader never sees a change half done.
 * The model keeps no undo log: rollback ends the transaction, and writers check before they change.
 */
public class Db
{
	private static final ReentrantLock MODEL_LOCK = new ReentrantLock();
	private static final ThreadLocal<Db> SESSION = new ThreadLocal<Db>();

	private String dbName;

	private Db(String dbName)
	{
		this.dbName = dbName;
	}

	/** The calling thread's session, started when it has none. */
	public static Db getInstance()
	{
		Db db = SESSION.get();
		return db != null ? db : startSession("memory");
	}

	public static Db startSession(String dbName)
	{
		Db db = new Db(dbName);
		SESSION.set(db);
		return db;
	}

	public String getSessionDbName() { return dbName; }

	public void beginTransaction() { MODEL_LOCK.lock(); }

	public void commit() { endTransaction(); }

	public void rollback() { endTransaction(); }

	public boolean inTransaction() { return MODEL_LOCK.isHeldByCurrentThread(); }

	public void leaveSession() { SESSION.remove(); }

	private void endTransaction()
	{
		if (MODEL_LOCK.isHeldByCurrentThread())
			MODEL_LOCK.unlock();
	}
}
