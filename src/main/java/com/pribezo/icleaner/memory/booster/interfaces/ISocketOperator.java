/*
 * Declares listening on a port, sending an HTTP request, stopping, querying the port and exiting.
 */
package com.pribezo.icleaner.memory.booster.interfaces;

public interface ISocketOperator {
	
	public int startListening(int port);

	public String sendHttpRequest(String method);

	public void stopListening();

	public int getListeningPort();
	
	public void exit();
}
