package scm.transport;

import java.io.Serializable;

/**
 * A chat message sent through the file socket. cUserId names the user it is for, or the user it
 * comes from when the server delivers it; an empty id marks a message from the server itself.
 **/
public class ChatMessage_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String cUserId;
	public String cMessage;

	public ChatMessage_d (String userId, String message)
	{
		cUserId = userId;
		cMessage = message;
	}
}
