package com.zenravio.lib;

/** One request to the game service (NETLib): its id and parameters, then what the answer brought. */
final class a
{
	int id;
	Object[] params;
	Object[] results;
	/** transport failure when not 0 */
	int a;
	/** status of the server, 0 = done */
	int b;
	/** message of the server */
	String a_2;
	
	a(int id, Object[] params)
	{
		this.id = id;
		this.params = params;
	}
	
	final Object[] a()
	{
		return results;
	}
}
