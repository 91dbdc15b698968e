/*
 * Stand-in for the host server: the event that carries a processed client message.
 */
package com.ibm.jac.server;

import com.ibm.jac.Message;

public class MessageProcessorEvent {
  private Message message;

  public MessageProcessorEvent(Message message) {
    this.message = message;
  }

  public Message getMessage() {
    return message;
  }
}
