package scm.persistent;

import java.util.Vector;

import scm.transport.CRHeader_d;

/**
 * Stand-in for the source-control server's persistent change request (the server is not part of the
 * project): a CR of a project in the stand-in server's in-memory model, with its header fields and the
 * notes added to it.
 */
public class ChangeRequest_p
{
	private static long nextId = 1;

	private Long id;
	private int number;
	private String crId;
	private String title;
	private String state;
	private String generic;
	private String assignee;
	private String creator;
	private String phase;
	private String createDate;
	private boolean inTesting;
	private Vector<String> notes = new Vector<String>();

	public ChangeRequest_p(int number, String crId, String title, String state, String generic, String assignee,
						   String creator, String phase, String createDate, boolean inTesting)
	{
		synchronized (ChangeRequest_p.class)
		{
			id = nextId++;
		}
		this.number = number;
		this.crId = crId;
		this.title = title;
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

	public Vector<String> getNotes() { return notes; }

	public CRHeader_d getHeader()
	{
		return new CRHeader_d(number, 0, 0, crId, title, state, "", "", generic, assignee, creator, phase, createDate);
	}
}
