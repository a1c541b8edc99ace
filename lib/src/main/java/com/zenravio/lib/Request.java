package com.zenravio.lib;

/** One request to the game service (NETLib): its id and parameters, then what the answer brought. */
final class Request
{
	int id;
	Object[] params;
	Object[] results;
	/** transport failure when not 0 */
	int transportError;
	/** status of the server, 0 = done */
	int status;
	/** message of the server */
	String message;
	
	Request(int id, Object[] params)
	{
		this.id = id;
		this.params = params;
	}
	
	final Object[] getResults()
	{
		return results;
	}
}
