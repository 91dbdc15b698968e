/*
 * Stand-in for the host server: keeps the registered listeners and hands each processed message
 * to them.
 */
package com.ibm.jac.server;

import java.util.ArrayList;
import java.util.Iterator;

public class JACEventManager {
  private static ArrayList postProcessListeners = new ArrayList();

  public static synchronized void addMessagePostProcessListener(MessageProcessorEventListener listener) {
    postProcessListeners.add(listener);
  }

  /**
   * The server's side: called once a client message has been processed.
   */
  public static synchronized void messagePostProcess(MessageProcessorEvent e) {
    Iterator listenersI = postProcessListeners.iterator();
    while (listenersI.hasNext()) {
      ((MessageProcessorEventListener) listenersI.next()).messagePostProcess(e);
    }
  }
}
