package scm.persistent;

import java.util.Vector;

import scm.transport.CRHeader_d;
import scm.transport.CRHistory_d;

/**
 * Stand-in for the source-control server's persistent change request (the server is not part of the
 * project): a CR of a project in the stand-in server's in-memory model, with its header fields, the
 * CRs it depends on and its history (the notes added to it). Its state is a lifecycle phase or one of
 * TBA, Completed, Killed and Released.
 */
public class ChangeRequest_p
{
	private static long nextId = 1;

	private Long id;
	private int number;
	private String crId;
	private String title;
	private String description;
	private String state;
	private String generic;
	private String assignee;
	private String creator;
	private String phase;
	private String createDate;
	private boolean inTesting;
	private Vector<Integer> predecessors = new Vector<Integer>();
	private Vector<CRHistory_d> history = new Vector<CRHistory_d>();

	public ChangeRequest_p(int number, String crId, String title, String description, String state, String generic,
						   String assignee, String creator, String phase, String createDate, boolean inTesting)
	{
		synchronized (ChangeRequest_p.class)
		{
			id = nextId++;
		}
		this.number = number;
		this.crId = crId;
		this.title = title;
		this.description = description;
		this.state = state;
		this.generic = generic;
		this.assignee = assignee;
		this.creator = creator;
		this.phase = phase;
		this.createDate = createDate;
		this.inTesting = inTesting;
	}

	public Long getId() { return id; }

	public int getNumber() { return number; }

	public String getCRId() { return crId; }

	public boolean isInTestingState() { return inTesting; }

	public String getTitle() { return title; }

	public String getDescription() { return description; }

	public String getState() { return state; }

	public String getGeneric() { return generic; }

	public String getAssignee() { return assignee; }

	public String getCreator() { return creator; }

	public String getPhase() { return phase; }

	public String getCreateDate() { return createDate; }

	/** The numbers of the CRs this one depends on. */
	public Vector<Integer> getPredecessors() { return predecessors; }

	public Vector<CRHistory_d> getHistory() { return history; }

	public CRHeader_d getHeader()
	{
		return new CRHeader_d(number, 0, 0, crId, title, state, "", "", generic, assignee, creator, phase, createDate);
	}
}
