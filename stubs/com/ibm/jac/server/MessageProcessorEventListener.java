/*
 * Stand-in for the host server: a listener told of each client message the server processes.
 */
package com.ibm.jac.server;

public interface MessageProcessorEventListener {
  void messagePostProcess(MessageProcessorEvent e);

  void messagePreProcess(MessageProcessorEvent e);
}
